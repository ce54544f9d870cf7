package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads a file in 100-byte chunks, forward or backward. Position and chunk state belong to one
 * file at a time.
 */
final class FileTypeDetector {

	RandomAccessFile file;

	/**
	 * The size of the stream RandomAccessFile.
	 */
	private int fileLength;

	/**
	 * Actual reading position used for avoiding reading overhead,
	 * 0 .. this.fileLength - 1.
	 */
	int position; //package visible

	/**
	 * True when bytes and lines are read backward from the current position.
	 */
	private boolean backward = true;

	/**
	 * Current position in byte buffer, 0 .. buffer.length - 1.
	 */
	private int bufferOffset;

	private byte[] lineBuffer = new byte[100];

	private final byte[] chunk = new byte[100];

	/**
	 * A more extensive variant of detecting the file format of a WebConfig file.
	 * It only reads a minimum of bytes from the file.
	 * @return the file format identifier, 1 if not recognized or on error.
	 */
	public final int detectFormat(File file) throws FileNotFoundException {
		// The file is kept open in this.file for the readers below.
		if (this.file != null) {
			try {
				this.file.close();
			} catch (IOException ignored) {}
		}
		this.file = new RandomAccessFile(file, "r");
		this.fileLength = (int)file.length();
		// Backward reading starts at end of file. bufferOffset 0 marks the chunk as empty, so the
		// first readByte loads one.
		this.position = fileLength;
		this.backward = true;
		this.bufferOffset = 0;

		String line; //try to read first the last line backward
		try {
			// readShortLine stores bytes in the order read, so a line read backward comes out
			// reversed, and these constants are written reversed. A trailing newline at file end
			// yields null here and falls through to the forward check.
			if ((line = readShortLine()) != null) {
				if (line.equals(">--ofni.tnatsissAbeW///*3"))
					return 7; //new layout 3
				if (line.equals(">--ofni.tnatsissAbeW///*2"))
					return 6; //new layout 2
			}
		} catch (Exception skip) {}
		//everything else must be read forward from the start
		try {
			this.position = 0;
			this.backward = false;
			// For forward reading, 100 marks the chunk as empty and forces a load on the first
			// readByte.
			this.bufferOffset = 100;
			this.file.seek(0);
			if ((line = readShortLine()) == null) return 1; //not recognized
			if (line.startsWith("<!--de.mm3.WebAssistant 1")) {
				return 4; //compressed format
			}
			if (!line.startsWith("de.mm3.WebAssistant")) {
				return 1; //not recognized
			}
			// 19 is exactly the prefix length, so the line holds nothing after the prefix.
			if (line.length() == 19) {
				return 2; //new layout 1
			}
			return 3; //layout 2
		} catch (Exception e) {
			return 1; //not recognized or IO error
		}
	}

	/**
	 * @return @link MimeTypes identifier or null
	 */
	final String detectMimeType() { //package visible
		// Holds the first 200 bytes plus up to 800 more.
		byte[] data = new byte[1000];
		int len;
		String content;
		try {
			file.seek(0);
			if ((len = file.read(data, 0, 200)) <= 0)
				return null;
			// The text is lower-cased because sniffMarkup only matches lower case.
			content = new String(data, 0, len).toLowerCase();
		} catch (Exception e) {
			return null;
		}
		String mimeType; //check for magic numbers
		if ((mimeType = ContentTypeSniffer.detectContentType(content)) != null) return mimeType;
		if (content.startsWith("de.mm3.webassistant\n"))
			return "application/location";
		if ((mimeType = sniffMarkup(content)) != null) return mimeType; //check for html markup
		try { //read another 800 bytes and evaluate for scripts too
			// Continues from where the first read left the file pointer.
			int len2 = file.read(data, len, 800);
			return sniffMarkup(new String(data, 0, len + len2).toLowerCase());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Search for HTML markup in a @link String and return "text/html" or "text/javascript".
	 * Must be all lower case.
	 */
	private static String sniffMarkup(String content) {
		// HTML markers are checked first, so a page that also holds script is reported as
		// text/html.
		if (content.contains("<html")
		 || content.contains("<head")
		 || content.contains("<body")
		 || content.contains("<title")
		 || content.contains("<a href=")
		 || content.contains("<meta http-equiv=")
		 || content.contains("frameset>")
		 || content.contains("<img src=")
		 || content.contains("<script language="))
			return "text/html";
		if (content.contains("document.write")
		 || content.contains("function"))
			return "text/javascript";
		return null;
	}

	/**
	 * Read next line from file in the current direction.
	 * Lines must be shorter than 100 bytes.
	 * Assumes being used once after init.
	 */
	private String readShortLine() throws IOException {
		byte[] myBuffer = lineBuffer;
		// An empty line gives null, and so does a line of 100 bytes or more; both are treated as
		// not recognized.
		int ch = 100, len = 0;
		while ((ch = readByte()) != -1) {
			if (ch == '\r') {
				continue;
			} else if (ch == '\n') {
				break;
			}
			myBuffer[len++] = (byte)ch;
			if (len == 100) return null; //return null unknown
		}
		return len == 0 ? null : new String(myBuffer, 0, len, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Read next line from file in stream order. Returns the line or null if line is empty.
	 * Read from current position.
	 */
	final String readLine() throws IOException {
		byte[] myBuffer = lineBuffer;
		// The buffer grows in steps of 100 and keeps its size for later calls.
		int ch = 100, len = 0, length = myBuffer.length;
		while ((ch = readByte()) != -1) {
			if (ch == '\r') {
				continue;
			} else if (ch == '\n') {
				break;
			}
			if (len == length) { //extend buffer
				byte[] nbuf = new byte[length += 100];
				System.arraycopy(myBuffer, 0, nbuf, 0, len);
				lineBuffer = myBuffer = nbuf;
			}
			myBuffer[len++] = (byte)ch;
		}
		// An empty line at end of file throws EOFException, while an empty line earlier returns
		// null.
		if (len == 0) {
			if (ch == -1) throw new EOFException();
			return null;
		}
		return new String(myBuffer, 0, len, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Read next line from file in the stream order in backward direction.
	 * Read from current position until a line feed is encountered.
	 */
	final String readLineBackward() throws IOException { //package visible
		int ch, bufferLength, pos;
		byte[] myBuffer = lineBuffer;
		// Fills from the end of the buffer toward the start, so the bytes end up in file order.
		pos = bufferLength = myBuffer.length;
		while ((ch = readByte()) != -1) {
			if (ch == '\r') {
				continue;
			} else if (ch == '\n') {
				break;
			}
			if (pos == 0) { //extend buffer
				byte[] nbuf = new byte[bufferLength += 100];
				// Existing bytes shift up by 100 to free space at the front. Example: a full
				// 100-byte buffer at pos 0 becomes 200 bytes, the old bytes sit at 100..199, and
				// pos is 100.
				System.arraycopy(myBuffer, 0, nbuf, 100, bufferLength - 100);
				lineBuffer = myBuffer = nbuf;
				pos = 100;
			}
			myBuffer[--pos] = (byte)ch;
		}
		if (pos == bufferLength) {
			if (ch == -1) throw new EOFException();
			return null;
		}
		return new String(myBuffer, pos, bufferLength - pos, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Read next byte from file in the stream order in backward or forward direction.
	 * Start from current position or previous read position.
	 * @return byte read from file (0..255) or -1 if the end in the current direction is reached.
	 */
	private int readByte() throws IOException {
		int start, count, len;
		if (backward) {
			if (position > 0) {
				// The chunk holds bytes [start, position), and bufferOffset counts those not yet
				// returned. Example: position 250 loads bytes 150..249 with offset 100; position
				// 60 loads 0..59 with offset 60.
				if (bufferOffset == 0) { //read the up to 100 bytes before position
					if (position > 100) {
						start = position - 100;
						bufferOffset = 100;
					} else {
						start = 0;
						bufferOffset = position;
					}
					file.seek(start);
					file.readFully(chunk, 0, bufferOffset);
				}
				position--;
				return chunk[--bufferOffset] & 0xFF;
			}
		} else {
			if (position < fileLength) {
				if (bufferOffset == 100) {
					// The last chunk is right-aligned, so bufferOffset reaches exactly 100 at end
					// of file. Example: fileLength 250 and position 200 give count 50, stored in
					// chunk[50..99].
					if (position + 100 < fileLength) {
						count = 100;
						len = 0;
					} else { //last read buffer
						count = fileLength - position;
						len = 100 - count;
					}
					file.readFully(chunk, len, count);
					bufferOffset = len;
				}
				position++;
				return chunk[bufferOffset++] & 0xFF;
			}
		}
		return -1; //eof
	}

	/**
	 * Read a set of bytes, maximal <i>length</i>.
	 * @param buffer array for bytes to read
	 * @param length maximal length of byte array
	 * @return the number of read bytes
	 * @throws IOException
	 */
	final int readBytes(byte[] buffer, int length) throws IOException {
		int count = 0, cur;
		if (backward) {
			// Backward, bytes land in the buffer in reverse file order.
			while (length-- > 0) {
				if ((cur = readByte()) == -1) break;
				buffer[count++] = (byte)cur;
			}
		} else {
			// Forward reading bypasses the chunk. The seek is needed because a chunk load leaves
			// the file pointer ahead of position, and offset 100 then forces a reload from the new
			// position.
			file.seek(position);
			for (;length > 0 && (cur = file.read(buffer, count, length)) != -1;) {
				count += cur;
				length -= cur;
				position += cur;
			}
			bufferOffset = 100;
		}
		return count;
	}
}

/*
 * Rebuilds an HTTP response, and for some formats the original request, from a file on disk. The
 * detector classifies the file and reads any stored request and response header blocks; redirect
 * files become a 302, and plain files become a 200 with a sniffed type. The file is then reopened
 * as a stream, skipped past any header and wrapped in a gzip or Brotli decoder. readBody or
 * writeBody consume that stream and close it. serveFile must run first, because both readers rely
 * on the response and stream it sets.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.brotli.dec.BrotliInputStream;

public final class FileResponseSource extends ResponseSource {
	private final FileTypeDetector headerReader = new FileTypeDetector();
	public InputStream stream;

	public final HttpResponse serveFile(File file, String connection) {
		try {
			int headerType;
			int headerSize;
			int fileSize;
			int encodingType;
			String encoding;
			String line;
			this.close();
			// Formats 6 and 7 read the same layout as 3 and 4: request line, headers, a body sized
			// by Content-Length, status line, then response headers. Format 7 reads its lines
			// backward.
			switch (headerType = this.headerReader.detectFormat(file)) {
				case 6:
				case 7:
					super.request = new HttpRequest();
					if ((line = headerType == 7 ? this.headerReader.readLineBackward()
							: this.headerReader.readLine()) == null)
						throw new ProtocolException(null);
					super.request.findValue(line);
					while ((line = headerType == 7 ? this.headerReader.readLineBackward()
							: this.headerReader.readLine()) != null)
						super.request.addHeaderLine(line);
					if ((fileSize = super.request.getContentLength()) > 0) {
						byte[] array;
						array = new byte[fileSize];
						this.headerReader.readBytes(array, fileSize);
						super.request.setBody(array, false);
					}
					if ((line = headerType == 7 ? this.headerReader.readLineBackward()
							: this.headerReader.readLine()) == null)
						throw new ProtocolException(null);
					// A non-numeric status line throws NumberFormatException, which is rethrown
					// unchecked.
					this.response = new HttpResponse(Integer.parseInt(line));
					while ((line = headerType == 7 ? this.headerReader.readLineBackward()
							: this.headerReader.readLine()) != null)
						this.response.addHeaderLine(line);
					this.response.parseContentType();
					break;
				case 2:
					super.request = null;
					this.response = new HttpResponse(302);
					try {
						String headerLine;
						// The redirect target is taken from character 9 of the first line onward.
						if ((headerLine = this.headerReader.readLine()) != null)
							this.response.add("Location", headerLine.substring(9));
					} catch (Exception e) {
						throw e;
					}
					break;
				case 3:
				case 4:
					super.request = new HttpRequest();
					if ((line = this.headerReader.readLine()) == null)
						throw new ProtocolException(null);
					super.request.findValue(line);
					while ((line = this.headerReader.readLine()) != null)
						super.request.addHeaderLine(line);
					if ((fileSize = super.request.getContentLength()) > 0) {
						byte[] array;
						array = new byte[fileSize];
						this.headerReader.readBytes(array, fileSize);
						super.request.setBody(array, false);
					}
					if ((line = this.headerReader.readLine()) == null)
						throw new ProtocolException(null);
					this.response = new HttpResponse(Integer.parseInt(line));
					while ((line = this.headerReader.readLine()) != null)
						this.response.addHeaderLine(line);
					this.response.parseContentType();
					break;
				// In a plain file the detected MIME type wins, then the .css or .svg suffix.
				// Otherwise no Content-Type is set.
				default:
					super.request = null;
					this.response = new HttpResponse(200);
					String contentType;
					if ((contentType = this.headerReader.detectMimeType()) == null) {
						String fileName;
						if ((fileName = file.toString()).endsWith(".css"))
							contentType = "text/css";
						else if (fileName.endsWith(".svg"))
							contentType = "image/svg+xml";
					}
					if (contentType != null) {
						this.response.add("Content-Type", contentType);
						this.response.parseContentType();
					}
					break;
			}
			headerSize = this.headerReader.position;
			fileSize = (int) file.length();
			// The detector's file handle is closed and cleared before the file is reopened as the
			// body stream.
			if (this.headerReader.file != null) {
				try {
					this.headerReader.file.close();
				} catch (Exception e) {
				} finally {
					this.headerReader.file = null;
				}
			}
			this.stream = Files.newInputStream(file.toPath());
			// Sets the body window. Format 3 skips the header, and format 4 skips 3 more bytes, so
			// a 100-byte header skips 103 bytes and the length drops by 103. Format 2 has no body.
			// Formats 6 and 7 read from the file start for headerSize - 7 bytes, e.g. position 500
			// gives 493. Any other format uses the whole file.
			switch (headerType) {
				case 3:
					this.stream.skip(headerSize);
					fileSize -= headerSize;
					break;
				case 4:
					this.stream.skip(headerSize += 3);
					fileSize -= headerSize;
					break;
				case 2:
					fileSize = 0;
					break;
				case 6:
				case 7:
					fileSize = headerSize - 7;
			}
			// The stream yields decoded bytes, so Content-Encoding is removed. Without a positive
			// stored length the connection is forced to close, since the decoded size is unknown.
			if ("gzip".equals(encoding = this.response.getValue("Content-Encoding"))) {
				encodingType = ContentEncoding.GZIP;
				this.stream = new GZIPInputStream(this.stream);
			} else if ("br".equals(encoding)) {
				encodingType = ContentEncoding.BROTLI;
				this.stream = new BrotliInputStream(this.stream);
			} else
				encodingType = ContentEncoding.NONE;
			if (ContentEncoding.NONE == encodingType)
				this.response.addContentLength(fileSize);
			else {
				this.response.removeAll("Content-Encoding");
				if (this.response.getContentLength() <= 0)
					connection = "close";
			}
			this.response.addConnection(connection);
			return this.response;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final HttpRequest getRequest() {
		return super.request;
	}

	@Override
	public final void close() {
		if (this.stream != null) {
			try {
				this.stream.close();
			} catch (Exception e) {
			} finally {
				this.stream = null;
			}

		}
	}

	@Override
	public final EncodedText readBody() {
		byte[] data;
		int count;
		if ((count = this.response.getContentLength()) > 0)
			data = HttpStreams.readFully(this.stream, count);
		else if (count == 0)
			data = new byte[0];
		else
			data = HttpStreams.readToEnd(this.stream);
		this.close();
		return new EncodedText(data, this.response.charset);
	}

	@Override
	public final void writeBody(OutputStream target) {
		try {
			byte[] buffer = new byte[16368];
			int total = 0;
			int length;
			int read;
			if ((length = this.response.getContentLength()) > 0)
				while (length > 0 && (read = this.stream.read(buffer, 0, Math.min(length, 16368))) != -1) {
					length -= read;
					target.write(buffer, 0, read);
				}
			else if (length != 0) {
				while ((read = this.stream.read(buffer, 0, 16368)) != -1) {
					total += read;
					target.write(buffer, 0, read);
				}

				this.response.setContentLength(total);
			}

			target.flush();
			this.close();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure lets the checked throwable pass unchanged, and callers write "throw
		// sneakyThrow(t)" so the compiler sees a throw.
		throw (T) thrown;
	}
}

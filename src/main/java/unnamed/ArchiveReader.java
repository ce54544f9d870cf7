/*
 * Reads an archive text file of stored HTTP requests, and optionally their responses, into request
 * and header objects, after checking for an optional two-line header that identifies the format.
 * Each entry point replaces the shared reader field, so one instance must not serve two reads at
 * once. readRecords and readPairs first call openArchive, which loads the header's following block
 * into buffer or rewinds. They then call a private record reader in a loop until it throws, and
 * that throw ends the list. loadFile only fills buffer, and readRecordAt reopens the file at a
 * byte offset to parse a single request.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

final public class ArchiveReader {
    private LineReader2 reader;
    public final SimpleOptionMap buffer = new SimpleOptionMap();
    /**
     * Captured once when the class loads, but readRecord reads currentSite again for every record,
     * so a change of site takes effect on the next record.
     */
    private static final AppConfig settings = AppConfig.INSTANCE;

    /**
     * Returns null only when opening or reading the header block fails. Otherwise it returns the
     * requests read until the first throw. That throw may be end of data or a rejected request
     * line, so any records after a rejected one are not returned.
     */
    public final Collection readRecords(File file) {
        buffer.clear();
        try {
            openArchive(file);
        } catch (Exception e) {
            return null;
        }
        Collection records = new ArrayList();
        boolean moreData = true;
        do {
            try {
                records.add(this.readRecord());
            } catch (Exception e) {
                moreData = false;
            }
        } while (moreData);
        reader.close();
        return records;
    }

    /**
     * Leaves reader at the first record. With a valid header, the next block is copied into buffer
     * and reading goes on after it. Without one, the file is reopened because isHeaderValid has
     * already used up to three lines.
     */
    private void openArchive(File file) {
        try {
            reader = new LineReader2(file);
        } catch (Exception e) {
            throw e;
        }
        if (isHeaderValid()) {
            try {
                String line;
                // Stops at the first null line, which ends this block; later blocks are left for
                // the record readers.
                while ((line = reader.readLine()) != null) {
                    buffer.putParsed(line);
                }
            } catch (Exception e) {
                throw e;
            }
        } else {
            try {
                reader.close();
            } catch (Exception e) {}
            try {
                reader = new LineReader2(file);
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Returns true only when the header is valid and the block after it was read in full. buffer
     * is cleared first, so on failure it may hold part of a block.
     */
    public final boolean loadFile(File file) {
        buffer.clear();
        try {
            reader = new LineReader2(file);
            if (this.isHeaderValid()) {
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.putParsed(line);
                }
                reader.close();
                return true;
            }
            reader.close();
            return false;
        } catch (Exception e) {
            try {
                reader.close();
            } catch (Exception e2) {}
            return false;
        }
    }

    /**
     * Accepts only a block of exactly two lines: the first starts with "MM3-WebAssistant " (the
     * trailing space is required), the second can be anything, and a null line must follow. Any
     * exception counts as invalid. Lines are consumed whatever the result.
     */
    private boolean isHeaderValid() {
        try {
            String line;
            return (line = reader.readLine()) != null && line.startsWith("MM3-WebAssistant ") && reader.readLine() != null && reader.readLine() == null;
        } catch (Exception e) {
            return false;
        }
    }

    public final TimestampedRequest readRecordAt(File file, int offset) {
        try {
            // The file must be longer than offset plus 18 bytes. For example, offset 100 needs at
            // least 119 bytes; anything shorter returns null without opening the file.
            if (file.isFile() && file.length() > offset + 18) {
                reader = new LineReader2(file, offset);
                TimestampedRequest result = readRecord();
                reader.close();
                return result;
            }
            return null;
        } catch (Exception e) {
            try {
                reader.close();
            } catch (Exception e2) {}
            return null;
        }
    }

    /**
     * Skips null lines until a non-null line or an exception, so end of data can only end the loop
     * by throwing. That throw is what stops readRecords.
     */
    private TimestampedRequest readRecord() throws Exception {
        long start;
        String line;
        try {
            while (true) {
                // Taken before each read, so once the loop ends start holds the position where the
                // request line began.
                start = this.reader.position;
                try {
                    if ((line = this.reader.readLine()) != null) {
                        break;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        TimestampedRequest stamp = new TimestampedRequest(start);
        stamp.findValue(line);
        // A request line for which hasMethod(0) is true ends the read here instead of being
        // skipped.
        if (stamp.hasMethod(0)) {
            throw new Exception((String) null);
        }
        // These default headers go in before the stored header lines, which are added afterwards
        // by addHeaderLine.
        stamp.add("Host", stamp.url.host);
        stamp.add("Accept", "*/*");
        stamp.add("Accept-Language", AppConfig.INSTANCE.languageCode());
        stamp.addConnection("keep-alive");
        WebAssistantSettings site = settings.currentSite;
        if (site.useHttpProxy) {
            stamp.add("Proxy-Connection", "keep-alive");
        }
        // With useNames off, the agent is "Mozilla/5.0 (compatible)". With nameMode 1 it is
        // defaultName alone. Any other mode with defaultName "X" gives "Mozilla/5.0 (compatible)
        // X".
        stamp.add("User-Agent", site.useNames ? (site.nameMode == 1 ? site.defaultName : new StringBuilder(120).append("Mozilla/5.0 (compatible) ").append(site.defaultName).toString()) : "Mozilla/5.0 (compatible)");
        while ((line = this.reader.readLine()) != null) {
            stamp.addHeaderLine(line);
        }
        int bodyLength;
        // Reads exactly the stated number of bytes after the header block; a zero or negative
        // length means no body.
        if ((bodyLength = stamp.getContentLength()) > 0) {
            byte[] body = new byte[bodyLength];
            this.reader.readBytes(body, bodyLength);
            stamp.setBody(body, false);
        }
        return stamp;
    }

    public final Collection readPairs(File file) {
        buffer.clear();
        try {
            openArchive(file);
        } catch (Exception e) {
            return null;
        }
        Collection entries = new ArrayList();
        boolean moreData = true;
        do {
            try {
                entries.add(this.readRecordPair());
            } catch (Exception e) {
                moreData = false;
            }
        } while (moreData);
        reader.close();
        return entries;
    }

    /**
     * Parses one request like readRecord, without adding default headers, then tries to read the
     * response that follows it. Returns a one-element array {request} or a two-element array
     * {request, response}. Errors while reading header lines are swallowed, so truncated headers
     * still produce a result.
     */
    private HttpHeaders[] readRecordPair() throws Exception {
        long start;
        String line;
        try {
            while (true) {
                start = this.reader.position;
                try {
                    if ((line = this.reader.readLine()) != null) {
                        break;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        TimestampedRequest stamp = new TimestampedRequest(start);
        stamp.findValue(line);
        if (stamp.hasMethod(0)) {
            throw new Exception((String) null);
        }
        try {
            while ((line = this.reader.readLine()) != null) {
                stamp.addHeaderLine(line);
            }
        } catch (Exception e) {}
        int bodyLength;
        if ((bodyLength = stamp.getContentLength()) > 0) {
            byte[] body = new byte[bodyLength];
            this.reader.readBytes(body, bodyLength);
            stamp.setBody(body, false);
        }
        // Skips null lines to reach the response status line. If reading throws, line becomes null
        // and only the request is returned.
        try {
            do {
                line = this.reader.readLine();
            } while (line == null);
        } catch (Exception e) {
            line = null;
        }
        // A 503 status line also yields the request alone; its header lines are not read here.
        if (line == null || "HTTP/1.0 503 Service Unavailable".equals(line)) {
            return new HttpHeaders[]{stamp};
        }
        HttpResponse response = new HttpResponse(line);
        try {
            while ((line = this.reader.readLine()) != null) {
                response.addHeaderLine(line);
            }
        } catch (Exception e) {}
        return new HttpHeaders[]{stamp, response};
    }
}

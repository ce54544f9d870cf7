/*
 * Serves FTP URLs through the request pipeline. handle opens a control connection or reuses the
 * open one, logs in, changes to the URL's directory and probes the server type with SYST. For a
 * file path it then uses a LIST reply to fill Content-Length and Last-Modified. The body is
 * fetched later by writeBody, transfer, readBody or readToBuffer, each sending TYPE I, PASV and
 * RETR. Every reply goes through readReply, which parses the 227 passive address into passiveHost
 * and passivePort and drains the channel held in dataConnection when a 150 or 125 reply arrives.
 * These calls rely on the currentPath and response that handle sets.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Objects;
import java.util.StringTokenizer;

public final class FtpClient extends TransferClient {
    /**
     * Parsed URL of the current request; connect2 reads its user and password for the login.
     */
    private Url serverAddress;
    private BufferedReader reader;
    private OutputStream commandWriter;
    /**
     * Decoded file part of the URL; null when getFile gave null, in which case handle answers with
     * status 399.
     */
    private String currentPath;
    /**
     * Data channel for the command in progress; created after PASV, drained by readReply on a 150
     * or 125 reply, and cleared once the command's final reply is read.
     */
    private RequestContext dataConnection;
    /**
     * Host and port from the last 227 reply, built from the six numbers it carries.
     */
    String passiveHost;
    int passivePort;
    /**
     * Server type: -1 after close, 0 while unknown, 1 for name-only listing via NLST, 2 after a
     * 'UNIX Type: L8' SYST reply, 3 after 'Windows_NT'; it is passed to the listing parser.
     */
    private int serverSystem;
    /**
     * Credentials of the current login, compared in handle to decide whether the open connection
     * can be reused.
     */
    private String loginUser;
    private String loginPassword;
    public static final int ftpPort;

    @Override
    public final void close() {
        // QUIT is sent without reading its reply, and each shutdown step swallows its own failure
        // so the later steps still run.
        String closeCmd = "QUIT\r\n";

        try {
            this.sendCommand(closeCmd);
        } catch (Exception e) {
            ;
        }

        try {
            if (this.reader != null) {
                this.reader.close();
            }
        } catch (Exception e) {
            ;
        }

        try {
            if (this.commandWriter != null) {
                this.commandWriter.close();
            }
        } catch (Exception e) {
            ;
        }

        if (super.socket != null) {
            try {
                super.socket.close();
            } catch (Exception e) {
                ;
            } finally {
                // Nulling the socket makes the next handle call run connect2 again.
                super.socket = null;
            }
        }

        // With -1, fetchListing returns null until handle sets the type again.
        this.serverSystem = -1;
    }

    @Override
    public final boolean accepts(int port) {
        // ftpPort is taken from Protocol.FTP.code in the static block.
        if (ftpPort == port) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final HttpResponse handle(CacheEntry existingCache, HttpRequest httpRequest, WebAssistantSettings servingSettings) {
        try {
            super.request = httpRequest;
            this.settings = servingSettings;
            this.serverAddress = httpRequest.url;
            this.currentPath = this.serverAddress.getFile();
            if (this.currentPath != null) {
                this.currentPath = urlDecode(this.currentPath);
            }

            String hostName = this.serverAddress.host;
            int portNumber = this.serverAddress.port;
            // An open control connection is reused only for the same host, port and login.
            if (super.socket != null && (portNumber != this.port || !hostName.equals(this.host)
                    || !Objects.equals(this.serverAddress.user, this.loginUser) || !Objects.equals(this.serverAddress.password, this.loginPassword))) {
                this.close();
            }

            this.host = hostName;
            this.port = portNumber;

            // A new client, or one just closed above, logs in again.
            if (super.socket == null) {
                this.connect2();
            }

            // If the first CWD fails, the connection is closed and reopened and CWD is sent once
            // more; a second failure propagates out of handle.
            String directory = urlDecode(this.serverAddress.getDirectory());
            try {
                this.sendLine((new StringBuilder(100)).append("CWD ").append(directory));
                this.readReply();
            } catch (Exception e) {
                this.close();
                this.connect2();
                this.sendLine((new StringBuilder(100)).append("CWD ").append(directory));
                this.readReply();
            }

            // Reset to unknown before SYST. A failed or unrecognised SYST leaves 0, so
            // fetchListing skips LIST and listDirectory falls back to NLST.
            this.serverSystem = 0;

            try {
                this.sendCommand("SYST\r\n");
                String systemInfo = this.readReply();
                if (systemInfo != null && systemInfo.length() > 4) {
                    // Drops the code and space, e.g. '215 UNIX Type: L8' becomes 'UNIX Type: L8',
                    // which gives type 2.
                    systemInfo = systemInfo.substring(4);
                    if (systemInfo.startsWith("UNIX Type: L8")) {
                        this.serverSystem = 2;
                    } else if (systemInfo.startsWith("Windows_NT")) {
                        this.serverSystem = 3;
                    }
                }
            } catch (Exception e) {
                ;
            }

            String clientConnectionType = httpRequest.getConnection();
            if (this.currentPath == null) {
                this.response = new HttpResponse(399);
                this.response.addConnection("close");
            } else {
                this.response = new HttpResponse(200);
                NamedEntry remoteFileInfo;
                // Size and date are used only when the parsed entry has a positive rank and its
                // name equals the requested path; otherwise the 200 response gets Connection:
                // close and no length.
                if ((remoteFileInfo = this.fetchListing()) != null && remoteFileInfo.rank > 0 && this.currentPath.equals(remoteFileInfo.name)) {
                    this.response.addConnection(clientConnectionType);
                    this.response.addContentLength(remoteFileInfo.rank);
                    if (remoteFileInfo.label != null) {
                        this.response.add("Last-Modified", (Serializable) remoteFileInfo.label);
                    }
                } else {
                    this.response.addConnection("close");
                }
            }

            return this.response;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Decodes %XX sequences, repeating while a decoded '%' may form a new sequence.
    private static String urlDecode(String encoded) {
        // Strings without '%' (code 37) are returned unchanged.
        if (encoded.indexOf(37) == -1) {
            return encoded;
        }
        String cur = encoded;

        boolean hasPercent;
        // Each pass rebuilds the string once; e.g. '%2541' decodes to '%41' in the first pass,
        // which sets prevEncoded, and to 'A' in the second.
        do {
            int len = cur.length();
            StringBuilder decoded = new StringBuilder(len);
            boolean prevEncoded = false;
            int idx = 0;
            int lastPos = 0;

            scan:
            while (true) {
                do {
                    // A '%' with fewer than two characters after it ends the pass and leaves the
                    // tail as it is.
                    if ((idx = cur.indexOf(37, idx)) == -1 || idx + 3 > len) {
                        break scan;
                    }

                    int a;
                    char c;
                    // On a non-hex digit, continue jumps to the loop test with idx already past
                    // the '%', so that text is later copied as plain characters.
                    if ((c = cur.charAt(++idx)) <= '9' && c >= '0') {
                        a = c - 48;
                    } else if (c >= 'a' && c <= 'f') {
                        a = c - 97 + 10;
                    } else {
                        if (c < 'A' || c > 'F') {
                            continue;
                        }

                        a = c - 65 + 10;
                    }

                    a <<= 4;
                    ++idx;
                    int b;
                    if ((c = cur.charAt(idx)) <= '9' && c >= '0') {
                        b = c - 48;
                    } else if (c >= 'a' && c <= 'f') {
                        b = c - 97 + 10;
                    } else {
                        if (c < 'A' || c > 'F') {
                            continue;
                        }

                        b = c - 65 + 10;
                    }

                    // Combines the two nibbles, e.g. '%4a' gives 4<<4 + 10 = 74, the character
                    // 'J'.
                    b = a + b;
                    if (b == 37) {
                        prevEncoded = true;
                    }

                    // Copies the text from the previous sequence up to this '%' (idx-2), then the
                    // decoded character; lastPos moves past the second hex digit.
                    decoded.append(cur, lastPos, idx - 2).append((char) b);
                    lastPos = ++idx;
                } while (idx < len);
                break;
            }

            // lastPos is still 0 only when nothing was decoded in this pass, and then cur is kept
            // as it is.
            if (lastPos != 0) {
                cur = decoded.append(cur.substring(lastPos)).toString();
            }

            hasPercent = prevEncoded;
        } while (hasPercent);

        return cur;
    }

    @Override
    protected final void connect2() {
        try {
            // The login is recorded first so handle can compare it on the next request.
            this.loginUser = this.serverAddress.user;
            this.loginPassword = this.serverAddress.password;
            super.socket = new Socket(this.host, this.port);
            this.reader = new BufferedReader(new InputStreamReader(super.socket.getInputStream()));
            this.commandWriter = super.socket.getOutputStream();
            String reply = this.readReply();
            // USER is sent only after a 220 greeting and PASS only after a 331 reply; other
            // non-error replies end the login without failing, while a 5xx reply throws from
            // readReply.
            if (reply.startsWith("220 ")) {
                String user = this.serverAddress.user;
                this.sendLine((new StringBuilder(50)).append("USER ").append(user != null ? user : "anonymous"));
                reply = this.readReply();
                if (reply.startsWith("331 ")) {
                    String password;
                    // Without a URL password, logMode picks one: 1 uses the email from
                    // LicenseManager.info, 2 uses settings.logPrefix, and any other value a fixed
                    // string.
                    if ((password = this.serverAddress.password) == null) {
                        switch (this.settings.logMode) {
                            case 1:
                                password = LicenseManager.info.getEmail();
                                break;
                            case 2:
                                password = this.settings.logPrefix;
                                break;
                            default:
                                password = "MM3-WebAssistant@";
                        }
                    }

                    this.sendLine((new StringBuilder(50)).append("PASS ").append(password));
                    // The PASS reply is read but not checked beyond readReply's throw on a 5xx
                    // code.
                    this.readReply();
                }

            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private NamedEntry fetchListing() {
        try {
            // Needs a known server type; an unknown (0) or closed (-1) connection returns null, so
            // handle sends no size.
            if (this.serverSystem <= 0) {
                return null;
            } else {
                // ASCII mode and a passive channel come before LIST; the 227 reply read here sets
                // passiveHost and passivePort before the RequestContext is built.
                this.sendCommand("TYPE A\r\n");
                this.readReply();
                this.sendCommand("PASV\r\n");
                this.readReply();
                this.dataConnection = new RequestContext(this);
                EncodedText dataBuffer = this.dataConnection.response;
                this.sendLine((new StringBuilder(20)).append("LIST ").append(this.currentPath));
                this.readReply();
                // Cleared after the final LIST reply so later replies do not act on this data
                // channel.
                this.dataConnection = null;
                dataBuffer.setCharsetName("US-ASCII");
                String listResponse;
                NamedEntry remoteFileEntry;
                // An empty listing gives null, and any failure, including an error reply, also
                // gives null rather than failing the request.
                if ((listResponse = dataBuffer.toString()).isEmpty()) {
                    remoteFileEntry = null;
                } else {
                    new FtpListParser();
                    remoteFileEntry = FtpListParser.parseLine(this.serverSystem, listResponse);
                }

                return remoteFileEntry;
            }
        } catch (Exception e) {
            return null;
        }
    }

    final NamedEntry[] listDirectory() {
        // An unknown type becomes 1, which selects NLST, a names-only listing; types 2 and 3 use
        // LIST.
        if (this.serverSystem == 0) {
            this.serverSystem = 1;
        }

        this.sendCommand("TYPE A\r\n");
        this.readReply();
        this.sendCommand("PASV\r\n");
        this.readReply();
        this.dataConnection = new RequestContext(this);
        EncodedText dataBuffer = this.dataConnection.response;
        this.sendCommand(this.serverSystem == 1 ? "NLST\r\n" : "LIST\r\n");
        this.readReply();
        // readReply nulls dataConnection on a 5xx reply; otherwise the counted byte length becomes
        // the response length.
        if (this.dataConnection != null) {
            this.response.setContentLength(this.dataConnection.length);
            this.dataConnection = null;
        }

        new FtpListParser();
        dataBuffer.setCharsetName("US-ASCII");
        // The listing is decoded as US-ASCII and parsed by the server type.
        return FtpListParser.parseLines(this.serverSystem, dataBuffer.toString());
    }

    @Override
    public final void writeBody(OutputStream bodyOutput) {
        try {
            this.sendCommand("TYPE I\r\n");
            this.readReply();
            this.sendCommand("PASV\r\n");
            this.readReply();
            // The context carries bodyOutput, into which readReply copies the data once the RETR
            // reply is 150 or 125.
            this.dataConnection = new RequestContext(this, bodyOutput);
            this.sendLine((new StringBuilder(100)).append("RETR ").append(this.currentPath));
            this.readReply();
            if (this.dataConnection != null) {
                this.response.setContentLength(this.dataConnection.length);
                this.dataConnection = null;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }

    }

    @Override
    public final void transfer(OutputStream out, File file, boolean track) {
        try {
            this.sendCommand("TYPE I\r\n");
            this.readReply();
            this.sendCommand("PASV\r\n");
            this.readReply();
            // openFileStream may wrap the file in gzip; the same stream is handed to the data
            // context and later receives the header trailer.
            OutputStream fileStream = this.openFileStream(file);
            // Passing the file lets readReply call discardFile if a write fails during the copy;
            // with track false no file is given.
            this.dataConnection = new RequestContext(this, out, fileStream, track ? file : null);
            this.sendLine((new StringBuilder(100)).append("RETR ").append(this.currentPath));
            // This overload closes fileStream when the reply fails, so the file is not left open.
            this.readReply(fileStream);
            if (this.dataConnection != null) {
                this.response.setContentLength(this.dataConnection.length);
                // writeHeaders finishes gzip if used, appends headers and the raw request, and
                // closes the file.
                this.writeHeaders(fileStream);
                this.dataConnection = null;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }

    }

    @Override
    public final EncodedText readBody() {
        try {
            this.sendCommand("TYPE I\r\n");
            this.readReply();
            this.sendCommand("PASV\r\n");
            this.readReply();
            // The context's response buffer is returned after RETR, with its byte count copied
            // into the response length.
            this.dataConnection = new RequestContext(this);
            EncodedText buffer = this.dataConnection.response;
            this.sendLine((new StringBuilder(100)).append("RETR ").append(this.currentPath));
            this.readReply();
            if (this.dataConnection != null) {
                this.response.setContentLength(this.dataConnection.length);
                this.dataConnection = null;
            }

            return buffer;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final EncodedText readToBuffer(File bufferFile) {
        try {
            this.sendCommand("TYPE I\r\n");
            this.readReply();
            this.sendCommand("PASV\r\n");
            this.readReply();
            OutputStream bufferStream = this.openFileStream(bufferFile);
            // The context gets bufferStream; its response buffer is returned after the header
            // trailer is written to the file.
            this.dataConnection = new RequestContext(this, bufferStream, (byte) 0);
            EncodedText responseBuffer = this.dataConnection.response;
            this.sendLine((new StringBuilder(100)).append("RETR ").append(this.currentPath));
            this.readReply(bufferStream);
            if (this.dataConnection != null) {
                this.response.setContentLength(this.dataConnection.length);
                this.writeHeaders(bufferStream);
                this.dataConnection = null;
            }

            return responseBuffer;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // readReply after a RETR; the file stream is closed when the reply fails.
    private void readReply(OutputStream stream) {
        try {
            this.readReply();
        } catch (Throwable ex) {
            try {
                stream.close();
            } catch (Exception e) {
                ;
            }
            throw rethrow(ex);
        }
    }

    // Reads control replies; on 150/125 the data connection is drained before reading on.
    private String readReply() {
        try {
            // Starts at 500 so a control stream that ends before any reply line makes the method
            // throw with the text 'FTP-Error'.
            int responseCode = 500;
            String line;
            Exception dataError = null;

            while ((line = this.reader.readLine()) != null) {
                // Only final reply lines of the form 'NNN text' are handled; continuation lines
                // such as '220-Welcome' and short lines are skipped.
                if (line.length() < 4 || line.charAt(3) != ' ') {
                    continue;
                }

                String codeStr = line.substring(0, 3);

                try {
                    // 221 and 200 end the loop at once and the line is returned.
                    if ((responseCode = Integer.parseInt(codeStr)) != 221 && responseCode != 200) {
                        // 150 or 125 means the transfer has started: the channel is drained
                        // according to its mode, then closed, and the loop keeps reading for the
                        // closing reply such as 226.
                        if (responseCode == 150 || responseCode == 125) {
                            RequestContext dataCtx = this.dataConnection;
                            RequestContext ctx;

                            try {
                                byte[] buffer;
                                int bytesRead;
                                copy:
                                switch (dataCtx.mode) {
                                    // Mode 1 copies the channel to output in 16368-byte blocks,
                                    // counting the bytes in length.
                                    case 1:
                                        ctx = dataCtx;
                                        buffer = new byte[16368];

                                        while ((bytesRead = ctx.input.read(buffer, 0, 16368)) != -1) {
                                            ctx.length += bytesRead;
                                            ctx.output.write(buffer, 0, bytesRead);
                                        }

                                        ctx.output.flush();
                                        break;
                                    // Mode 2 writes each block to both output and copyOutput; an
                                    // output failure with a file set discards the file and stops
                                    // the copy, while copyOutput failures are ignored.
                                    case 2:
                                        ctx = dataCtx;
                                        buffer = new byte[16368];

                                        while ((bytesRead = ctx.input.read(buffer, 0, 16368)) != -1) {
                                            ctx.length += bytesRead;

                                            try {
                                                ctx.output.write(buffer, 0, bytesRead);
                                            } catch (Exception e) {
                                                if (ctx.file != null) {
                                                    ctx.server.discardFile(ctx.file);
                                                    break copy;
                                                }
                                            }

                                            try {
                                                ctx.copyOutput.write(buffer, 0, bytesRead);
                                            } catch (Exception e) {
                                                ;
                                            }
                                        }

                                        ctx.output.flush();
                                        ctx.copyOutput.flush();
                                        break;
                                    // Modes 3 and 5 read the whole channel into a new response
                                    // buffer; mode 5 also writes those length bytes to output.
                                    case 3:
                                        dataCtx.response = new EncodedText(dataCtx.readAll());
                                        break;
                                    case 5:
                                        dataCtx.response = new EncodedText(dataCtx.readAll());
                                        dataCtx.output.write(dataCtx.response.bytes, 0, dataCtx.length);
                                        dataCtx.output.flush();
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                // A copy failure is held until the final reply is read so the
                                // control stream stays in step; it is thrown after the loop.
                                dataError = e;
                            }

                            ctx = dataCtx;

                            try {
                                ctx.input.close();
                            } catch (Exception e) {
                                ;
                            }

                            try {
                                ctx.socket.close();
                            } catch (Exception e) {
                                ;
                            }
                            continue;
                        }

                        // 226 needs no further work and ends the loop with this line.
                        if (responseCode != 226) {
                            if (responseCode == 227) {
                                // Passive mode reply: (h1,h2,h3,h4,p1,p2)
                                int start = line.indexOf('(') + 1;
                                int end = line.indexOf(')', start + 7);
                                StringTokenizer tokenizer = new StringTokenizer(line.substring(start, end), ",");
                                this.passiveHost = tokenizer.nextToken() + '.' + tokenizer.nextToken() + '.' + tokenizer.nextToken() + '.' + tokenizer.nextToken();
                                this.passivePort = Integer.parseInt(tokenizer
                                        .nextToken()) << 8 | Integer.parseInt(tokenizer.nextToken());
                            } else if (responseCode >= 500 && this.dataConnection != null) {
                                try {
                                    this.dataConnection.input.close();
                                } catch (Exception e) {
                                    ;
                                }

                                try {
                                    this.dataConnection.socket.close();
                                } catch (Exception e) {
                                    ;
                                }
                                this.dataConnection = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A line whose code is not a number is skipped, but a 227 reply that fails to
                    // parse is rethrown because no passive address could be set.
                    if (responseCode == 227) {
                        throw e;
                    }
                    continue;
                }
                break;
            }

            if (dataError != null) {
                throw dataError;
            }

            if (responseCode >= 500) {
                // Any code of 500 or above becomes an HttpStatusException carrying the reply text
                // after the code.
                throw new HttpStatusException(responseCode, line != null && line.length() > 4 ? line.substring(4) : "FTP-Error");
            } else {
                return line;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Rejects CR or LF anywhere in the command with status 400, so a path or user name cannot add
     * a second command line; then appends CRLF.
     */
    private void sendLine(StringBuilder line) {
        for (int i = 0; i < line.length(); ++i) {
            char c = line.charAt(i);
            if (c == '\r' || c == '\n') {
                throw rethrow(new HttpStatusException(400, "Invalid FTP command argument"));
            }
        }

        String text = line.append("\r\n").toString();
        this.sendCommand(text);
    }

    private void sendCommand(String cmd) {
        try {
            // getBytes uses the platform default charset, and the flush sends each command at
            // once.
            this.commandWriter.write(cmd.getBytes());
            this.commandWriter.flush();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final void disconnect() {
    }

    static {
        ftpPort = Protocol.FTP.code;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

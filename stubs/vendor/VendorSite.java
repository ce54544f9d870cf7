package vendor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's web site, which can't be had here: the program's own update check and
 * download (UpdateChecker asks v3.txt, v3m.htm and MM3-WebAssistant.zip under the updateServer
 * setting) and the vendor pages the proxy answers itself (AssistantPage asks check.txt and the
 * contact forms through the surf set's upstream HTTP proxy, so the request line has the absolute
 * form "GET http://host/check.txt"). Every request gets the file of the folder that its path
 * names, for GET and POST alike; HEAD gets the file's length and no body; a missing file gets 404.
 * Start: java -cp target/webassistant-1.0.jar vendor.VendorSite <folder> <port>
 */
public class VendorSite {
    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 10);
        server.createContext("/", x -> {
            Path file = folder.resolve(x.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] content = Files.readAllBytes(file);
                boolean head = "HEAD".equals(x.getRequestMethod());
                String type = URLConnection.guessContentTypeFromName(file.toString());
                if (type != null) {
                    x.getResponseHeaders().set("Content-Type", type);
                }
                if (head) {
                    x.getResponseHeaders().set("Content-Length", String.valueOf(content.length));
                }
                x.sendResponseHeaders(200, head ? -1 : content.length);
                if (!head) {
                    x.getResponseBody().write(content);
                }
            } else {
                x.sendResponseHeaders(404, -1);
            }
            x.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}

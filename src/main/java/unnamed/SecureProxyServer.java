package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Security;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The HTTPS interception listener (portSSL). ConnectHandler hands each browser CONNECT to it and
 * records the real target in CertificateKeyManager.portAliases; the TLS handshake then gets a
 * certificate for that host, issued by the program's own CA. Each connection is served by a
 * ClientSession in https mode (SecureRequest) and a RequestHandler.
 */
public final class SecureProxyServer extends Thread {
 private final ServerSocket serverSocket;

 public SecureProxyServer(final String host, final int port) throws IOException {
  super("");
  try {
   if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
   final SSLContext context = SSLContext.getInstance("TLS");
   context.init(new KeyManager[] { new CertificateKeyManager() }, null, null);
   serverSocket = context.getServerSocketFactory().createServerSocket(port, 100, InetAddress.getByName(host));
  } catch (final IOException e) {
   throw e;
  } catch (final Exception e) {
   throw new IOException(e);
  }
 }

 @Override
 public final void run() {
  Socket socket;
  while (!serverSocket.isClosed()) {
   try {
    socket = serverSocket.accept();
    try {
     new RequestHandler(new ClientSession(socket, (byte) 0)).start();
    } catch (final Exception e) {
     try { socket.close(); } catch (final Exception ignored) {}
    }
   } catch (final Exception e) {}
  }
 }

 public final void close() {
  try { serverSocket.close(); } catch (final Throwable e) {}
 }
}

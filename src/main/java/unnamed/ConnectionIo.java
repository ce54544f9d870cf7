/*
 * Plain holder for one connection's buffer, streams, request and response objects, with no
 * behavior of its own.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class ConnectionIo
{
  public byte[] buffer;
  public OutputStream output;
  public InputStream input;
  public HttpResponse responseWriter;
  public HttpRequest handler;

  public ConnectionIo()
  {
  }
}

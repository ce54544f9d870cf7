/*
 * Accepts TCP connections on one bound address and starts a ConnectHandler thread for each one.
 * The license flag is read once when run begins. It decides whether each socket is wrapped in a
 * CachedHttpConnection or a ClientSession. Either accept loop runs until the server socket is
 * closed. close stops the listener, and finalize calls close as a last resort.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class ProxyServer extends Thread{
 private final ServerSocket serverSocket;

 public ProxyServer(final String host,final int port) throws IOException{
  super("");
  // Resolves the host name before binding, so an unknown name makes construction fail. The backlog
  // of 100 caps the number of pending connections.
  try{serverSocket=new ServerSocket(port,100,InetAddress.getByName(host));
  }catch(final Throwable e){close();throw e;}
 }

 @Override
 public final void run(){
  Socket socket;
  CachedHttpConnection connection;
  ClientSession session;
  RequestThread task;
  // Only one of the two loops ever runs, because the flagged loop can exit only by returning.
  if(LicenseManager.hasFlag(8)){
   while(true){
    try{socket=serverSocket.accept();
     try{connection=new CachedHttpConnection(socket);
      try{task=new ConnectHandler(connection);
       try{task.start();}catch(final Exception e){}
      }catch(final Exception e){try{socket.close();}catch(final IOException x){}}
     }catch(final Exception e){try{socket.close();}catch(final IOException x){}}
    }catch(final Exception e){if(serverSocket.isClosed())return;}
   }
  }
  while(true){
   try{socket=serverSocket.accept();
    try{session=new ClientSession(socket);
     try{task=new ConnectHandler(session);
      try{task.start();}catch(final Exception e){}
     }catch(final Exception e){try{socket.close();}catch(final IOException x){}}
    }catch(final Exception e){try{socket.close();}catch(final IOException x){}}
   }catch(final Exception e){if(serverSocket.isClosed())return;}
  }
 }

 /**
  * Closing the socket makes the blocked accept throw, and run treats that as its signal to return.
  */
 public final void close(){
  try{serverSocket.close();}catch(final Throwable e){}
 }

 @Override
 protected final void finalize()throws Throwable{
  close();
  super.finalize();
 }
}

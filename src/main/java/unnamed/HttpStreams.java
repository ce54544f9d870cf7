/*
 * Static helpers for one HTTP exchange over raw streams. writeRequest sends the encoded request,
 * readResponse parses the status line and the header lines, readBody uses the content length to
 * choose how many bytes to read, and decompress expands a gzip or Brotli body. readToEnd and
 * decompress share one growth scheme: the buffer grows by 16368 bytes each time it fills and is
 * trimmed to the bytes read at the end. An instance holds a socket and its stream pair, which
 * close releases; IOExceptions from reads are rethrown unchecked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.util.zip.GZIPInputStream;

import org.brotli.dec.BrotliInputStream;

public final class HttpStreams
{
    Socket socket;
    ConnectionIo pipes;

    static void writeRequest(HttpRequest request,OutputStream output) throws IOException
    {
        output.write(request.toEncodedBytes());
        // The flush pushes the request out of any buffering before the caller waits for a
        // response.
        output.flush();
    }

    static HttpResponse readResponse(InputStream input) throws IOException
    {
        LineReader reader=new LineReader(input);
        String header;
        if((header=reader.readLine())==null)
        {
            // A null status line is a protocol error, and the exception carries no message.
            throw new ProtocolException(null);
        }

        HttpResponse response=new HttpResponse(header);
        // Header lines are added until readLine returns null, which marks the end of the header
        // block.
        while((header=reader.readLine())!=null)
        {
            response.addHeaderLine(header);
        }
        return response;
    }

    static byte[] readBody(HttpResponse response,InputStream stream)
    {
        byte[] bytes;
        int cl;
        // A positive length reads exactly that many bytes, zero gives an empty array, and a
        // negative length reads until the stream ends.
        if((cl=response.getContentLength())>0)
        {
            bytes=readFully(stream,cl);
        }
        else if(cl==0)
        {
            bytes=new byte[0];
        }
        else
        {
            bytes=readToEnd(stream);
        }
        return bytes;
    }

    static byte[] readFully(InputStream input,int size)
    {
        try
        {
            byte[] bytes=new byte[size];
            // If the stream ends early, the loop stops and the rest of the array stays
            // zero-filled, so the result is always size bytes long.
            for(int pos=0,left=size,read;left>0;)
            {
                if((read=input.read(bytes,pos,left))==-1)
                {
                    break;
                }
                pos+=read;
                left-=read;
            }
            return bytes;
        }
        catch(IOException e)
        {
            // sneakyThrow is declared to return RuntimeException only so that the call can sit in
            // a throw statement; it actually throws the original IOException.
            throw sneakyThrow(e);
        }
    }

    static byte[] readToEnd(InputStream stream)
    {
        try
        {
            int blockSize=16368;
            byte[] bytes=new byte[blockSize];
            int pad=0;
            for(int bufferSize=blockSize,read;(read=stream.read(bytes,pad,bufferSize))!=-1;)
            {
                // When a read fills the buffer, the buffer grows by one block. For example, 16368
                // bytes read leads to a 32736-byte buffer, and the next read is offered 16368
                // slots. Otherwise the next read is offered only the remaining free space.
                if((pad+=read)==blockSize)
                {
                    bytes=resize(bytes,blockSize+=16368);
                    bufferSize=16368;
                }
                else
                {
                    bufferSize=blockSize-pad;
                }
            }
            if(blockSize==pad)
            {
                return bytes;
            }
            else
            {
                // Trims the spare capacity so that the array length equals the number of bytes
                // read.
                return truncate(bytes,pad);
            }
        }
        catch(IOException e)
        {
            throw sneakyThrow(e);
        }
    }

    static byte[] decompress(int charset,byte[] bytes)
    {
        try
        {
            InputStream iis;
            if(charset==ContentEncoding.GZIP)
            {
                iis=new GZIPInputStream(new ByteArrayInputStream(bytes));
            }
            else if(charset==ContentEncoding.BROTLI)
            {
                iis=new BrotliInputStream(new ByteArrayInputStream(bytes));
            }
            else
            {
                // Any other encoding value returns the input array itself, unchanged.
                return bytes;
            }

            // The initial capacity is the compressed length plus one block; a 1000-byte body
            // starts with 17368 bytes.
            int size=bytes.length+16368;
            byte[] result=new byte[size];
            int len=size;
            int total=0;
            try
            {
                for(int read;(read=iis.read(result,total,len))!=-1;)
                {
                    if((total+=read)==size)
                    {
                        result=resize(result,size+=16368);
                        len=16368;
                    }
                    else
                    {
                        len=size-total;
                    }
                }
            }
            finally
            {
                // Closing in finally releases the decoder even when a read fails.
                iis.close();
            }
            if(size!=total)
            {
                result=truncate(result,total);
            }
            return result;
        }
        catch(IOException e)
        {
            throw sneakyThrow(e);
        }
    }

    private static byte[] resize(byte[] bytes,int size)
    {
        byte[] buffer=new byte[size];
        System.arraycopy(bytes,0,buffer,0,bytes.length);
        return buffer;
    }

    private static byte[] truncate(byte[] bytes,int size)
    {
        byte[] dest=new byte[size];
        System.arraycopy(bytes,0,dest,0,size);
        return dest;
    }

    public final void close()
    {
        try
        {
            // Each close is tried on its own, so a failure while closing the output still lets the
            // input and the socket close.
            pipes.output.close();
        }
        catch(Exception ignored)
        {
        }
        try
        {
            pipes.input.close();
        }
        catch(Exception ignored)
        {
        }
        try
        {
            socket.close();
        }
        catch(Exception ignored)
        {
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}

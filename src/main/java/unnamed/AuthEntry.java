/*
 * Holds one credential record: a numeric type, a host key, and a user name and password. The host
 * key is built by setHost from a URL's authority plus its directory. The three-argument
 * constructor fills user and password by decoding a Basic authorization value, so entries from
 * different sources compare by the same host string.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public final class AuthEntry
{
    public int type;
    public String host;
    public String user;
    public String password;

    /**
     * Default entry: type 0 with the placeholder host and with user and password left null, which
     * is exactly the state isDefault tests for.
     */
    public AuthEntry()
    {
        type=0;
        host="www.";
    }

    public AuthEntry(int type,String host,String user,String password)
    {
        this.type=type;
        setHost(host);
        this.user=user;
        this.password=password;
    }

    public AuthEntry(int type,String host,String auth)
    {
        this.type=type;
        setHost(host);
        // Only values starting with "basic" in any letter case are decoded, and the fixed offset 6
        // skips that word and one following character. Any decode failure is swallowed, which
        // leaves user and password null.
        if(auth!=null&&!(auth=auth.trim()).isEmpty()&&auth.toLowerCase().startsWith("basic"))
        {
            try
            {
                String contraseña;
                int pos;
                // The decoded bytes are read as ISO-8859-1. Text with no colon becomes the user
                // with an empty password, so "x" gives user x and password "".
                if((pos=(contraseña=new String(Base642.decode(auth.substring(6).trim().getBytes(StandardCharsets.US_ASCII)),
                        StandardCharsets.ISO_8859_1)).indexOf(':'))!=-1)
                {
                    user=contraseña.substring(0,pos);
                    password=contraseña.substring(pos+1);
                }
                else
                {
                    user=contraseña;
                    password="";
                }
            }
            catch(Exception ignored)
            {
            }
        }
    }

    public final void setHost(String host)
    {
        if(host==null)
        {
            this.host="www.";
        }
        else
        {
            Url url=new Url(host);
            this.host=url.authority;
            // A root directory adds nothing, so a URL at the site root is keyed by its authority
            // alone.
            if(!url.isDirectory("/"))
            {
                this.host=this.host+url.getDirectory();
            }
        }
    }

    public final boolean isDefault()
    {
        return "www.".equals(host)&&user==null&&password==null;
    }
}

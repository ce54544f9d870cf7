/*
 * Keeps one integer setting, cryptoInfo, in MM3-WebAssistant.ini in the root config folder. load
 * reads it with 0 as the fallback, and appendTo writes it as a single key=value line ending in
 * CRLF.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class CryptoInfoConfig extends ConfigFile
{
    public static final File configDir = new File( AppConfig.INSTANCE.rootDir, "config/" );
    
    public int cryptoInfo = 0;

    static
    {
        new SimpleDateFormat( "yyyy.MM.dd", Locale.ENGLISH );
    }

    public CryptoInfoConfig()
    {
    }
    
    public final void saveDefault()
    {
        saveFile( configDir, "MM3-WebAssistant.ini", "MM3-WebAssistant ini ", 1, null );
    }
    
    public final void load( ConfigSection map, Object unused )
    {
        cryptoInfo = map.getInt( "cryptoInfo", 0 );
    }
    
    protected final void appendTo( StringBuilder out, Object dummy )
    {
        out.append( "cryptoInfo=" ).append( cryptoInfo ).append( "\r\n" );
    }
}

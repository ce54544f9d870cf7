/*
 * Reads and writes the list of cache directories kept under the key cache in cacheArchive.txt in
 * the surfSet config folder. load resolves each stored path against the data directory and
 * replaces the shared app.allDirs array, and appendTo writes that same array back.
 */
package unnamed;

import java.io.File;

public final class CacheArchiveConfig extends ConfigFile
{
    public static final AppConfig app = AppConfig.INSTANCE;
    
    public static final File surfSetDir = new File( app.dataDir, "config/surfSet/" );
    
    public CacheArchiveConfig()
    {
    }
    
    public final void saveDefault()
    {
        saveFile( surfSetDir, "cacheArchive.txt", "MM3-WebAssistant CacheArchive ", 1, null );
    }
    
    public final void load( ConfigSection map, Object dummy )
    {
        if( map.containsKey( "cache" ) )
        {
            final String[] values = toStringArray( map.get( "cache" ) );
            final int size = values.length;
            new PathUtils();
            final File base = AppConfig.INSTANCE.dataDir;
            app.allDirs = new File[size];
            // The array is filled from the last index down; an empty list gives an empty array,
            // and a missing key keeps the old array.
            for( int i = size; i --> 0; )
                app.allDirs[i] = PathUtils.resolvePath( base, values[i] );
        }
    }
    
    protected final void appendTo( StringBuilder out, Object dummy )
    {
        appendFiles( out, "cache", app.allDirs );
    }
}

/*
 * Stores the conversion settings of a ProfileSettings in MM3-WebAssistant.convert in the utility
 * config folder. apply copies only the keys present in the map onto the profile, so absent keys
 * keep the profile's current values. appendTo writes the same seven keys, so a saved file loads
 * back onto the same fields. A null profile makes both reading and writing do nothing.
 */
package unnamed;

import java.io.File;

public final class ConvertConfig extends ConfigFile
{
    public static final File utilityDir = new File( AppConfig.INSTANCE.dataDir, "config/utility/" );

    public final void save( ProfileSettings profile )
    {
        saveFile( utilityDir, "MM3-WebAssistant.convert", "MM3-WebAssistant Convert ", 1, profile );
    }
    
    public static void apply( OptionMap map, ProfileSettings profile )
    {
        if( profile == null )
            return;
        if( map.containsKey( "surfSet" ) )
            profile.name = map.findString( "surfSet" );
        if( map.containsKey( "sourceCacheArchive" ) )
            profile.startFile = toFile( map.findString( "sourceCacheArchive" ) );
        if( map.containsKey( "targetCacheArchive" ) )
            profile.backupFile = toFile( map.findString( "targetCacheArchive" ) );
        if( map.containsKey( "isTest" ) )
            profile.autoSelect = map.getBoolean( "isTest", true );
        if( map.containsKey( "isClear" ) )
            profile.pinned = map.getBoolean( "isClear", false );
        if( map.containsKey( "frame" ) )
            profile.bounds = new WindowBounds( map.findString( "frame" ), 10, 10, 560, 720 );
        if( map.containsKey( "split" ) )
            profile.splitPos = map.getNonNegativeInt( "split", 295 );
    }
    
    /**
     * Trims the path, and null, empty or blank input gives null instead of a File: " x.arc "
     * becomes x.arc, while "   " becomes null.
     */
    private static File toFile( String path )
    {
        if( path == null || (path = path.trim()).isEmpty() )
            return null;
        return new File( path );
    }
    
    /**
     * The section must be an OptionMap and the object a ProfileSettings (or null), otherwise the
     * casts throw ClassCastException.
     */
    public final void load( ConfigSection map, Object profile )
    {
        apply( (OptionMap) map, (ProfileSettings) profile );
    }
    
    protected final void appendTo( StringBuilder out, Object o )
    {
        final ProfileSettings profile = (ProfileSettings) o;
        if( profile != null )
        {
            appendField( out, "surfSet", profile.name );
            appendField( out, "sourceCacheArchive", profile.startFile );
            appendField( out, "targetCacheArchive", profile.backupFile );
            appendBoolean( out, "isTest", profile.autoSelect );
            appendBoolean( out, "isClear", profile.pinned );
            appendField( out, "frame", profile.bounds );
            appendLong( out, "split", profile.splitPos );
        }
    }
}

/*
 * Reads and writes update sets, each kept as <name>.update in the update config folder. Both write
 * paths, writeSurfSet and appendTo, go through writeFields. writeFields first writes the shared
 * surf-set fields through the superclass and then the update-specific keys. load likewise reads
 * the superclass fields first and then copies only the keys present. setDefaults saves a set and
 * passes the old and new file bytes to backupIfChanged.
 */
package unnamed;

import java.io.File;

public final class UpdateSetConfig extends SurfSetCodec
{
    private static final File updateDir = new File( AppConfig.INSTANCE.dataDir, "config/update/" );
    
    public UpdateSetConfig( byte[] key )
    {
        super( key );
    }
    
    private void writeFields( StringBuilder out, UpdateConfig2 config )
    {
        // A null config writes nothing, not even the surf-set fields.
        if( config == null )
            return;
        super.writeSurfSet( out, config );
        appendBoolean( out, "isReuseHtml", config.checkCache );
        appendField( out, "reuseHTML", config.cacheMaxAge );
        appendBoolean( out, "isReuseOther", config.checkUpdate );
        appendField( out, "reuseOther", config.updateMaxAge );
        appendBoolean( out, "isTest", config.rotateArchives );
        appendField( out, "updateArchiv", config.archiveNameFormat );
        appendField( out, "reportName", config.fileNameTemplate );
    }

    public final void writeSurfSet( StringBuilder out, SettingsBase tmpConfig )
    {
        writeFields( out, (UpdateConfig2) tmpConfig );
    }
    
    public final SettingsBase createSurfSet( String fileName )
    {
        final UpdateConfig2 config = new UpdateConfig2();
        ((SettingsBase) config).name = fileName.substring( 0, fileName.length() - 7 );
        loadFile( updateDir, fileName, "MM3-WebAssistant UpdateSet ", 1, config );
        return config;
    }
    
    public final void setDefaults( SettingsBase tmpConfig )
    {
        final UpdateConfig2 config = (UpdateConfig2) tmpConfig;
        // The file name comes from the config's toString, so a set named daily is written as
        // daily.update.
        final String name = config.toString();
        final String fileName = new StringBuilder( 20 ).append( name ).append( ".update" ).toString();
        // The old contents are read before saveFile overwrites the file, so backupIfChanged can
        // compare the previous bytes with the new ones.
        final byte[] oldValue = readBytes( updateDir, fileName );
        final byte[] newValue = saveFile( updateDir, fileName, "MM3-WebAssistant UpdateSet ", 1, config );
        backupIfChanged( updateDir, name, newValue, oldValue );
    }

    public final void load( ConfigSection map, Object o )
    {
        final UpdateConfig2 config = (UpdateConfig2) o;
        if( config == null )
            return;
        super.loadSurfSet( map, config );
        if( map.containsKey( "isReuseHtml" ) )
            config.checkCache = map.getBoolean( "isReuseHtml", false );
        if( map.containsKey( "reuseHTML" ) )
            config.cacheMaxAge = map.getString( "reuseHTML", "1d" );
        if( map.containsKey( "isReuseOther" ) )
            config.checkUpdate = map.getBoolean( "isReuseOther", false );
        if( map.containsKey( "reuseOther" ) )
            config.updateMaxAge = map.getString( "reuseOther", "1w" );
        if( map.containsKey( "isTest" ) )
            config.rotateArchives = map.getBoolean( "isTest", true );
        if( map.containsKey( "updateArchiv" ) )
            config.archiveNameFormat = map.getString( "updateArchiv", "" );
    }
    
    public final void appendTo( StringBuilder out, Object config )
    {
        writeFields( out, (UpdateConfig2) config );
    }
}

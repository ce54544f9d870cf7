/*
 * Saves and restores a Placement in MM3-WebAssistant.gui. x and y go into a nested mainMenu
 * section, and the width and height specs go under surfSet and option. load changes only fields
 * whose keys are present, and a null placement makes load and appendTo do nothing.
 */
package unnamed;

import java.io.File;
import java.util.StringTokenizer;

public final class GuiConfig extends ConfigFile
{
    public static final File guiDir = new File( AppConfig.INSTANCE.dataDir, "config/" );

    public final void save( Placement placement )
    {
        saveFile( guiDir, "MM3-WebAssistant.gui", "MM3-WebAssistant Gui ", 1, placement );
    }
    
    public final void load( ConfigSection baseSect, Object o )
    {
        final Placement placement = (Placement) o;
        if( placement == null )
            return;
        
        final OptionMap map = (OptionMap) baseSect;

        // Unterabschnitt über einen punktgetrennten Pfad suchen
        OptionMap sect = map;
        final StringTokenizer tokenizer = new StringTokenizer( "mainMenu", "." );
        // Every token but the last steps into a sub-section, and the last is looked up directly.
        // With the single token mainMenu, i starts at 0, so the first pass takes mainMenu from the
        // top map. For a.b, i starts at 1: the first pass enters a, the second fetches b, and a
        // missing a ends with null.
        int i = tokenizer.countTokens() - 1;
        Object found;
        while( true )
        {
            if( i-- <= 0 )
            {
                found = sect.get( tokenizer.nextToken() );
                break;
            }
            if( (sect = (ConfigSection) sect.get( tokenizer.nextToken() )) == null )
            {
                found = null;
                break;
            }
        }
        final ConfigSection mainMenuMap = (ConfigSection) found;
        if( mainMenuMap != null )
        {
            if( mainMenuMap.containsKey( "x" ) )
                placement.posX = mainMenuMap.getInt( "x", 0 );
            if( mainMenuMap.containsKey( "y" ) )
                placement.posY = mainMenuMap.getInt( "y", 0 );
        }

        if( map.containsKey( "surfSet" ) )
            placement.widthSpec.parse( map.findString( "surfSet" ) );
        if( map.containsKey( "option" ) )
            placement.heightSpec.parse( map.findString( "option" ) );
    }

    protected final void appendTo( StringBuilder out, Object o )
    {
        final Placement placement = (Placement) o;
        if( placement != null )
        {
            // The bracket lines open and close the nested section that load finds under mainMenu.
            out.append( "[mainMenu\r\n" );
            appendLong( out, "x", placement.posX );
            appendLong( out, "y", placement.posY );
            out.append( "]\r\n" );
            appendField( out, "surfSet", placement.widthSpec );
            appendField( out, "option", placement.heightSpec );
        }
    }
}

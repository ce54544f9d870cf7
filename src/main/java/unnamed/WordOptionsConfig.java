/*
 * Maps SortOptions to two keys: minWordLength holds mode as a non-negative number, and order holds
 * level as one of the names string or natural. Only keys that are present update the options, and
 * the current values serve as fallbacks.
 */
package unnamed;

public final class WordOptionsConfig extends ConfigFile
{
    private static final String[] orderValues = { "string", "natural" };

    public static void apply( OptionMap map, SortOptions options )
    {
        if( options == null )
            return;
        if( map.containsKey( "minWordLength" ) )
            options.mode = map.getNonNegativeInt( "minWordLength", options.mode );
        if( map.containsKey( "order" ) )
            options.level = indexOfChoice( map.findString( "order" ), orderValues, options.level );
    }
    
    public final void load( ConfigSection map, Object options )
    {
        apply( (OptionMap) map, (SortOptions) options );
    }
    
    protected final void appendTo( StringBuilder out, Object o )
    {
        final SortOptions options = (SortOptions) o;
        if( options != null )
        {
            appendLong( out, "minWordLength", options.mode );
            appendIndexed( out, "order", options.level, orderValues );
        }
    }
}

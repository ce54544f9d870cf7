/*
 * Immutable holder of a flag, a display text and an optional item list. The package-private
 * constructors turn booleans into yes or no and numbers into decimal text.
 */
package unnamed;

public final class SettingValue
{
    public final boolean   flag;
    public final String    text;
    public final String[]  items;

    public SettingValue( boolean flag, String label )
    {
        this.flag = flag;
        this.text = label;
        this.items = null;
    }
    public SettingValue( boolean flag, String label, String[] items )
    {
        this.flag = flag;
        this.text = label;
        this.items = items;
    }
    
    SettingValue( boolean flag, boolean value )
    {
        this.flag = flag;
        this.text = value ? "yes" : "no";
        this.items = null;
    }
    SettingValue( boolean flag, int value )
    {
        this.flag = flag;
        this.text = Integer.toString( value );
        this.items = null;
    }
    SettingValue( boolean flag, int value, int[] choices )
    {
        this.flag = flag;
        this.text = Integer.toString( value );
        this.items = new String[choices.length];
        // Each number choice becomes its decimal text at the same index, so {10, 12} gives items
        // {"10", "12"}.
        for( int i = choices.length; i --> 0; )
            this.items[i] = Integer.toString( choices[i] );
    }
}

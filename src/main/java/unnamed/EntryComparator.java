/*
 * Base of the row orderings used by RuleTableModel.sort; subclasses chain compareStrings over
 * AuthEntry fields, where two nulls compare equal.
 */
package unnamed;

abstract class EntryComparator
{
    public abstract int compare( AuthEntry a, AuthEntry b );
    
    protected static int compareStrings( String a, String b )
    {
        // null-Werte vor allen anderen Werten sortieren
        if( a != null )
        {
            if( b == null ) return 1;
            else            return a.compareTo( b );
        }
        return b == null ? 0 : -1;
    }
}

/*
 * Descending order by type, then host, user and password, got by swapping the arguments, so null
 * text sorts last; sort picks it for column 0.
 */
package unnamed;

final class TypeFirstReverseComparator extends EntryComparator
{
    public final int compare( AuthEntry a, AuthEntry b )
    {
        int cmp;
        if( (cmp=b.type     - a.type ) != 0 ) return cmp;
        if( (cmp=compareStrings( b.host    , a.host     )) != 0 ) return cmp;
        if( (cmp=compareStrings( b.user    , a.user     )) != 0 ) return cmp;
        return      compareStrings( b.password, a.password );
    }
}

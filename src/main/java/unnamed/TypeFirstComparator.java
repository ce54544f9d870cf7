/*
 * Ascending order by the numeric type, compared by difference, then by host, user and password,
 * with null text first; sort picks it for column 0.
 */
package unnamed;

final class TypeFirstComparator extends EntryComparator
{
    public final int compare( AuthEntry a, AuthEntry b )
    {
        int cmp;
        if( (cmp=a.type     - b.type ) != 0 ) return cmp;
        if( (cmp=compareStrings( a.host    , b.host     )) != 0 ) return cmp;
        if( (cmp=compareStrings( a.user    , b.user     )) != 0 ) return cmp;
        return      compareStrings( a.password, b.password );
    }
}

/*
 * Ascending order by user, then host, then password, with null first; sort picks it for column 2.
 */
package unnamed;

final class SecondFirstComparator extends EntryComparator
{
    public final int compare( AuthEntry a, AuthEntry b )
    {
        int cmp;
        if( (cmp=compareStrings( a.user    , b.user     )) != 0 ) return cmp;
        if( (cmp=compareStrings( a.host    , b.host     )) != 0 ) return cmp;
        return      compareStrings( a.password, b.password );
    }
}

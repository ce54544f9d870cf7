/*
 * Ascending order by password, then host, then user, with null first; sort uses it for column 3
 * and any higher column.
 */
package unnamed;

final class ValueFirstComparator extends EntryComparator
{
    public final int compare( AuthEntry a, AuthEntry b )
    {
        int cmp;
        if( (cmp=compareStrings( a.password, b.password )) != 0 ) return cmp;
        if( (cmp=compareStrings( a.host    , b.host     )) != 0 ) return cmp;
        return      compareStrings( a.user    , b.user     );
    }
}

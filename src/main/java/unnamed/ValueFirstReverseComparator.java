/*
 * Descending order by password, then host, then user; swapping the arguments also moves null
 * values to the end.
 */
package unnamed;

final class ValueFirstReverseComparator extends EntryComparator
{
    public final int compare( AuthEntry a, AuthEntry b )
    {
        int cmp;
        if( (cmp=compareStrings( b.password, a.password )) != 0 ) return cmp;
        if( (cmp=compareStrings( b.host    , a.host     )) != 0 ) return cmp;
        return      compareStrings( b.user    , a.user     );
    }
}

/*
 * Descending order by host, then user, then password, got by swapping the arguments, which also
 * puts null values last.
 */
package unnamed;

final class NameFirstReverseComparator extends EntryComparator
{
    public final int compare( AuthEntry a, AuthEntry b )
    {
        int cmp;
        if( (cmp=compareStrings( b.host    , a.host     )) != 0 ) return cmp;
        if( (cmp=compareStrings( b.user    , a.user     )) != 0 ) return cmp;
        return      compareStrings( b.password, a.password );
    }
}

/*
 * A path-prefix rule carrying a string value, which toEntry passes as an authorization value to
 * build a type 0 entry.
 */
package unnamed;

final class ValueRule extends UrlRule
{
    String value;
    ValueRule(String host,String path,String value)
    {
        super(host,path);
        this.value=value;
    }

    /**
     * Counts shared leading characters even when neither path is a prefix of the other, so "/a/b/"
     * against "/a/c/" gives 3; a different host gives -1.
     */
    final int commonPrefixLength(String host,String path)
    {
        if(!host.equals(this.host))
        {
            return -1;
        }

        int min=Math.min(this.path.length(),path.length());
        int i;
        for(i=0;i<min;i++)
        {
            if(this.path.charAt(i)!=path.charAt(i))
            {
                break;
            }
        }
        return i;
    }

    protected final AuthEntry toEntry()
    {
        return new AuthEntry(0,host+path,value);
    }

    public final String toString()
    {
        return null;
    }
}

/*
 * Base for host-plus-path-prefix rules. matchLength scores a URL by the length of the rule's path,
 * so "/a/" scores 3 for "/a/b/", or returns -1 on no match.
 */
package unnamed;

abstract class UrlRule
{
    protected final String host;
    protected final String path;
    UrlRule(String host,String path)
    {
        this.host=host;
        this.path=path;
    }

    protected final int matchLength(String host,String path)
    {
        if(host.equals(this.host)&&path.startsWith(this.path))
        {
            return this.path.length();
        }
        return -1;
    }

    protected abstract AuthEntry toEntry();
}

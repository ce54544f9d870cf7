/*
 * A host-and-path-prefix rule with no value, which becomes a type 1 entry with no credentials.
 */
package unnamed;

final class FlagRule extends UrlRule
{
    FlagRule(String host,String path)
    {
        super(host,path);
    }

    final boolean matches(String host,String path)
    {
        return host.equals(this.host)&&path.startsWith(this.path);
    }

    protected final AuthEntry toEntry()
    {
        // The null auth argument leaves user and password null on the entry.
        return new AuthEntry(1,new StringBuilder().append(host).append(path).toString(),null);
    }

    public final String toString()
    {
        return null;
    }
}

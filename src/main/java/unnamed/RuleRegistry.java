/*
 * Process-wide store of URL rules keyed by host and path prefix: value rules carry a string and
 * flag rules carry none. Lookups choose the rule with the longest matching path prefix. putValue
 * adds a rule only when the value differs from what would already be inherited. mergeInto turns
 * every rule into an AuthEntry and folds it into a caller's list. Ties between prefixes of equal
 * length go to the earlier rule, because every comparison uses a strict greater-than.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class RuleRegistry
{
    /**
     * Single shared registry, created when the class is initialized; the constructor is private.
     */
    public static final RuleRegistry instance;
    private final ArrayList valueRules;
    public final ArrayList flagRules;

    static
    {
        instance=new RuleRegistry();
    }

    private RuleRegistry()
    {
        valueRules=new ArrayList(100);
        flagRules=new ArrayList(100);
    }

    /**
     * Value rules run before flag rules, so when both map to the same host key, the flag rule's
     * type, user and password win.
     */
    public final void mergeInto(ArrayList store)
    {

        for(Iterator targetIt=valueRules.iterator();targetIt.hasNext();)
        {
            ValueRule source=(ValueRule)targetIt.next();
            AuthEntry destEntry=source.toEntry();
            boolean value=true;
            for(Iterator entries=store.iterator();entries.hasNext();)
            {
                AuthEntry sourceFLAG;
                // Entries are matched by the normalized host string that AuthEntry builds from
                // host plus path. A matching entry takes the rule's user and password but keeps
                // its own type.
                if(destEntry.host.equals((sourceFLAG=(AuthEntry)entries.next()).host))
                {
                    sourceFLAG.user=destEntry.user;
                    sourceFLAG.password=destEntry.password;
                    value=false;
                    break;
                }
            }
            if(value)
            {
                store.add(destEntry);
            }
        }

        for(Iterator entries=flagRules.iterator();entries.hasNext();)
        {
            FlagRule sourceIt=(FlagRule)entries.next();
            AuthEntry sourceFLAG=sourceIt.toEntry();
            boolean result=true;
            for(Iterator a=store.iterator();a.hasNext();)
            {
                AuthEntry destEntry;
                // Unlike the value pass, a match here also takes the type.
                if(sourceFLAG.host.equals((destEntry=(AuthEntry)a.next()).host))
                {
                    destEntry.type=sourceFLAG.type;
                    destEntry.user=sourceFLAG.user;
                    destEntry.password=sourceFLAG.password;
                    result=false;
                    break;
                }
            }
            if(result)
            {
                store.add(sourceFLAG);
            }
        }
    }

    public final void putValue(Url url,String value)
    {
        ValueRule rule;
        int cplen=-1;
        String host=url.authority;
        ValueRule sourceIt=null;
        String dir=url.getDirectory();
        for(Iterator entries=valueRules.iterator();entries.hasNext();)
        {
            int found;
            if((found=(rule=(ValueRule)entries.next()).matchLength(host,dir))>cplen)
            {
                sourceIt=rule;
                cplen=found;
            }
        }
        // Nothing changes when the best match already holds this value. Otherwise an exact path
        // match is updated in place and any other case gets a new, more specific rule. For
        // example, if "/a/" holds X, putting Y at "/a/b/" adds a rule for "/a/b/" and leaves "/a/"
        // unchanged.
        if(sourceIt==null||!value.equals(sourceIt.value))
        {
            if(sourceIt==null||cplen!=dir.length())
            {
                valueRules.add(new ValueRule(host,dir,value));
                return;
            }
            sourceIt.value=value;
        }
    }

    public final void addFlag(Url url)
    {
        FlagRule rule;
        int cplen=-1;
        FlagRule list=null;
        String host=url.authority;
        String dir=url.getDirectory();
        for(Iterator sourceIt=flagRules.iterator();sourceIt.hasNext();)
        {
            int result;
            if((result=(rule=(FlagRule)sourceIt.next()).matchLength(host,dir))>cplen)
            {
                list=rule;
                cplen=result;
            }
        }
        // A URL already covered by any flag rule for the host adds nothing, because the covering
        // rule already makes hasFlag true there.
        if(list==null)
        {
            flagRules.add(new FlagRule(host,dir));
        }
    }

    public final void removeValue(Url url)
    {
        String host=url.authority;
        String dir=url.getDirectory();

        // Only the first rule with exactly this host and directory is removed; shorter prefixes
        // that also cover the URL stay.
        for(Iterator values=valueRules.iterator();values.hasNext();)
        {
            ValueRule value;
            if((value=(ValueRule)values.next()).host.equals(host))
            {
                if(value.path.equals(dir))
                {
                    values.remove();
                    break;
                }
            }
        }
    }

    public final String getValue(Url url)
    {
        ValueRule match;
        int bestMatch=-1;
        String host=url.authority;
        String dir=url.getDirectory();
        String method=null;
        for(Iterator values=valueRules.iterator();values.hasNext();)
        {
            int result;
            // The longest matching prefix wins. For example, rules "/" and "/a/" score 1 and 3
            // against "/a/b/", so "/a/" supplies the value; the result is null when no rule
            // matches.
            if((result=(match=(ValueRule)values.next()).matchLength(host,dir))>bestMatch)
            {
                method=match.value;
                bestMatch=result;
            }
        }
        return method;
    }

    public final String getClosestValue(Url url)
    {
        ValueRule rule;
        int match=-1;
        String cb=url.authority;
        String dir=url.getDirectory();
        String value=null;
        for(Iterator values=valueRules.iterator();values.hasNext();)
        {
            int result;
            // Unlike getValue, a rule need not be a prefix of the directory: the score is the
            // number of leading characters shared, so a rule for "/a/b/" still answers "/a/c/"
            // with a score of 3. Only a different host scores -1.
            if((result=(rule=(ValueRule)values.next()).commonPrefixLength(cb,dir))>match)
            {
                value=rule.value;
                match=result;
            }
        }
        return value;
    }

    public final boolean hasFlag(Url url)
    {
        String host=url.authority;
        String dir=url.getDirectory();
        for(Iterator values=flagRules.iterator();values.hasNext();)
        {
            if(((FlagRule)values.next()).matches(host,dir))
            {
                return true;
            }
        }
        return false;
    }
}

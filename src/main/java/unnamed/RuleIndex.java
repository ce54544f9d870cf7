/*
 * Keeps named lists of ClassNamePattern rules in a sorted map and merges the lists for a set of
 * keys into one array with duplicates and covered rules removed. parse gathers the lists and
 * removeRedundant keys each complete rule by its toString, then drops any rule that another one
 * includes.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class RuleIndex
{
	public final TreeMap entries = new TreeMap();
	
	public final void putList (final String key, final List list)
	{
		entries.put (key, list);
	}
	
	public final List getList (final String key)
	{
		if (key != null)
		{
			return (List)entries.get (key);
		}
		else
		{
			return null;
		}
	}
	
	public final void removeList (final String key)
	{
		entries.remove (key);
	}
	
	public final ClassNamePattern[] parse (final String[] keys)
	{
		// Null or empty keys yield null; keys with no list are skipped.
		if ((keys != null) && ((int)((int)keys.length-(int)1L) >= (int)0))
		{
			final List addr = new ArrayList (20*(int)keys.length);
			
			for (int i=(int)keys.length; (--i>=(int)0);)
			{
				final List item;
				if ((item=(List)entries.get (keys[i])) != null)
				{
					addr.addAll (item);
				}
			}
			
			final List filtered;
			final int size;
			if ((filtered=removeRedundant(addr)) != null && !((size=filtered.size())==(int)0))
			{
				// The array takes the runtime class of the first surviving rule, so every
				// collected rule must be of that class for toArray to fill it.
				final ClassNamePattern[] patterns = (ClassNamePattern[])Array.newInstance (((ClassNamePattern)filtered.get((int)0)).getClass(), (int)size);
				
				filtered.toArray (patterns);
				return patterns;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	public List removeRedundant (final List list)
	{
		if (list != null && !list.isEmpty())
		{
			final Map map = new TreeMap();
			
			// Rules that are not complete are dropped, and rules with equal toString collapse to
			// the last one seen.
			list.forEach (p -> {
				if (((ClassNamePattern)p).isComplete())
				{
					map.put (((ClassNamePattern)p).toString(), p);
				}
			});
			
			final List filtered = new ArrayList (map.size());
			
			filtered.addAll (map.values());
			
			int flag = 0;
			
			do
			{
				for (final Iterator i1=filtered.iterator(); i1.hasNext();)
				{
					final ClassNamePattern r1 = (ClassNamePattern)i1.next();
					
					flag=0;
					
					for (final Iterator i2=filtered.iterator(); i2.hasNext();)
					{
						final ClassNamePattern r2;
						
						if (r1 != (r2=(ClassNamePattern)i2.next()) && r1.includes(r2))
						{
							i2.remove();
							flag=1;
						}
					}
					
					// Removing through i2 changes the list under i1, so the scan stops here and
					// the do-while restarts with fresh iterators until a full pass removes
					// nothing.
					if (flag != 0)
					{
						break;
					}
				}
			}
			while (flag != 0);
			
			return (filtered.isEmpty() ? null : (List)filtered);
		}
		else
		{
			return null;
		}
	}
}

/*
 * Holds the static state of the selected search archive: its directory, name and index base
 * directory, plus the comparator for index strings. It also turns a query string into an ordered
 * array of SearchFilters. selectArchive must run before open, binarySearch or lookupWord, because
 * it sets baseDir and comparator. Lookups use two streams: an offset table of 4-byte unsigned
 * entries, and a text stream holding the strings those offsets point to, sorted under the
 * comparator.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public abstract class SearchIndex {

    static final AppConfig config = AppConfig.INSTANCE;
    static String archiveName;
    static File archiveDir;
    static File baseDir;

    /**
     * Uses the default locale.
     */
    private final static Collator collator = Collator.getInstance();
	static final NaturalComparator plainComparator = new NaturalComparator();
	/**
	 * Stays the collator until selectArchive reads a meta.txt whose level is 1.
	 */
	protected static Comparator comparator = collator;
	
	/**
	 * Each construction sets the strength of the shared static collator again. SECONDARY strength
	 * ignores case differences but keeps accent differences.
	 */
	SearchIndex() {
        collator.setStrength(Collator.SECONDARY);
	}
	
	public static BinaryFileStream open(String name) throws FileNotFoundException {
        return new BinaryFileStream(new File(baseDir, name));
	}
    
	/**
	 * Each token has the form prefix:value, and a token with no colon is a word filter. Tokens
	 * with unknown prefixes are dropped, and so are duplicates under SearchFilter.equals. A filter
	 * whose isSortType is true is returned alone, and any others are discarded.
	 */
	static SearchFilter[] parseQuery(final String query) {
		final String[] tokens = TextUtils.tokenize(query, " \t\n\r");
		final int count = tokens.length;
		
		final ArrayList<SearchFilter> filters = new ArrayList<SearchFilter>(count);
		// Walks the tokens from last to first, so index 0 of filters holds the last token.
		for(int i = count;i-->0;) {
    		int type;
			String input = tokens[i];
			if(null == input)
				continue;
			input = input.trim();
			if(input.isEmpty())
				continue;
			
			// Splits at the first colon and lowercases the prefix, so "Site:x" works. "a:b:c"
			// yields prefix "a" and is then skipped as unknown.
			int idx = input.indexOf(':');
			String prefix;
			if(-1 == idx)
				prefix = "word";
			else {
				prefix = input.substring(0, idx).toLowerCase();
				input = input.substring(idx+1);
			}
			if("word".equals(prefix)) {
				type = 1;
			}
			else if("wordalphabetical".equals(prefix)) {
				type = 2;
			}
			else if("wordfrequency".equals(prefix)) {
				type = 3;
			}
			else if("wordlength".equals(prefix)) {
				type = 4;
			}
			else if("site".equals(prefix)) {
				type = 5;
			}
			else if("sitealphabetical".equals(prefix)) {
				type = 6;
			}
			else if("sitefrequency".equals(prefix)) {
				type = 7;
			}
			else if("url".equals(prefix)) {
				type = 8;
			}
			else {
				continue;
			}
			
            final String value = input;
			// modifier: 8 = '*' alone, 4 = leading '*', 2 = trailing '*', 1 = no wildcard
			int modifier;
    		// Examples: "*foo*" gives 4|2 = 6, "foo*" gives 2, "foo" gives 1 and "*" gives 8.
    		if("*".equals(value)) {
				modifier = 8;
    		}
    		else {
    			modifier = 0;	
    			if(value.startsWith("*"))
    				modifier = 4;
    			if(value.endsWith("*"))
    				modifier |= 2;
    			if(0 == modifier)
    				modifier = 1;	
    		}

    		SearchFilter sf;
    		
    		// URL filters strip every leading and trailing '*'. Any non-empty rest gets modifier 6
    		// whatever wildcards were written; "**" becomes "" with modifier 8.
    		if(8 == type) {
	    		String url = value;
	    		while(url.startsWith("*")) {
	    			url = url.substring(1);
	    		}
	    		while(url.endsWith("*")) {
	    			url = url.substring(0, url.length()-1);
	    		}
    			if(url.isEmpty())
    				modifier = 8;
    			else
    				modifier = 6;
    			sf = new SearchFilter(8, url, modifier);
    		}
    		else if(5 == type ||
    				7 == type ||
    				6 == type) {
	    		final StringBuilder buffer = new StringBuilder(value.length());
	    		for(int j=0, n=value.length();j<n;j++) {
	    			char c = value.charAt(j);

	    			if(c > '\u007A')
	    				continue;
	    			
	    			if(c < 'a') {
	    				if(c > '9') {
	    					if(c < 'A' ) {
	    						continue;
	    					}
	    					if(c <= 'Z') {
	    						c += '\u0020'; // make LC
	    						buffer.append(c);
	    						continue;
	    					}
	    					if('_' == c)
	    						buffer.append(c);
	    					continue;
	    				}
	    				if(c >= '0') {
	    					buffer.append(c);
	    					continue;
	    				}
	    				if('.' == c || '-' == c || '_' == c) {
	    					buffer.append(c);
	    					continue;
	    				}
	    				continue;
	    			}

	    			buffer.append(c);
	    		}
	    		String site = buffer.toString();
	    		if(site.isEmpty())
	    			modifier = 8;
	    		sf = new SearchFilter(type, site, modifier);
    		}
    		else if(1 == type ||
    				3 == type ||
    				2 == type ||
    				4 == type ||
					9 == type) {
	    		// Only the first word the tokenizer yields is used. Stars are not letters, so
	    		// "Foo*" gives "foo" with modifier 2. No word at all gives empty text with
	    		// modifier 8.
	    		final WordTokenizer st = new WordTokenizer(value);
	    		final NamedEntry2 word = st.nextToken();
	    		String w = null;
	    		if(null != word)
	    			w = word.name;
	    		if(null == w)
	    			sf = new SearchFilter(type, "", 8);
	    		else
	    			sf = new SearchFilter(type, w, modifier);
    		}
    		else {
    			// unreachable
    			sf = null;
    		}
    		
    		// A sort-type filter ends parsing at once, whatever tokens are still unread.
    		if(null == sf)
    			continue;
    		else if(sf.isSortType()) {
				final SearchFilter[] only = new SearchFilter[1];
				only[0] = sf;
    			return only;
    		}
			if(!filters.contains(sf))
				filters.add(sf);
		}
		
		if(filters.isEmpty())
			return new SearchFilter[0];
		// Filters are placed in priority order. Exact words and sites come first, then trailing,
		// leading and both-end wildcards, then URL filters, then match-all filters. Within a pair,
		// query order is kept, because collectMatches scans filters from the end.
		final SearchFilter[] ordered = new SearchFilter[filters.size()];
		int o = 0;
		final int n = ordered.length;

		// (modifier, type) pairs in order of priority
		o = collectMatches(filters, ordered, o, 1, 1);
		o = collectMatches(filters, ordered, o, 1, 5);
		o = collectMatches(filters, ordered, o, 2, 1);
		o = collectMatches(filters, ordered, o, 2, 5);
		o = collectMatches(filters, ordered, o, 4, 1);
		o = collectMatches(filters, ordered, o, 4, 5);
		o = collectMatches(filters, ordered, o, 6, 1);
		o = collectMatches(filters, ordered, o, 6, 5);
		o = collectMatches(filters, ordered, o, 1, 8);
		o = collectMatches(filters, ordered, o, 2, 8);
		o = collectMatches(filters, ordered, o, 4, 8);
		o = collectMatches(filters, ordered, o, 6, 8);
		o = collectMatches(filters, ordered, o, 8, 1);
		o = collectMatches(filters, ordered, o, 8, 5);
		o = collectMatches(filters, ordered, o, 8, 8);
		
		// Filters that fit no listed (modifier, type) pair, such as types 2, 3, 4, 6 or 7, are
		// appended last in query order.
		if(o!=n) 
        	for(int i=n;i-->0;)
        		if(null != filters.get(i))
        			ordered[o++] = filters.get(i);
        
		return ordered;
	}

    /**
     * Moves each filter matching the pair into flt at position o and nulls its slot, so later
     * passes and the leftover loop skip it. Returns the next free position.
     */
    private static int collectMatches(ArrayList filters, SearchFilter[] flt, int o, int modifier, int type) {
		for(int i=filters.size();i-->0;) {
			SearchFilter f = (SearchFilter)filters.get(i);
			if(null!= f 
					&& f.modifiers == modifier
					&& f.type == type) {
				flt[o++] = f;
				filters.set(i, null);
			}
		}
		return o;
	}

	/**
	 * Picks the directory named by the "archiv" option. Failing that, it takes the first directory
	 * of the current site that has a meta.txt, and failing that, the first entry of dirsByName,
	 * which must not be empty or next() throws. Name, baseDir and comparator are recomputed only
	 * when the directory changes.
	 */
	public static void selectArchive(MultiOptionMap map) {
    	String name = map.findString("archiv");
    	File dir = null;
    	if(null != name) {
    		dir = (File)config.dirsByName.get(name);
        }
        if(null == dir) {
			WebAssistantSettings site = config.currentSite;
			if(null != site) {
				for(File f : site.directories) {
					if(new File(f, "mm3tools/www.de/WebAssistant/search/meta.txt").isFile()) {
						dir = f;
						break;
					}
				}
			}
        }
        if(null == dir) {
			Iterator i = config.dirsByName.entrySet().iterator();
			Map.Entry e = (Map.Entry) i.next();
			dir = (File)e.getValue();
        }
        if(!dir.equals(archiveDir)) {
        	archiveDir = dir;
			// Reverse lookup: the first key that maps to the directory becomes archiveName; if
			// none does, the old name remains.
			for(Iterator i = config.dirsByName.entrySet().iterator();i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
        		if(archiveDir.equals(e.getValue())) {
        			archiveName = (String)e.getKey();
            		break;
				}
			}
            baseDir = new File(archiveDir, "mm3tools/www.de/WebAssistant/search/");
            ConfigFile f = new WordOptionsConfig();
            SortOptions meta = new SortOptions();
            f.loadFile(baseDir, "meta.txt", "MM3-WebAssistant MetaDB ", 1, meta);
            // The comparator must be the one the index was sorted with, or binarySearch goes
            // astray.
            comparator = meta.level == 1 ? plainComparator : collator;
        }
    }

	/**
	 * Standard binary search over recordcount records. Entry i of the offset table, at byte i*4,
	 * gives the position of record i in t. Returns the index if found, else -(insertion point +
	 * 1); recordcount 0 gives -1.
	 */
	static int binarySearch(final String word, final BinaryFileStream wo, final BinaryFileStream t, final int recordcount) throws IOException {
        int l = 0;
        int h = recordcount -1;
        while(l<=h) {
            int mid = (l + h) >> 1;
            wo.seek(mid << 2 );// offset table: 4 bytes per entry
            t.seek(wo.readUnsignedInt());
            String s = t.readString();
            int cmp = comparator.compare(s, word);
            if(cmp < 0)
               l = mid +1;
            else if(cmp > 0)
               h = mid -1; 
            else
            	return mid;
        }
        return -(l + 1); //(point of insertion)
	}

	/**
	 * Returns the index of an exact match, or of an entry near the insertion point, leaving t
	 * positioned at that record's string, or -1 past the end. Example: with records "apple" and
	 * "banana", looking up "ban" gives insertion point 1. "banana" starts with "ban", so the
	 * result is 1.
	 */
	public static int lookupWord(final String word, final BinaryFileStream wo, final BinaryFileStream t, final int recordcount) throws IOException {
		int idx = binarySearch(word, wo, t, recordcount);
        if(idx < 0) {
            idx = -(idx + 1); //nearest hole
            if( idx >= recordcount) { // no greater 
            	return -1;
            }
            wo.seek(idx << 2);
            long offset = wo.readUnsignedInt();
            t.seek(offset);
            if(idx < recordcount) {
            	String tval = t.readString();
            	if(!tval.startsWith(word)) {
            		if(idx + 1 >= recordcount) // no entry after idx
            			return -1;
            		idx++;
            		// Reading entry idx advanced wo by 4 bytes, so this read yields the offset of
            		// entry idx+1.
            		t.seek(wo.readUnsignedInt());
            	}
            	else
            		t.seek(offset); // reset position after search
            }
        }
        else {
        	wo.seek(idx << 2);
        	t.seek(wo.readUnsignedInt());
        }
        return idx;
	}
}

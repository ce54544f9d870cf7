package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Thread that walks every subfolder of the start folder, checks each site folder's pages against
 * the profile rules and copies them into the mirror root.
 */
public final class SiteMirror extends Thread {

	// Mirror settings of the current profile.
	private ProfileSettings settings;
	
	private final File[] roots;
	private final int rootPrefixLength;
	private final int mirrorPrefixLength;
	private final int mode;

	private final PlainRule[] excludes;
	private final UrlRule2[] includes;
	private final FilterRule[][] ruleGroups;
	private FilterRule[] primaryRules;
	private FilterRule[] secondaryRules;
	
	// Serves cached responses of page files, and can write their bodies into the mirror.
	private final FileResponseSource cache = new FileResponseSource();
	
	// Mode bits; bit 1 only reports changes without copying anything.
	private int flags;
	
	// Reference to Swing window for real-time update.
	private final MirrorDialog dialog;

	/**
	 * One decoder shared by all instances, used from the static decodeEscapes.
	 */
	private static final EntityDecoder decoder = new EntityDecoder();

	/**
	 * The ignored names are copied once, lowercased, so logChange can compare them with lowercased
	 * paths.
	 */
	private static final int wordCount = ContentProcessor.ignoredNames.length;
	private static final String[] ignoredNames = new String[wordCount];
	
  /**
   * Initiate the mirror process by recording states from the main window.
   */
  SiteMirror(MirrorDialog dialog) {
    this.dialog = dialog;
    settings = dialog.getSettings();

    // Process settings.
    excludes = settings.surfSet.ruleArray;
    includes = settings.surfSet.ruleListArray;

    ruleGroups = settings.surfSet.ruleSets;
    // Mode 1 means no rule groups; in mode 2 the first two groups become the primary and secondary
    // rules (a single group has no secondary rules).
    mode = (ruleGroups == null) ? 1 : 2;
    if (mode == 2) {
      primaryRules = ruleGroups[0];
      secondaryRules = ruleGroups.length > 1 ? ruleGroups[1] : null;
    }

    // Auto-select sets bit 1, so the run only reports and the working folder is just the root for
    // output paths.
    if (settings.autoSelect) {
    	flags = 7;
      roots = new File[] {new File("").getAbsoluteFile()};
    }
    else {
    	// With a backup folder, bit 1 is clear, so pages are really copied there.
    	roots = new File[] {settings.backupFile};

      if (settings.startFile.equals(settings.backupFile)) {
      	flags = 2;
      }
      else {
      	flags = 6;
      }
    }
    // Both lengths strip a root off absolute paths for the log, e.g. start "/data/stage" (11
    // chars) turns "/data/stage/a/x.html" into "/a/x.html".
    rootPrefixLength = settings.startFile.toString().length();
    mirrorPrefixLength = roots[0].toString().length();
  }

	/**
	 * Mirrors the site folders found in each subfolder of the start folder.
	 */
	@Override
	public final void run() {
		try {
      String[] entries;
      File dir = settings.startFile;
      String dirName;

			// Collect entries from the local staging folder.
			int length = (entries = dir.list()).length;
			Arrays.sort(entries, new CaseInsensitiveNaturalComparator());
			LocatorParser parsing = new LocatorParser();

			dialog.setProgressMax(length);

			// Process each subfolder sequentially.
			for (int i = length; i-- > 0 && dialog.isDone();) {
        String[] entries2;
        File entry;
        int entries2Length;
        String name = entries[i], protocol;

        if (!(entry = new File(dir, name)).isDirectory()) {
        	continue;
        }

        dialog.appendLog(1, new StringBuilder(50).append(i).append("   ").append(name).append('\n').toString());

        dirName = name.toLowerCase();

        // On the main domain of this folder some subfolders are skipped.
        boolean isClassmaster3 = "vendorsite".equals(dirName);

        entries2Length = (entries2 = entry.list()).length;

        while (entries2Length-- > 0) {
          File site;
          if ((site = new File(entry, entries2[entries2Length])).isDirectory()) {
            protocol = parsing.parse(dirName, entries2[entries2Length].toLowerCase());
            // The main-domain flag needs both the vendorsite folder and this exact parsed
            // protocol.
            boolean isMainDomain = isClassmaster3 && "http://www.vendorsite.example".equals(protocol);

            // Each site folder starts at path "/", which mirrorDirectory checks with handlePath.
            mirrorDirectory(isMainDomain, protocol, "/", site);
          }
        }

        // Update the progress bar.
        dialog.setProgressValue(length - i);
      }
		}
		catch (Throwable error) {
			dialog.logException("Error", error);
		}
		// Runs after a normal end and after any error.
		dialog.finish();
	}
	
	/**
   * Process a local directory path for deciding whether continue to descend into the subfolders.
   * 
   * @return {@code true} if the decision is to stop descending further.
   */
  private boolean handlePath(String path) {
  	// Rule order: a matching primary rule skips (308), a secondary list with no match skips (307),
  	// a matching exclude skips (305). Only path-any rules count here.
  	Url url = new Url(path);
  	(new ContentProcessor(url, roots, excludes, includes, mode, ruleGroups)).process();

  	if (primaryRules != null) {
  		for (int i = primaryRules.length; i-- > 0;) {
  			ClassNamePattern pattern;

  			if ((pattern = primaryRules[i]).isPathAny() && pattern.matches(url)) {
  				dialog.appendDetail(2, Messages.format(308, new Object[] {pattern, url}));
  				return true;
  			}
  		}
  	}

  	if (secondaryRules != null) {
  		boolean ok = false;
  		for (int i = secondaryRules.length; i-- > 0;) {
  			ClassNamePattern pattern;

  			if ((pattern = secondaryRules[i]).isPathAny() && pattern.matches(url)) {
  				ok = true;
  				break;
  			}
  		}

  		if (!ok) {
  			dialog.appendDetail(2, Messages.format(307, new Object[] {url}));
  			return true;
  		}
  	}

  	if (excludes != null) {
  		for (int i = excludes.length; i-- > 0;) {
  			ClassNamePattern pattern;

  			if ((pattern = excludes[i]).isPathAny() && pattern.matches(url)) {
  				dialog.appendDetail(3, Messages.format(305, new Object[] {pattern, url}));
  				return true;
  			}
  		}
  	}

  	return false;
  }

	/**
   * Same decision as {@link #handlePath} for a path below the site root, also matching the processed path.
   * 
   * @return {@code true} if the decision is to stop descending further.
   */
  private boolean handleCombinedPath(String path) {
  	// Same order as handlePath, but only member-any rules count, and they must also match the
  	// processed path.
  	Url url = new Url(path);
  	ContentProcessor processor = new ContentProcessor(url, roots, excludes, includes, mode, ruleGroups);
  	processor.process();

  	if (primaryRules != null) {
  		for (int i = primaryRules.length; i-- > 0;) {
  			ClassNamePattern pattern;

  			if ((pattern = primaryRules[i]).isMemberAny() && pattern.matches(url) && pattern.matchesPath(processor.path)) {
  				dialog.appendDetail(2, Messages.format(308, new Object[] {pattern, url}));
  				return true;
  			}
  		}
  	}

  	if (secondaryRules != null) {
  		boolean ok = false;
  		for (int i = secondaryRules.length; i-- > 0;) {
  			ClassNamePattern pattern;

  			if ((pattern = secondaryRules[i]).isMemberAny() && pattern.matches(url) && pattern.matchesPath(processor.path)) {
  				ok = true;
  				break;
  			}
  		}

  		if (!ok) {
  			dialog.appendDetail(2, Messages.format(307, new Object[] {url}));
  			return true;
  		}
  	}

  	if (excludes != null) {
  		for (int i = excludes.length; i-- > 0;) {
  			ClassNamePattern pattern;

  			if ((pattern = excludes[i]).isMemberAny() && pattern.matches(url) && pattern.matchesPath(processor.path)) {
  				dialog.appendDetail(3, Messages.format(305, new Object[] {pattern, url}));
  				return true;
  			}
  		}
  	}

  	return false;
  }

  /**
   * Check a processed page against the rules.
   * 
   * @return {@code true} if the page is to be skipped.
   */
  private boolean handleCrawler(ContentProcessor processor) {
  	// Same order again, with every rule tested on url, path and class name.
  	if (primaryRules != null) {
  		for (int i = primaryRules.length; i-- > 0;) {
  			ClassNamePattern pattern;

  			if ((pattern = primaryRules[i]).matches(processor.url) && pattern.matchesPath(processor.path)
						&& pattern.matchesClass(processor.file)) {
  				dialog.appendDetail(2, Messages.format(308, new Object[] {pattern, processor.url}));
  				return true;
  			}
  		}
  	}

  	if (secondaryRules != null) {
  		boolean ok = false;
  		for (int i = secondaryRules.length; i-- > 0;) {
  			ClassNamePattern pattern;

  			if ((pattern = secondaryRules[i]).matches(processor.url) && pattern.matchesPath(processor.path)
						&& pattern.matchesClass(processor.file)) {
  				ok = true;
  				break;
  			}
  		}

  		if (!ok) {
  			dialog.appendDetail(2, Messages.format(307, new Object[] {processor.url}));
  			return true;
  		}
  	}

  	if (excludes != null) {
  		for (int i = excludes.length; i-- > 0;) {
  			ClassNamePattern pattern;

  			if ((pattern = excludes[i]).matches(processor.url) && pattern.matchesPath(processor.path)
						&& pattern.matchesClass(processor.file)) {
  				dialog.appendDetail(3, Messages.format(305, new Object[] {pattern, processor.url}));
  				return true;
  			}
  		}
  	}

  	return false;
  }

  /**
   * Decodes %XX escapes, then entities; a '%' with fewer than two chars after it stays as text.
   */
  private static String decodeEscapes(String s) {
    if (s.indexOf('%') != -1) {
  		// Decode again while a decoded '%' may start another escape.
  		for (boolean stacking = true; stacking;) {
  			stacking = false;

  			int i, k, length = s.length();
  			StringBuilder w = new StringBuilder(length);
  			// A non-hex digit continues the scan past the '%' and keeps the escape unchanged.
  			for (i = k = 0; (i = s.indexOf('%', i)) != -1 && i + 3 <= length;) {
  				char c;
  				int d;
  				if ((c = s.charAt(++i)) > '9' || c < '0') {
  					// 'a' - 87 = 10 and 'A' - 55 = 10, so both cases give the same nibble.
  					if (c >= 'a' && c <= 'f')
  						d = c - 87;
  					else if (c >= 'A' && c <= 'F')
  						d = c - 55;
  					else
  						continue;
  				}
  				else
  					d = c - 48;

  				d <<= 4;

  				if ((c = s.charAt(++i)) > '9' || c < '0') {
  					if (c >= 'a' && c <= 'f')
  						d += (c - 87);
  					else if (c >= 'A' && c <= 'F')
  						d += (c - 55);
  					else
  						continue;
  				}
  				else
  					d += (c - 48);

  				// A decoded '%' (37) may form a new escape with the next chars, e.g. "%2541"
  				// becomes "%41", then "A" on the next pass.
  				stacking |= (d == 37);

  				// Encoded line breaks are dropped.
  				if (d != 10 && d != 13) {
  					w.append(s, k, i - 2).append((char) d);
  				}
  				k = ++i;
  			}
  			// k stays 0 when nothing was decoded, so s is kept unchanged.
  			if (k != 0) // Append the rest after the last escape.
  				s = w.append(s.substring(k)).toString();
  		}
  	}

  	return decoder.decodeEntities(s);
  }

  private void mirrorDirectory(boolean isMainDomain, String protocol, String path, File dir) {

  	// The site root is checked by protocol alone; deeper folders by protocol plus path.
  	if ("/".equals(path) ? handlePath(protocol) : handleCombinedPath(protocol + path)) {
  		// Abort recursively mirroring this tree spine.
  		return;
    }

    String[] words;
    int entriesLength;
    String indicator;
    int i;

    // entries2 lines up with words; it holds subfolders to recurse into and stays null for files
    // and skipped folders.
    File entries2[] = new File[entriesLength = (words = dir.list()).length];
  	for (i = entriesLength; i-- > 0;) {
      String word = words[i];
      File myDir;

      if ((myDir = new File(dir, word)).isDirectory()) {
        // On the main domain the search, history and mirror folders are never descended.
        if (!isMainDomain || (!"search".equals(word) && !"history".equals(word) && !"mirror".equals(word))) {
          entries2[i] = myDir;
        }
        continue;
      }

  		try {
        cache.serveFile(myDir, "close");
        HttpRequest request;
        // A cached request gives the URL; otherwise it is built from the path, with
        // "index.MM3.html" standing for its folder.
        Url url = (request = cache.getRequest()) != null ? request.url
            : new Url("index.MM3.html".equals(word) ? decodeEscapes(new StringBuilder(100).append(protocol).append(path).toString()) : decodeEscapes(new StringBuilder(100).append(protocol).append(path).append(word).toString()));

        ContentProcessor processor = new ContentProcessor(url, roots, excludes, includes, mode, ruleGroups);
        processor.process();

        if (!handleCrawler(processor)) {
          processor.resolve();
          processor.checkCache();

          String page = myDir.toString().substring(rootPrefixLength);
          File outputFile = processor.getOutputFile();
          String mirror = outputFile.toString().substring(mirrorPrefixLength);

          // Fast forward without copying anything.
    			if ((flags & 1) > 0) {
    				logChange(url, page, mirror);
    			}
    			else if (processor.cached) {
    				if (myDir.lastModified() > outputFile.lastModified()) {
    					logChange(url, page, mirror);
    					// Only a source newer than its mirror copy is copied.
    					copyFile(settings.pinned && request != null, myDir, outputFile);
    				}
    			}
    			else {
    				logChange(url, page, mirror);

            File req = processor.getOutputFile();
            copyFile(settings.pinned && request != null, myDir, req);
          }
        }
      } catch (Exception error) {
  			// A page that fails is skipped.
  			dialog.logException("Error", error);
  		}
  		// Runs after each file, also when the page failed with an Exception.
  		cache.close();
  	}

  	// Subfolders are handled after all files of this folder.
  	for (i = entriesLength; i-- > 0;) {
  		if (entries2[i] != null) {
  			indicator = new StringBuilder(100).
          append(path).
          append(words[i]).
          append('/').toString();
  			// The main-domain flag only carries on to the "/WebAssistant/" folder directly below
  			// the root.
  			mirrorDirectory(isMainDomain && "/WebAssistant/".equals(indicator), protocol, indicator, entries2[i]);
  		}
  	}
  }

  /**
   * Report a page whose mirror path differs from its source path.
   * 
   * @param page1 Source path of the page file, relative to the start folder.
   * @param page2 Target path of the mirror page, relative to the mirror root.
   */
  private void logChange(Url url, String page1, String page2) {
  	String lowerPage1 = page1.toLowerCase(), lowerPage2 = page2.toLowerCase();
  	if (lowerPage1.equals(lowerPage2))
  		return;

  	// No change when the source is the target folder plus an ignored name.
  	for (int i = wordCount; i-- > 0;) {
  		if (lowerPage1.equals(lowerPage2 + File.separatorChar + ignoredNames[i]))
  			return;
    }

  	// No change when the source only adds "- " before the last part of the target.
  	int j = lowerPage2.lastIndexOf(File.separatorChar);
  	// E.g. target "/x/b.html" and source "/x/- b.html" count as unchanged.
  	if (j != -1 && lowerPage1.equals(lowerPage2.substring(0, j + 1) + "- " + lowerPage2.substring(j + 1)))
  		return;

  	String post = url.getPostText();
  	StringBuilder w = new StringBuilder(600);

  	// Adds a blank line before the entry unless the detail error state is set.
  	if (!dialog.isDetailError()) w.append('\n');

  	w.append(url.toString());

  	if (post != null) w.append("\nPOST: ").append(post);

  	w.append('\n').append(lowerPage1).append('\n').append(lowerPage2).append("\n\n");

  	// Report this change as the mirror replicates it.
  	dialog.appendDetail(1, w.toString()); 
  }

  /**
   * Copy a page into the mirror folder and give it the source's modification time.
   * 
   * @param copyMemory Write the cached response body instead of the source file.
   * @param source Page file from the staging folder.
   * @param target File in the mirror folder.
   */
  private void copyFile(boolean copyMemory, File source, File target) throws IOException {
  	// Report-only mode never writes.
  	if ((flags & 1) > 0) {
      return;
    }

    target.getParentFile().mkdirs();
  	FileOutputStream stream = new FileOutputStream(target);
  	try {

  	if (copyMemory) {
  				cache.writeBody(stream);
  	}

    else {
  		FileInputStream handle = new FileInputStream(source);
  		try {
  		// Copies at most the length the source had when copying started.
  		int size, rest = (int) source.length();
  		byte[] buf = new byte[32000];
  		for (; rest > 0 && (size = handle.read(buf, 0, 32000)) != -1; rest -= size) {
  			stream.write(buf, 0, size);
      }
  		} finally {
  		handle.close();
  		}
  	}

  	stream.flush();
  	} finally {
  	stream.close();
  	}
  	// Matching times make a later check-only run skip this file until the source changes.
  	target.setLastModified(source.lastModified());
  }

  static {
  	for (int i = wordCount; i-- > 0;)
  		ignoredNames[i] = ContentProcessor.ignoredNames[i].toLowerCase();
  }
}

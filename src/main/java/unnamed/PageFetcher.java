/*
 * Reads cached HTTP responses through one shared FileResponseSource and one shared
 * CollapsingTextExtractor, classifying each response by content type or extension and filling item
 * fields with titles, descriptions and text excerpts. Every reading method calls serveFile and
 * then close on the shared client, so calls on one instance must not overlap. refreshTitles and
 * refreshPages run each HTML item through the extractor, then postProcess removes repeated title
 * words and shared text starts and cuts text near 170 characters. fetchContent, fetchSource and
 * saveResults also run ContentProcessor on a URL to get its cache key or cache file.
 */
package unnamed;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * <p><tt>PageFetcher</tt> utilizes a <tt>FileResponseSource</tt> object to load
 * cached HTTP responses and extract their titles and text.</p>
 * 
 *  @see CollapsingTextExtractor
 *  @see FileResponseSource
 */
public final class PageFetcher {
	/**
	 * Reused for every file; each method closes it before the next serveFile.
	 */
	private final FileResponseSource client = new FileResponseSource();
	/**
	 * Reused for every parse; keepStructure is set at the start of each refresh call.
	 */
	private final CollapsingTextExtractor cookies = new CollapsingTextExtractor();

	public final String fetchContent(final KeywordEntry entry, final UrlRule2[] ruleArray) {
		String content;
		Url url;

		// On 200 the entry gets its site, a content class in status and an extension class in
		// sortMode. On 302 it gets sortMode 13 and the Location target in ownerName. Other
		// statuses leave these fields as they were.
		HttpResponse response = client.serveFile(entry.file,"close");
		HttpRequest request = client.getRequest();
		int status = response.statusCode;

		if(200 == status) {
			String extension;
			if(request == null)
				extension = extractExtension(entry.keyword);
			else {
				url = entry.site = request.url;
				extension = url.extension;
			}
			// For "page.html" served as text/html, status becomes 0 and sortMode 1.
			entry.status = classifyContentType(response.contentType, extension);
			entry.sortMode = classifyExtension(extension);
		} else if(302 == status) {
			if(request != null)
				entry.site = request.url;
			entry.sortMode = 13;
			entry.ownerName = response.getValue("Location");
		}

		client.close();
		if(entry.site != null) {
			String contentType, boundary = null;
			// For a multipart/form-data request the boundary parameter goes to ContentProcessor;
			// any other content type passes a null boundary.
			if((contentType = request.getValue("Content-Type")) != null) {
				HeaderField header = new HeaderField(false, contentType);
				if("multipart/form-data".equals(header.value))
					boundary = header.getParameter("boundary");
			}
			ContentProcessor p = new ContentProcessor(entry.site, boundary, ruleArray);
			p.process();
			p.resolve();
			content = p.key;
		} else
			content = entry.keyword;
		return content;
	}

	/**
	 *  <p>Checks that a cached file holds a text type and returns the file
	 *  and query part of its URL, or the given keyword if the file has
	 *  no request.</p>
	 */
	public final String loadCachedContent(File file, final String keyword) {
		try {
			HttpResponse response = client.serveFile(file, "close");
			client.close();
			// Any status other than 200 yields null.
			if(response.statusCode != 200)
				return null;
			String content = keyword, extension;
			HttpRequest request = client.getRequest();
			if(request == null)
				extension = extractExtension(keyword);
			else {
				Url url = request.url;
				extension = url.extension;
				// With a request, the URL's file-and-query part is returned, and a missing one
				// becomes the empty string.
				content = url.getFileAndQuery();
				if(content == null) content = "";
			}
			int type = classifyContentType(response.contentType, extension);
			// Only classes 0 (HTML), 1 (PDF) and 2 (text) pass; "text/plain" with extension "log"
			// classifies as -1 and gives null.
			if(type < 0 || type > 2)
				return null; // image, archive or unknown type
			return content;
		} catch(Exception allCatch) {
			return null;
		}
	}

	// Extension before the query part, or at the end of the name
	private static String extractExtension(String filename) {
		// Examples: "Index.HTM?id=2" gives "htm", "file.tar.gz" gives "gz", and a name with no dot
		// gives null.
		int q=filename.indexOf('?');
		if(q!=-1) {
			int i=filename.lastIndexOf('.',q);
			if(i!=-1)
				return filename.substring(i+1,q).toLowerCase();
		} else {
			int i=filename.lastIndexOf('.');
			if(i!=-1)
				return filename.substring(i+1,filename.length()).toLowerCase();
		}
		return null;
	}
	/**
	 * Maps an extension to a sort code. The tests run in order, so "jpeg" matches the "jp" test,
	 * "shtml" the "htm" test, and "mp3" or "mpeg" the final "mp" prefix; null and unmatched
	 * extensions give 0.
	 */
	private static int classifyExtension(final String extension) {
		if(extension == null) return 0;
		if("png".equals(extension) || "gif".equals(extension) || extension.contains("jp") || "bmp".equals(extension))
			return 2;
		if(extension.contains("htm"))
			return 1;
		if("js".equals(extension) || "css".equals(extension))
			return 11;
		if("pl".equals(extension))
			return 4;
		if("exe".equals(extension) || "bin".equals(extension) || "bat".equals(extension))
			return 3;
		if("zip".equals(extension) || "gz".equals(extension) || "tar".equals(extension))
			return 7;
		if("pdf".equals(extension) || "ps".equals(extension))
			return 9;
		if("java".equals(extension) || "class".equals(extension) || "jar".equals(extension))
			return 8;
		if("wav".equals(extension) || "au".equals(extension) || "snd".equals(extension) || extension.contains("aif"))
			return 10;
		if("mid".equals(extension) || "rmi".equals(extension))
			return 5;
		if("ra".equals(extension) || "ram".equals(extension) || "rm".equals(extension))
			return 12;
		if("qt".equals(extension) || "mov".equals(extension) || "avi".equals(extension) || extension.startsWith("mp"))
			return 6;
		return 0;
	}

	public final void refreshTitles(final UrlEntry[] things, int mode) {
		// Any mode other than 0 keeps structure in the extracted text.
		cookies.keepStructure = mode != 0;
		int i = things.length;
		while(i-- > 0) {
			AbstractFileItem a = things[i];
			if(a.file != null) {
				try {
					HttpResponse response = client.serveFile(a.file, "close");
					// On 200 the item is classified from its stored sourceName. HTML gets body
					// text, title and description, with markup removed from a description
					// containing '<'. Plain text keeps its body only in mode 0. On 302 the
					// Location target is stored, and other statuses change nothing.
					switch(response.statusCode) {
					case 200:
						int type = classifyContentType(response.contentType, a.sourceName);
						a.status = type;
						switch(type) {
							case 0:
								cookies.parse(client.readBody());
								a.suffix = cookies.getText();
								a.name = cookies.title;
								String text;
								if((text = cookies.description) != null && text.indexOf('<') != -1)
									text = cookies.extract(text);
								a.prefix = text;
								break;
							case 2:
								a.suffix = mode == 0 ? client.readBody().toString() : null;
								break;
							default:
								break;
						}
						break;
					case 302:
						a.status = 302;
						a.ownerName = response.getValue("Location");
						break;
					}
				} catch(Exception allCatch) {
					a.file = null;
				} finally {
					client.close();
				}
			}
		}
		// postProcess reads things[0] directly, so the array must hold at least one item.
		postProcess(things);
	}
	/**
	 * Builds an entry for a URL string, finds its cache file by searching pathArray through
	 * ContentProcessor, and reads it the way refreshTitles does, except that text bodies are
	 * always kept and no postProcess runs.
	 */
	public final PlainFileEntry fetchSource(String fileUrl, File[] pathArray, UrlRule2[] ruleArray) {
		PlainFileEntry gen=new PlainFileEntry();
		Url url=new Url(fileUrl);
		gen.site = url;
		ContentProcessor p=new ContentProcessor(url, pathArray, null, ruleArray, 0, null);
		p.process();
		p.resolve();
		p.checkCache();
		File file=p.cacheFile;
		try {
			HttpResponse response = client.serveFile(file,"close");
			gen.file = file;
			gen.status = classifyContentType(response.contentType, p.extension);
			switch(gen.status) {
				case 0:
					cookies.parse(client.readBody());
					gen.suffix = cookies.getText();
					gen.name = cookies.title;
					String text;
					if((text = cookies.description) != null && text.indexOf('<') != -1)
						text = cookies.extract(text);
					gen.prefix = text;
					break;
				case 2:
					gen.suffix = client.readBody().toString();
					break;
				default:
					break;
			}
		} catch(Exception allCatch) {
		} finally {
			client.close();
		}
		return gen;
	}

	private static void postProcess(final AbstractFileItem[] things) {
		removeCommonWords(things);
		// Set prefix to null if it's equal to the title or the previous prefix
		String prev=null,prefix;
		for(AbstractFileItem a : things) {
			if((prefix = a.prefix) != null) {
				// prev keeps the original prefix even when it is dropped, so three items with
				// description "A" keep it only on the first.
				if(prefix.equals(a.name) || prefix.equals(prev))
					a.prefix = null;
				prev = prefix;
			}
			// Remove the start shared with the title from the text
			a.suffix = stripCommonPrefix(a.suffix, a.name);
		}
		// Remove the start shared with the next item's text
		String text;
		// Each suffix loses the start it shares with the next item's suffix, compared before that
		// one is shortened. The last item loses the start it shares with the second-last item's
		// unshortened text. A single item, or a null second-last text, skips this last step.
		AbstractFileItem b,a = things[0];
		b=null;
		for(int k=1,size=things.length; k<size; k++) {
			b = things[k];
			if((prev = a.suffix)!=null)
				a.suffix = stripCommonPrefix(prev, b.suffix);
			a=b;
		}
		if(prev != null && b != null)
			b.suffix = stripCommonPrefix(b.suffix, prev);
		// Now cut text content at certain threshold (170 chars)
		for(AbstractFileItem m : things) {
			if((text = m.suffix) != null && text.length() > 170) {
				int n = text.indexOf(' ', 170);
				if(n != -1 && (200 > n))
					m.suffix = text.substring(0, n);
				else if(n != -1 || (200 <= text.length()))
					m.suffix = text.substring(0, 170);
			}
		}
	}
	
	/**
	 * Removes words shared by all titles from the start and end of each title.
	 *
	 * @param things the items whose titles are shortened
	 */
	private static void removeCommonWords(final AbstractFileItem[] things) {
		// Only done for ten or more items
		int size;
		// Words kept in the dictionary appear in every title that has any words; titles that are
		// null or hold no words are skipped. "Foo - Home" and "Foo - News" leave {Foo}.
		if((size = things.length) < 10)
			return;
		Set dictionary = null;
		// Keep the original titles as group names
		for(AbstractFileItem f : things)
			f.groupName = f.name;
		int k = 0;
		while(k < size) {
			if((dictionary = tokenize(((AbstractFileItem)things[k]).name)) == null)
				k++;
			else break;
		}
		if(dictionary == null) return;
		int c = k + 1;
		while(c < size) {
			Set compare;
			if((compare = tokenize(((AbstractFileItem)things[c]).name)) != null) {
				dictionary.removeIf(w -> {
					if(!compare.contains(w))
						return true; // Remove that element
					return false;
				});
				if(dictionary.isEmpty())
					return;
			}
			c++;
		}
		// Cut the shared words from the start and end of each title
		for(AbstractFileItem f : things) {
			String title = f.name;
			if(title != null) {
				int len=title.length();
				StringBuilder buf=new StringBuilder(len), word=new StringBuilder();
				int c1=0;
				char b;
				// Forward scan: shared leading words are dropped together with the separators
				// before them. The first word that is not shared, followed by a separator, ends
				// the scan and goes into buf with that separator. Digits and punctuation count as
				// separators.
				while(c1<len) {
					if((b = title.charAt(c1))<=' ' || b<='9' && b>='0' || "!?\"'_,.;:=+-*/\\|<>()[]{}~#^\u00b0\u00a7$%&".indexOf(b)!=-1) {
						if(word.length() > 0) {
							if(dictionary.contains(word.toString())) {
								buf=null; word=new StringBuilder();
								c1++;
							} else {
								word.append(b);
								buf = buf == null ? word : buf.append(word);
								word=new StringBuilder();
								break;
							}
						} else {
							if(buf != null)
								buf.append(b);
							c1++;
						}
					} else {
						word.append(b); c1++;
					}
				}
				String r;
				if(word.length() <= 0) {
					c1++;
					if(c1>=len) c1=len-1;
					// Scan the rest backwards for shared words at the end
					r=title.substring(c1);
					if(buf != null)
						r=buf.append(r).toString();
					len = r.length();
					buf = new StringBuilder(len); word = new StringBuilder();
					// Backward scan over the rest: shared trailing words and the separators after
					// them are dropped, and only a digit or one of !?"' starts a new tail. For
					// "News - Foo", the forward scan keeps "News " and stops, this scan drops
					// "Foo", and the title becomes "News".
					while(len-->0) {
						b = r.charAt(len);
						if(b<=' ' || b<='9' && b>='0' || "!?\"'_,.;:=+-*/\\|<>()[]{}~#^\u00b0\u00a7$%&".indexOf(b)!=-1) {
							if(word.length() > 0) {
								if(dictionary.contains(word.toString()))
									buf=null;
								else {
									word.insert(0,b);
									buf = buf == null ? word : buf.insert(0,word);
									word=new StringBuilder();
									break;
								}
								word=new StringBuilder();
							} else {
								if(buf != null)
									buf.insert(0,b);
								else if('9'>=b&&b>='0'||"!?\"'".indexOf(b)!=-1)
									buf=new StringBuilder(len).append(b);
							}
						} else
							word.insert(0,b);
					}
					if(word.length() > 0) {
						if(!dictionary.contains(word.toString())) {
							r=(buf==null?word:buf.insert(0,word)).toString();
						}
					} else if(len > 0)
						r=buf==null?r.substring(0,len):buf.insert(0,r.substring(0,len)).toString();
				} else if(dictionary.contains(word.toString())) {
					continue;
				} else {
					r=(buf == null ? word : buf.append(word)).toString();
				}
				// A result that is empty after trimming becomes a null title.
				f.name = (r=r.trim()).isEmpty() ? null : r;
			}
		}
	}
	/**
	 * Strips the start a shares with b up to the last whitespace in the common part. "Hello world
	 * foo" against "Hello world bar" gives "foo". When one string is a prefix of the other, the
	 * whole common length is cut, so "Hello" against "Hello there" gives null. A null a gives
	 * null, and a null b returns a unchanged.
	 */
	private static String stripCommonPrefix(String a, String b) {
		if(a == null) return null;
		if(b != null) {
			int p=0, len=Math.min(a.length(), b.length());
			// Determine position of last common space
			int k=0;
			while(k<len) {
				if(a.charAt(k) != b.charAt(k))
					break;
				if(a.charAt(k) <= ' ')
					p=k;
				k++;
			}
			if(k==len) p=len;
			if(p>0) {
				a=a.substring(p).trim();
				if(a.isEmpty()) return null;
			}
		}
		return a;
	}

	/**
	 * Splits on whitespace, control characters, digits and the listed punctuation, so "Foo 2 -
	 * Home" gives {Foo, Home}; a null title or one with no words gives null.
	 */
	private static Set tokenize(final String title) {
		if(title == null) return null;
		Set c=new HashSet();
		int m=0, k=0, len=title.length();
		char a;

		while(k<len) {
			if((a=title.charAt(k))<=' ' || a<='9' && a>='0' || "!?\"'_,.;:=+-*/\\|<>()[]{}~#^\u00b0\u00a7$%&".indexOf(a)!=-1) {
				if(m < k)
					c.add(title.substring(m,k));
				m=k+1;
			}
			k++;
		}
		if(m < k)
			c.add(title.substring(m));
		return c.isEmpty() ? null : c;
	}

	/**
	 * <p>Loads the titles, descriptions and text of the entries.</p>
	 */
	public final void refreshPages(final KeywordEntry[] things, int options) {
		// Unlike refreshTitles, the response status is ignored, and the switch uses the status
		// already stored on each item. Exceptions leave that item unchanged.
		cookies.keepStructure = options != 0;
		int i = things.length;
		while(i-- > 0)
			try {
				AbstractFileItem a = things[i];
				client.serveFile(a.file,"close");
				switch(a.status) {
					case 0:
						cookies.parse(client.readBody());
						a.suffix = cookies.getText();
						// Take aside title and pre-text
						a.name = cookies.title;
						String text;
						if((text = cookies.description) != null && text.indexOf('<') != -1)
							text = cookies.extract(text);
						a.prefix = text;
						break;
					case 2:
						a.suffix = options == 0 ? client.readBody().toString() : null;
						break;
					default:
						break;
				}
			} catch(Exception x) {
			} finally {
				client.close();
			}
		postProcess(things);
	}

	public final void saveResults(final PageResult[] matchArray,
			final WebAssistantSettings indexerSettings, final File[] dirs) {
		// For each result with a file: a 302 stores its Location, and any other non-200 status
		// skips the item. HTML results read their body and then serve the site's cache file, found
		// through the settings' directories. A 200 cache response sets file2 and feeds
		// findTargets; otherwise findTargets gets empty text. Parsing and snippet building follow.
		SnippetExtractor ex = new SnippetExtractor(AppConfig.INSTANCE.snippetLength);
		int i = matchArray.length;
		while(i-- > 0) {
			PageResult file = matchArray[i];
			try {
				if(file.file != null) {
					HttpResponse response = client.serveFile(file.file,"close");
					if(response.statusCode != 200) {
						if(response.statusCode == 302) {
							file.status = 302;
							file.ownerName = response.getValue("Location");
						}
						continue;
					}
					file.status = classifyContentType(response.contentType, file.sourceName);
					switch(file.status) {
						case 0:
							EncodedText content = client.readBody();
							// The body is read and the client closed before the same client serves
							// the cache file.
							client.close();
							ContentProcessor p = new ContentProcessor(file.site, indexerSettings.directories, null,
								indexerSettings.ruleListArray, 0, null);
							p.process();
							p.resolve();
							p.checkCache();
							HttpResponse response2;
							try {
								response2 = client.serveFile(p.cacheFile,"close");
							} catch(Exception ignore) {
								response2 = null;
							}
							if(response2 != null && response2.statusCode == 200) {
								file.file2 = p.cacheFile;
								ex.findTargets(client.readBody());
							} else
								ex.findTargets(EncodedText.EMPTY);
							ex.parse(content, file.site, indexerSettings);
							ex.buildSnippet(file, dirs);
							break;
						case 2:
							String text = client.readBody().toString();
							// A space at 185 cuts there, text with no space at 170 or later and at
							// most 200 characters stays whole, and a space at 250 cuts at 170;
							// texts shorter than 171 always stay whole.
							int n = text.indexOf(' ', 170);
							if(n != -1 && n <= 200)
								file.suffix = text.substring(0, n);
							else if(n == -1 && text.length() <= 200)
								file.suffix = text;
							else
								file.suffix = text.substring(0, 170);
							break;
						default:
							break;
					}
				}
			} catch(Exception x) {
			} finally {
				client.close();
			}
		}
	}

	/**
	 * Returns 0 for HTML, 1 for PDF, 2 for plain text, 3 for images, 4 for archives and -1
	 * otherwise. A present content type decides alone: text/plain counts only with extension
	 * "txt", else -1. The extension is used only when the content type is null, and then "jpeg"
	 * gives -1 because only gif, png and jpg are listed.
	 */
	private static int classifyContentType(String contentType, String extension) {
		if(contentType != null) {
			if("text/html".equals(contentType)) {
				return 0;
			} else if("text/plain".equals(contentType)) {
				if("txt".equals(extension)) // Plaintext extension
					return 2;
			} else if("application/pdf".equals(contentType)) {
				return 1;
			} else { // Handles "image/jpeg", "image/bmp"
				if(contentType.startsWith("image/")) {
					return 3;
				} else if("application/zip".equals(contentType)) {
					return 4;
				}
			}
		} else if(extension != null) {
			if(extension.contains("htm"))
				return 0;
			else if("txt".equals(extension))
				return 2;
			else if("pdf".equals(extension))
				return 1;
			else if("gif".equals(extension) || "png".equals(extension) || "jpg".equals(extension))
				return 3;
			else if("zip".equals(extension) || "gz".equals(extension) || "tar".equals(extension))
				return 4;
		}
		return -1;
	}
}

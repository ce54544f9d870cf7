/*
 * Keeps HTTP headers as an ordered list of Header entries in which duplicate names are allowed.
 * Most lookups scan backwards, so the most recently added header with a name wins. Parsed lines
 * have well-known names rewritten to canonical capitalization. Subclasses decide how the list is
 * serialized through writeTo and appendTo.
 */
package unnamed;

import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public abstract class HttpHeaders
{
  /**
   * Header objects in insertion order; names are matched through Header.matchesName.
   */
  protected final ArrayList entries;
  static final SimpleDateFormat dateFormat;
  private static final String[] canonicalNames;
  private static final String[] lowerCaseNames;

  static
  {
    dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
    dateFormat.setLenient(true);
    dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("GMT")); // HTTP dates are in GMT
    // Parallel arrays: the same index holds the same header in both. lowerCaseNames must stay
    // sorted for the binary search in addHeaderLine, so a new name goes at the same sorted
    // position in both arrays.
    canonicalNames = new String[]
    {
      "Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language", "Authorization", "Cache-Control", "Connection", "Content-Disposition", "Content-Encoding", "Content-Length", "Content-Type", "Cookie", "Date", "Expires", "Host", "If-Match", "If-Modified-Since", "If-None-Match", "If-Range", "If-Unmodified-Since", "Keep-Alive", "Last-Modified",
          "Location", "Pragma", "Proxy-Authenticate", "Proxy-Authorization", "Proxy-Connection", "Range", "Referer", "Set-Cookie", "Transfer-Encoding", "User-Agent", "WWW-Authenticate"
    };
    lowerCaseNames = new String[]
    {
      "accept", "accept-charset", "accept-encoding", "accept-language", "authorization", "cache-control", "connection", "content-disposition", "content-encoding", "content-length", "content-type", "cookie", "date", "expires", "host", "if-match", "if-modified-since", "if-none-match", "if-range", "if-unmodified-since", "keep-alive", "last-modified",
          "location", "pragma", "proxy-authenticate", "proxy-authorization", "proxy-connection", "range", "referer", "set-cookie", "transfer-encoding", "user-agent", "www-authenticate"
    };
  }

  protected HttpHeaders()
  {
    this.entries = new ArrayList();
  }

  /**
   * Parses one "Name: value" line and appends it. Malformed lines are dropped without error.
   */
  public final void addHeaderLine(String sourceLine)
  {
    try
    {
      int i;
      // 58 is the character code of ':'. A line with no colon is ignored.
      if ((i = sourceLine.indexOf(58)) == -1)
      {
        return;
      }
      int j;
      // skip whitespace after the colon
      for (j = i + 1; j < sourceLine.length() && sourceLine.charAt(j) <= ' '; ++j)
      {
      }
      // A value that is empty or only whitespace drops the whole line, so "X-A:   " adds nothing.
      if (j == sourceLine.length())
      {
        return;
      }
      // The name is the text before the colon, untrimmed. The value keeps any trailing whitespace.
      String string = sourceLine.substring(0, i);
      int index;
      // A case-insensitive match on a known name swaps in its canonical spelling, for example
      // "content-LENGTH" becomes "Content-Length".
      if ((index = Arrays.binarySearch(lowerCaseNames, string.toLowerCase())) >= 0)
      {
        string = canonicalNames[index];
      }
      this.add(string, sourceLine.substring(j));
      return;
    }
    catch (Exception exception)
    {
      // Any exception, such as the NullPointerException from a null line, simply leaves the
      // headers unchanged.
      return;
    }
  }

  public final void add(String key, Serializable value)
  {
    this.entries.add(new Header(key, value));
  }

  /**
   * Replaces every header with this name by one entry holding the new value; a null value removes
   * them all instead. The last match keeps its position and earlier duplicates are deleted, so
   * [A:1, B:2, A:3] with set("A", 9) becomes [B:2, A:9]. With no match, the header is appended.
   */
  public final void set(String key, Serializable value)
  {
    int i;
    Header header;
    if (value == null)
    {
      this.removeAll(key);
      return;
    }
    for (i = this.entries.size(); i-- > 0; )
    {
      if (!(header = (Header) this.entries.get(i)).matchesName(key))
      {
        continue;
      }
      header.value = value;
      // Removing only at indices below i while counting down keeps the remaining indices valid.
      while (i-- > 0)
      {
        if (((Header) this.entries.get(i)).matchesName(key))
        {
          this.entries.remove(i);
        }
      }
      return;
    }
    this.add(key, value);
  }

  /**
   * Returns the last header with this name, or null if there is none.
   */
  public final Header find(String key)
  {
    int i;
    for (i = this.entries.size(); i-- > 0; )
    {
      Header header;
      if (!(header = (Header) this.entries.get(i)).matchesName(key))
      {
        continue;
      }
      return header;
    }
    return null;
  }

  /**
   * Returns the string form of the last matching value, or null.
   */
  public final String getValue(String key)
  {
    int i;
    for (i = this.entries.size(); i-- > 0; )
    {
      Header header;
      if (!(header = (Header) this.entries.get(i)).matchesName(key))
      {
        continue;
      }
      return header.value.toString();
    }
    return null;
  }

  /**
   * Returns the lower-cased value of the last matching header, or null.
   */
  private String findValue(String key)
  {
    int i;
    for (i = this.entries.size(); i-- > 0; )
    {
      Header header;
      if (!(header = (Header) this.entries.get(i)).matchesName(key))
      {
        continue;
      }
      return header.getLowerCaseValue();
    }
    return null;
  }

  /**
   * The expected text must already be lower case, and an absent header gives false.
   */
  public final boolean hasValue(String key, String expectedValueLowerCase)
  {
    return expectedValueLowerCase.equals(this.findValue(key));
  }

  /**
   * Returns every match in insertion order, as a new list.
   */
  public final Collection<Header> findAll(String key)
  {
    ArrayList arrayList = new ArrayList(this.entries.size());
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext())
    {
      Header header;
      if (!(header = (Header) iterator.next()).matchesName(key))
      {
        continue;
      }
      arrayList.add(header);
    }
    return arrayList;
  }

  /**
   * Scans backwards so removals never shift entries not yet visited. Returns true if at least one
   * entry was removed.
   */
  public final boolean removeAll(String key)
  {
    boolean bl = false;
    int i = this.entries.size();
    while (i-- > 0)
    {
      if (!((Header) this.entries.get(i)).matchesName(key))
      {
        continue;
      }
      this.entries.remove(i);
      bl = true;
    }
    return bl;
  }

  public final void removeCacheHeaders()
  {
    int i = this.entries.size();
    while (i-- > 0)
    {
      Header header = (Header) this.entries.get(i);
      String key = header.name;
      // Names are compared exactly with the canonical spelling here rather than through
      // matchesName.
      if (!"Pragma".equals(key) && !"Cache-Control".equals(key))
      {
        continue;
      }
      String value = header.getLowerCaseValue();
      if ("no-cache".equals(value) || "max-age=0".equals(value))
      {
        continue;
      }
      this.entries.remove(i);
    }
  }

  public final void clear()
  {
    this.entries.clear();
  }

  /**
   * The int is stored as an Integer, which getContentLength returns without parsing.
   */
  public final void addContentLength(int value)
  {
    this.add("Content-Length", value);
  }

  public final void setContentLength(int value)
  {
    this.set("Content-Length", value);
  }

  /**
   * Returns the last usable Content-Length, or -1. A parsed string is cached back as an Integer.
   * An unparsable entry is removed and the search moves to earlier ones, so "10" followed by "abc"
   * yields 10 and deletes "abc".
   */
  public final int getContentLength()
  {
    int i = this.entries.size();
    while (i-- > 0)
    {
      Header header;
      if (!(header = (Header) this.entries.get(i)).matchesName("Content-Length"))
      {
        continue;
      }
      Serializable serializable;
      if ((serializable = header.value) instanceof Integer)
      {
        return (Integer) serializable;
      }
      try
      {
        int length = Integer.parseInt(serializable.toString());
        header.value = length;
        return length;
      }
      catch (Exception exception)
      {
        // drop an unparsable Content-Length header
        this.entries.remove(i);
      }
    }
    return -1;
  }

  public final void addConnection(String value)
  {
    this.add("Connection", value);
  }

  public final void setConnection(String value)
  {
    this.set("Connection", value);
  }

  /**
   * Reduces the last Connection header to "keep-alive" if its value contains that text, otherwise
   * "close". Earlier Connection headers are ignored, and no header at all gives "close".
   */
  public final String getConnection()
  {
    int i = this.entries.size();
    do
    {
      Header header;
      if (i-- <= 0)
      {
        return "close";
      }
      if (!(header = (Header) this.entries.get(i)).matchesName("Connection"))
      {
        continue;
      }
      if (header.getLowerCaseValue().contains("keep-alive"))
      {
        return "keep-alive";
      }
      return "close";
    }
    while (true);
  }

  /**
   * Same test as getConnection, returned as a boolean.
   */
  public final boolean isKeepAlive()
  {
    int i = this.entries.size();
    do
    {
      Header header;
      if (i-- <= 0)
      {
        return false;
      }
      if (!(header = (Header) this.entries.get(i)).matchesName("Connection"))
      {
        continue;
      }
      return header.getLowerCaseValue().contains("keep-alive");
    }
    while (true);
  }

  public abstract void writeTo(OutputStream outputStream);

  public abstract void appendTo(StringBuilder stringBuilder);
}

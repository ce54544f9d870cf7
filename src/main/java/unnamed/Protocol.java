/*
 * Lists URL schemes with a numeric code, a scheme name and a default port, where -1 marks a scheme
 * without one.
 */
package unnamed;

public enum Protocol
{
	HTTP(0, "http", 80), HTTPS(1, "https", 443), FTP(2, "ftp", 21), FILE(3, "file", -1), MAILTO(4, "mailto", -1), TELNET(
			5, "telnet", -1), GOTHER(6, "gother", -1), NEWS(7, "news", -1), NO_PROTOCOL(-1, "", -1);
	public final int code;
	private String name;

	public static Protocol[] getValues()
	{
		return values().clone();
	}

	private Protocol(int code, String name, int defaultPort)
	{
		this.code = code;
		this.name = name;
		this.defaultPort = defaultPort;
	}

	/**
	 * Exact, case-sensitive match on the scheme name; an unknown name returns null and the empty
	 * string returns NO_PROTOCOL.
	 */
	static Protocol forName(String proti)
	{
		for (Protocol protocol : getValues())
			if (protocol.name.equals(proti))
				return protocol;
		return null;
	}

	public final int defaultPort;

	/**
	 * For schemes without a port, only -1 matches.
	 */
	public final boolean isDefaultPort(int port)
	{
		if(port == defaultPort)
			return true;
		else
			return false;
	}

	@Override
	public final String toString()
	{
		return name;
	}
}

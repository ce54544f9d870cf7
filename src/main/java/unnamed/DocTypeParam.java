/*
 * Holds a type-parameter text and renders it inside angle brackets, either plain or as escaped
 * italic HTML.
 */
package unnamed;

import java.util.StringTokenizer;

public final class DocTypeParam implements DocPart
{
	private final String text;
	
	DocTypeParam(final String text)
	{
		this.text = text;
	}

	@Override
	public final void appendPlain(final StringBuilder out)
	{
		out.append('<').append(text).append('>');
	}
	
	@Override
	public final void appendHtml(final StringBuilder out)
	{
		out.append("&lt;<i class='doc'>");
		
		// replace < and >
		final StringTokenizer tk = new StringTokenizer(text, "<>", true);
		
		// The tokenizer also returns the delimiters, so each '<' or '>' inside the text becomes an
		// entity while other runs pass unchanged; e.g. "List<T>" yields "List&lt;T&gt;".
		while (tk.hasMoreElements())
		{
			final String token = tk.nextToken();
			switch (token)
			{
				case "<": out.append("&lt;"); break;
				case ">": out.append("&gt;"); break;
				default: out.append(token); break;
			}
		}
		
		out.append("</i>&gt;\n");
	}
	
	@Override
	public final int getKind()
	{
		return 6;
	}
	
	@Override
	public final String toString()
	{
		return null;
	}
}

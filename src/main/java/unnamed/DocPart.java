/*
 * Contract for document pieces that render themselves as plain text or HTML.
 */
package unnamed;

public abstract interface DocPart
{
	public abstract void appendPlain(StringBuilder text);
	public abstract String toString();
	public abstract void appendHtml(StringBuilder text);
	public abstract int getKind();
}

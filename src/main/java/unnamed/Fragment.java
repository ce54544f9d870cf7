/*
 * Holds one piece of snippet text with an optional link target, title and highlight flag. Equality
 * and hash use only the text, so a set keeps one fragment per text. appendText joins with a space,
 * and appendTitle skips a title equal to the current one.
 */
package unnamed;

final class Fragment {
	String text;
	String href;
	boolean highlighted = false;
	String title;
	
	Fragment() {
		// empty
	}
	
	Fragment(String text) {
		this.text = text;
	}
	
	final void appendText(String s) {
		if(this.text == null)
			text = s;
		else
			text += ' ' + s;
	}
	
	final void appendTitle(String s) {
		if(this.title == null)
			title = s;
		else if(! title.equals(s))
			title += ' ' + s;
	}
	
	@Override
	public final int hashCode() {
		return text == null ? 0 : text.hashCode();
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		Fragment other;
		return obj == null ? false : 
			(getClass() != obj.getClass() ? false : 
				(text == null ? ((other = (Fragment) obj).text == null) :
					text.equals((other = (Fragment) obj).text)
				));
	}
}

package unnamed;

import javax.swing.text.BadLocationException;

// text document filtered and checked by InputSanitizer

public final class ValidatedDocument extends FilterDocument {
	private final InputSanitizer validator = new InputSanitizer();
	
	/**
	 * Each insertion passes through the sanitizer first.
	 */
	protected final StringBuilder filter(final String text) {
		return validator.sanitize(text);
   }
	
	// check final results
	public final boolean isValid() {
		try {
      // Checks the whole text rather than each insert. An unreadable range counts as invalid.
      return validator.isValid(getText(0, getLength()));
		} 
		catch (final BadLocationException e) { 
			return false;
		}
	}

}

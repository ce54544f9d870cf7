/*
 * Text document that keeps only the digits 0 to 9 from inserted text and reads and writes its
 * content as an int.
 */
package unnamed;

public final class DigitDocument extends FilterDocument {
	public DigitDocument() {
		super();
	}
	
	/**
	 * The text goes through the digit filter, so a negative value loses its sign; for example, -5
	 * is stored as 5.
	 */
	public DigitDocument(final int defaultValue) {
		setValue(defaultValue);
	}

	protected final StringBuilder filter(final String text)  {
      int i, len = text.length();
      final StringBuilder newText = new StringBuilder(len);
      char c;
         
      for (i = 0; i < len; i++) {
         c = text.charAt(i);

         if (c > '9' || c < '0')  
        	 continue;
            
         newText.append(c);
      }
         
      return newText;
   }
	
	public final void setValue(final int value) {
		try {
			final int len = getLength();
      
      // Clears the old text first, so the number replaces it rather than extending it. Failures
      // are silently ignored.
      if (len > 0) 
         remove(0, len);

			insertString(0, Integer.toString(value), null);
		} 
		catch (final Exception e) {
		}
	}
	
	public final int getValue(final int defaultValue) {
		try {
			final int len = getLength();

			// An empty document gives 0, not the default. The default is returned only when
			// reading or parsing fails, such as for 9999999999, which exceeds the int range.
			if (len > 0)
				return Integer.parseInt(getText(0, len).trim());
			
			return 0;
		} 
		catch (final Exception e) {
			return defaultValue;
		}
	}
}

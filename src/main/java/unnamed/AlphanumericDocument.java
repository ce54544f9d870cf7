/*
 * Text document filter that keeps only ASCII letters, digits and the characters space,
 * parentheses, brackets, plus, minus, underscore and period from any inserted text.
 */
package unnamed;

public final class AlphanumericDocument extends FilterDocument {
	
	// add others if necessary ...
	protected final StringBuilder filter(final String text) {
      int i, len = text.length();
      final StringBuilder newText = new StringBuilder(len);
      char c;
      
      for (i = 0; i < len; i++) {
         c = text.charAt(i);

         // Anything above 'z' is dropped, which includes every non-ASCII character.
         if (c > 'z') 
        	 continue;

         // Lowercase letters skip these checks; a character below 'a' must be an uppercase letter,
         // a digit or one of the listed marks, so '#' is dropped and '_' is kept.
         if (c < 'a') 
             if (c < 'A' || c > 'Z') 
            	 if (c > '9' || c < '0')  
                 if (" ()[]+-_.".indexOf(c) == -1) 
                		 continue;
            
         newText.append(c);
      }

      return newText;
   }
}

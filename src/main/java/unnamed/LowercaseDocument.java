/*
 * Text document that lowercases inserted text, drops a fixed set of punctuation, symbols and
 * whitespace, and writes the sharp s as ss.
 */
package unnamed;

public final class LowercaseDocument extends FilterDocument {
	/**
	 * Characters removed after lowercasing; any character not listed is kept.
	 */
	private static final String filteredChars = "^\u00b0!\"\u00b2\u00a7\u00b3$%&/()[]{}=?\\\u00b4`@\u8364\u20ac\u00a2\u00a3\u00a5*~#'<>|\u00b5,;: \t\n\r";
         
   protected final StringBuilder filter(final String text) {
   	final String lcText = text.toLowerCase();
   	
   	final int len = lcText.length();
   	final StringBuilder sb = new StringBuilder(len);
      
      for (int i = 0; i < len; i++) {
      	final char c = lcText.charAt(i);
         
         if (filteredChars.indexOf(c) == -1) 
         	if ('\u00df' == c) 
         		sb.append("ss");
         	else 
         		sb.append(c);  
      }
      
      return sb;
   }
}

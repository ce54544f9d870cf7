/*
 * Base for plain text documents that pass every inserted string through a subclass filter before
 * storing it. When the filter returns empty text, nothing is inserted.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public abstract class FilterDocument extends PlainDocument {
   
   public void insertString(final int offset, final String text, final AttributeSet attr) throws BadLocationException {
   	final StringBuilder newText = filter(text);

      if (newText.length() > 0) 
         super.insertString(offset, newText.toString(), attr);
   }    

   /**
    * Must not return null, because insertString reads its length.
    */
   protected abstract StringBuilder filter(final String text);
}

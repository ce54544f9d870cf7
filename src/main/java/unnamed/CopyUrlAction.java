/*
 * Menu action that copies the link URL currently recorded on an HTML pane to the system clipboard
 * as plain text.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

final class CopyUrlAction extends TextAction {
   private HtmlPane pane;

   CopyUrlAction(final HtmlPane pane, String name) {
      super(name);
      this.pane = pane;
   }

   public final void actionPerformed(ActionEvent ev) {
   	// No clipboard owner is passed, so no notice arrives when other content replaces it.
   	Toolkit.getDefaultToolkit()
   				.getSystemClipboard()
   				.setContents(new StringSelection(this.pane.url), null);
   }
}

/*
 * Passes finished list selection changes to the owning page so it can update its list buttons;
 * changes still marked as adjusting are ignored.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListSelectionHandler
   implements
      ListSelectionListener {

   private ProxyBypassPage owner;

   ListSelectionHandler(ProxyBypassPage owner) {
      this.owner = owner;
   }

   @Override
   public final void valueChanged(final ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) {
         owner.updateListButtons();
      }
   }
}

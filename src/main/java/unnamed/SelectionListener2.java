/*
 * Listens to the surf set combo and, only while the owning panel's updatingEntries flag is set,
 * copies the selected set's name into the current entry's label; a null selection changes nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectionListener2 implements ActionListener {
   private MirrorConfigPanel owner;

   SelectionListener2(MirrorConfigPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      if (this.owner.updatingEntries) {
         WebAssistantSettings st;
         if ((st = ConfigPanel.config.sites.getSelectedSet()) != null) {
            ((MirrorSettings) this.owner.currentEntry).label = st.toString();
         }

      }
   }
}

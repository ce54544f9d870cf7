/*
 * Prompts for a set name, adds it to the owner's list model, and selects the index that addItem
 * returns.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class GoToAction extends AbstractAction {
   private AbstractSetEditorDialog owner;

   GoToAction(AbstractSetEditorDialog owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      String name = this.owner.promptText("", 992, 991, 994);
      if (name != null) {
         int index = this.owner.setListModel.addItem(name);
         // Skips reselecting when that index is already selected.
         if (this.owner.setList.getSelectedIndex() != index) {
            this.owner.setList.setSelectedIndex(index);
         }
      }

   }
}

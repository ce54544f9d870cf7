/*
 * Binds one check box to the javaScript flag. onNotification copies source.javaScript into the
 * box, onSelectionChanged writes the box back into the target, and canHandle reports whether the
 * formatter's flag differs from another config's. The box is created with the owner's action
 * listener, so each toggle is reported straight to the owner.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;

final class CheckBoxPanel2 extends AbstractPanelNode implements ConfigReader {

   private final JCheckBox checkBox;
   private MainNode parent;

   CheckBoxPanel2(MainNode parent) {
      super(parent);
      this.parent = parent;
      this.checkBox = SwingHelper.createCheckBox(this.parent.owner.actionListener);
   }

   @Override
   public final void layoutPanel() {
      FormLayout layout = new FormLayout("p", "p, p");
      this.panel.setLayout(layout);
      CellConstraints constraints = new CellConstraints();
      this.panel.add(this.editor, constraints.xy(1, 1));
      this.panel.add(this.checkBox, constraints.xy(1, 2));
   }

   @Override
   protected final void onSelectionChanged(AbstractConfig target) {
      target.javaScript = this.checkBox.isSelected();
   }

   @Override
   protected final void onNotification(AppConfig source) {
      this.checkBox.setSelected(source.javaScript);
   }

   @Override
   public final boolean canHandle(AbstractConfig other) {
      // True when the formatter's flag differs from other's. The result is stored in the inherited
      // italic field and then returned.
      boolean result = this.formatter.javaScript != other.javaScript;
      this.italic = result;
      return result;
   }

   @Override
   public final void refreshContent() {
      this.labels.setEditorPaneResource(this.editor, 623);
      this.labels.setButtonResource(this.checkBox, 622);
   }

   @Override
   public final int getTextId() {
      return 624;
   }

   @Override
   public final int getTooltipId() {
      return 624;
   }

   @Override
   public final String[] getCopyParts() {
      return HelpTopics.javaScriptHelp;
   }
}

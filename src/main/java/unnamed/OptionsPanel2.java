/*
 * Edits autoUpdate with a check box and autoUpdateMode with a pair of radio buttons indented
 * beneath it. The check box reports to this panel, so actionPerformed can enable or disable the
 * radio buttons before the owner refreshes, while the radio buttons report straight to the owner.
 * onNotification loads both values and may force autoUpdate on. onSelectionChanged stores the box
 * state and the index of the selected radio button.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class OptionsPanel2 extends AbstractPanelNode implements ConfigReader, ActionListener {

   private final JCheckBox enableBox;
   private final JRadioButton[] radioButtons;
   private RootNode parent;

   OptionsPanel2(RootNode parent) {
      super(parent);
      this.parent = parent;
      this.enableBox = SwingHelper.createCheckBox(this);
      this.radioButtons = SwingHelper.createRadioButtons(2, this.parent.owner.actionListener);
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.updateRadioState();
      this.parent.owner.refresh();
   }

   @Override
   public final void layoutPanel() {
      CellConstraints constraints = new CellConstraints();
      // The radio buttons sit in their own nested panel in column 2, so the 10dlu first column
      // indents them under the check box.
      JPanel radioPanel = new JPanel(new FormLayout("p", "p, 3dlu,p"));
      radioPanel.setOpaque(false);
      radioPanel.add(this.radioButtons[0], constraints.xy(1, 1));
      radioPanel.add(this.radioButtons[1], constraints.xy(1, 3));
      this.panel.setLayout(new FormLayout("10dlu, p:g", "p, p, 3dlu, p"));
      this.panel.add(this.editor, constraints.xyw(1, 1, 2));
      this.panel.add(this.enableBox, constraints.xyw(1, 2, 2));
      this.panel.add(radioPanel, constraints.xy(2, 4));
   }

   private void updateRadioState() {
      // Both radio buttons follow the check box. Unticking it disables them, but the selected mode
      // is kept, and onSelectionChanged still saves it.
      boolean selected = this.enableBox.isSelected();
      SwingHelper.setEnabledWithFocus(this.radioButtons[0], selected);
      SwingHelper.setEnabledWithFocus(this.radioButtons[1], selected);
   }

   @Override
   protected final void onSelectionChanged(AbstractConfig target) {
      target.autoUpdate = this.enableBox.isSelected();
      target.autoUpdateMode = SwingHelper.selectedIndex(this.radioButtons);
   }

   @Override
   protected final void onNotification(AppConfig source) {
      // with this flag the option is forced on and cannot be changed
      if (LicenseManager.hasFlag(8)) {
         // The assignment changes the source object itself, not only the widget, so the forced
         // value is what the box shows and what onSelectionChanged later reads back.
         source.autoUpdate = true;
         SwingHelper.setEnabledWithFocus(this.enableBox, false);
      }

      this.enableBox.setSelected(source.autoUpdate);
      // autoUpdateMode must be 0 or 1. Any other value throws ArrayIndexOutOfBoundsException.
      this.radioButtons[source.autoUpdateMode].setSelected(true);
      // Runs after the box and the radio button are set, because setSelected fires no action
      // event, so actionPerformed would not have updated the enabled state.
      this.updateRadioState();
   }

   @Override
   public final boolean canHandle(AbstractConfig other) {
      boolean result = this.formatter.autoUpdate != other.autoUpdate || this.formatter.autoUpdateMode != other.autoUpdateMode;
      this.italic = result;
      return result;
   }

   @Override
   public final void refreshContent() {
      this.labels.setEditorPaneResource(this.editor, 584);
      this.labels.setButtonResource(this.enableBox, 585);
      this.labels.setButtonResource(this.radioButtons[0], 583);
      this.labels.setButtonResource(this.radioButtons[1], 582);
   }

   @Override
   public final int getTextId() {
      return 585;
   }

   @Override
   public final int getTooltipId() {
      return 584;
   }

   @Override
   public final String[] getCopyParts() {
      return null;
   }
}

/*
 * Edits searchHit through a labelled combo box and searchSession through a check box placed below
 * it. The IntComboModel is built from ConfigReader.searchLevels and 10, and values cross as ints.
 * onSelectionChanged reads the model's selectedValue, and onNotification asks the model to select
 * source.searchHit. Both controls report to the owner's action listener.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

final class ReportComboPanel extends AbstractPanelNode {

   private final JLabel label = new JLabel();
   private final JComboBox combo;
   private final JCheckBox checkBox;
   private ReportNode parent;

   ReportComboPanel(ReportNode parent) {
      super(parent);
      this.parent = parent;
      this.combo = new JComboBox(new IntComboModel(ConfigReader.searchLevels, 10));
      this.checkBox = SwingHelper.createCheckBox(this.parent.owner.actionListener);
   }

   @Override
   public final void layoutPanel() {
      // The combo gets the owner's listener only here in layoutPanel, while the check box gets it
      // in the constructor.
      this.combo.addActionListener(this.parent.owner.actionListener);
      this.combo.setOpaque(false);
      SwingHelper.bindAccessibleLabel(this.combo, this.label);
      CellConstraints constraints = new CellConstraints();
      FormLayout layout = new FormLayout("p, 4dlu, p, p:g", "p, p, 3dlu, p");
      this.panel.setLayout(layout);
      this.panel.add(this.editor, constraints.xyw(1, 1, 4));
      this.panel.add(this.label, constraints.xy(1, 2));
      this.panel.add(this.combo, constraints.xy(3, 2));
      this.panel.add(this.checkBox, constraints.xyw(1, 4, 4));
   }

   @Override
   protected final void onSelectionChanged(AbstractConfig target) {
      target.searchHit = ((IntComboModel) this.combo.getModel()).selectedValue;
      target.searchSession = this.checkBox.isSelected();
   }

   @Override
   protected final void onNotification(AppConfig source) {
      ((IntComboModel) this.combo.getModel()).selectValue(source.searchHit);
      this.checkBox.setSelected(source.searchSession);
   }

   @Override
   public final boolean canHandle(AbstractConfig other) {
      // True when either the hit value or the session flag differs from the formatter's. The
      // result is also kept in italic.
      boolean result = this.formatter.searchHit != other.searchHit || this.formatter.searchSession != other.searchSession;
      this.italic = result;
      return result;
   }

   @Override
   public final void refreshContent() {
      this.labels.setEditorPaneResource(this.editor, 613);
      this.labels.setLabelResource(this.label, 612);
      // The check box uses the same resource pair, 631 and 630, as the italicBox in FormatPanel.
      this.labels.setButtonResources(this.checkBox, 631, 630);
   }

   @Override
   public final int getTextId() {
      return 615;
   }

   @Override
   public final int getTooltipId() {
      return 614;
   }

   @Override
   public final String[] getCopyParts() {
      // This panel returns no help topics, while ReportNode returns searchHelp.
      return null;
   }
}

/*
 * Edits the fontSize setting through a labelled combo box backed by an IntComboModel, with values
 * crossing as ints. onSelectionChanged reads the model's selectedValue into the target,
 * onNotification asks the model to select source.fontSize, and canHandle compares fontSize against
 * the formatter.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

final class ComboPanel extends AbstractPanelNode implements ConfigReader {

   private final JLabel label = new JLabel();
   private final JComboBox combo;
   private MainNode parent;

   ComboPanel(MainNode parent) {
      super(parent);
      this.parent = parent;
      // The model is built from the fontSizeLevels list and the formatter's fontSize, so it exists
      // before layoutPanel attaches any listener.
      this.combo = new JComboBox(new IntComboModel(ComboPanel.fontSizeLevels, this.formatter.fontSize));
   }

   @Override
   public final void layoutPanel() {
      // The owner's listener is attached here rather than in the constructor, so combo changes
      // reach the owner only once the panel has been laid out.
      this.combo.addActionListener(this.parent.owner.actionListener);
      this.combo.setOpaque(false);
      SwingHelper.bindAccessibleLabel(this.combo, this.label);
      FormLayout layout = new FormLayout("p, 4dlu, p, p:g", "p, p");
      this.panel.setLayout(layout);
      CellConstraints constraints = new CellConstraints();
      this.panel.add(this.editor, constraints.xyw(1, 1, 4));
      this.panel.add(this.label, constraints.xy(1, 2));
      this.panel.add(this.combo, constraints.xy(3, 2));
   }

   @Override
   protected final void onSelectionChanged(AbstractConfig target) {
      target.fontSize = ((IntComboModel) this.combo.getModel()).selectedValue;
   }

   @Override
   protected final void onNotification(AppConfig source) {
      ((IntComboModel) this.combo.getModel()).selectValue(source.fontSize);
   }

   @Override
   public final boolean canHandle(AbstractConfig other) {
      boolean result = this.formatter.fontSize != other.fontSize;
      this.italic = result;
      return result;
   }

   @Override
   public final void refreshContent() {
      this.labels.setEditorPaneResource(this.editor, 620);
      this.labels.setLabelResource(this.label, 619);
   }

   @Override
   public final int getTextId() {
      return 621;
   }

   @Override
   public final int getTooltipId() {
      return 621;
   }

   @Override
   public final String[] getCopyParts() {
      return HelpTopics.fontSizeHelp;
   }
}

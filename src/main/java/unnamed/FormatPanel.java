/*
 * Edits five listing settings: lsDirHtml and lsSession through two check boxes, lsSort and lsView
 * through two combo boxes, and the batch size through a digit-only field. Combo items are IntKey
 * entries whose value is what gets stored, and onNotification maps a stored value back to an index
 * by counting from the end of the options array. The alignment combo reports to this panel rather
 * than to the owner, so actionPerformed can enable or disable the limit row before asking the
 * owner to refresh. The limit row is disabled whenever the selected alignment value is 3.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class FormatPanel extends AbstractPanelNode implements ActionListener {

   private final JCheckBox boldBox;
   private final JCheckBox italicBox;
   // listed from the highest value down, so the index is length - 1 - value
   private IntKey[] sizeOptions = new IntKey[]{new OptionItem(3, 65), new OptionItem(2, 69), new OptionItem(1, 64), new OptionItem(0, 66)};
   private final JLabel sizeLabel;
   private final JComboBox sizeCombo;
   /**
    * Uses the same descending order as sizeOptions, so value 3 sits at index 0 and value 0 at
    * index 3.
    */
   private IntKey[] alignOptions = new IntKey[]{new OptionItem(3, 628), new OptionItem(2, 627), new OptionItem(1, 626), new OptionItem(0, 625)};
   private final JLabel alignLabel;
   private final JComboBox alignCombo;
   private final JLabel limitLabel;
   private final JTextField limitField;
   private MainNode parent;

   FormatPanel(MainNode parent) {
      super(parent);
      this.parent = parent;
      this.boldBox = SwingHelper.createCheckBox(this.parent.owner.actionListener);
      this.italicBox = SwingHelper.createCheckBox(this.parent.owner.actionListener);
      this.sizeLabel = new JLabel();
      this.sizeCombo = new JComboBox(this.sizeOptions);
      this.alignLabel = new JLabel();
      this.alignCombo = new JComboBox(this.alignOptions);
      this.limitLabel = new JLabel();
      // The DigitDocument is built with 50, the same number that is passed to getValue when the
      // batch size is read back in onSelectionChanged.
      this.limitField = SwingHelper.createTextField(new DigitDocument(50), null, 10, this.parent.owner.documentListener);
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // Runs before refresh so the owner sees the limit row already enabled or disabled to match
      // the new alignment.
      this.updateLimitState();
      this.parent.owner.refresh();
   }

   @Override
   public final void layoutPanel() {
      this.sizeCombo.addActionListener(this.parent.owner.actionListener);
      this.sizeCombo.setOpaque(false);
      SwingHelper.bindAccessibleLabel(this.sizeCombo, this.sizeLabel);
      this.alignCombo.addActionListener(this);
      this.alignCombo.setOpaque(false);
      SwingHelper.bindAccessibleLabel(this.alignCombo, this.alignLabel);
      CellConstraints constraints = new CellConstraints();
      FormLayout layout = new FormLayout("p, 2dlu, p, p:g", "p, p, 3dlu, p, 3dlu, p, 3dlu, p, 3dlu, p");
      this.panel.setLayout(layout);
      this.panel.add(this.editor, constraints.xyw(1, 1, 4));
      this.panel.add(this.boldBox, constraints.xyw(1, 2, 4));
      this.panel.add(this.italicBox, constraints.xyw(1, 4, 4));
      this.panel.add(this.sizeLabel, constraints.xy(1, 6, "r,c"));
      this.panel.add(this.sizeCombo, constraints.xy(3, 6));
      this.panel.add(this.alignLabel, constraints.xy(1, 8, "r,c"));
      this.panel.add(this.alignCombo, constraints.xy(3, 8));
      this.panel.add(this.limitLabel, constraints.xy(1, 10, "r,c"));
      this.panel.add(this.limitField, constraints.xy(3, 10));
   }

   private void updateLimitState() {
      // Example: with lsView 3 the combo is at index 0, whose item matches 3, so enabled is false
      // and both the label and the field are disabled. Any other alignment enables them.
      boolean enabled = !((IntKey) this.alignCombo.getSelectedItem()).matchesValue(3);
      SwingHelper.setEnabledWithFocus(this.limitLabel, enabled);
      SwingHelper.setEnabledWithFocus(this.limitField, enabled);
   }

   @Override
   protected final void onSelectionChanged(AbstractConfig target) {
      target.lsDirHtml = this.boldBox.isSelected();
      target.lsSession = this.italicBox.isSelected();
      target.lsSort = ((IntKey) this.sizeCombo.getSelectedItem()).value;
      target.lsView = ((IntKey) this.alignCombo.getSelectedItem()).value;
      // The batch size is written through setBatchSize rather than by direct assignment, while
      // canHandle reads batchSize directly.
      target.setBatchSize(((DigitDocument) this.limitField.getDocument()).getValue(50));
   }

   @Override
   protected final void onNotification(AppConfig source) {
      this.boldBox.setSelected(source.lsDirHtml);
      this.italicBox.setSelected(source.lsSession);
      // Example with four options: lsSort 0 gives index 4 - 1 - 0 = 3, the last item,
      // OptionItem(0, 66). lsSort 3 gives index 0.
      this.sizeCombo.setSelectedIndex(this.sizeOptions.length - 1 - source.lsSort);
      this.alignCombo.setSelectedIndex(this.alignOptions.length - 1 - source.lsView);
      ((DigitDocument) this.limitField.getDocument()).setValue(source.batchSize);
      // Called explicitly after the index change, so the limit row matches the loaded alignment
      // even when no action event reaches this panel.
      this.updateLimitState();
   }

   @Override
   public final boolean canHandle(AbstractConfig other) {
      boolean result = this.formatter.lsDirHtml != other.lsDirHtml || this.formatter.lsSort != other.lsSort || this.formatter.lsSession != other.lsSession
            || this.formatter.lsView != other.lsView || this.formatter.batchSize != other.batchSize;
      this.italic = result;
      return result;
   }

   @Override
   public final void refreshContent() {
      // The description embeds a documentation URL and the formatter's lsComandDir, so it is
      // formatted again on each refreshContent call.
      this.labels.setEditorPaneText(this.editor, Messages.format(635, new Object[]{this.formatter.documentationUrl(HelpTopics.navigationHelp, HelpTopics.directoryHelp), this.formatter.lsComandDir}), null);
      this.labels.setButtonResources(this.boldBox, 647, 646);
      this.labels.setButtonResources(this.italicBox, 631, 630);
      this.labels.setLabelResource(this.sizeLabel, 632);
      this.labels.setLabelResource(this.alignLabel, 629);
      this.labels.setLabelResource(this.limitLabel, 634, 633);
      this.labels.setFieldResource(this.limitField, -1, 634);
   }

   @Override
   public final int getTextId() {
      return 637;
   }

   @Override
   public final int getTooltipId() {
      return 636;
   }

   @Override
   public final String[] getCopyParts() {
      return HelpTopics.navigationDirectoryHelp;
   }
}

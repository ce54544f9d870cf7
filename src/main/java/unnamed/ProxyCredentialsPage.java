/*
 * Settings page with two radio choices; choosing the second enables a grid of two combo boxes
 * drawn from MainWindow2.timeOptions, each with a checkbox. The values map to autoProxy,
 * sizeLimit, sizeBase, logEnabled and verbose. Any radio or combo action reruns updateEnabled, and
 * every action refreshes the owning panel. hasChanges compares those five fields with the panel's
 * current settings and records the result in italic.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

final class ProxyCredentialsPage extends SettingsPage implements Archivable,
   ActionListener {

   private final LabeledSection optionsPanel;

   /**
    * Index 1 being selected is what is saved as autoProxy true.
    */
   private final JRadioButton[] radioButtons;

   /**
    * Built in layoutPanel rather than the constructor, so it is null until then. createPanel runs
    * layoutPanel before loadSettings and refreshContent, and those two use it.
    */
   private LabeledSection dateGridPanel;

   private final JLabel startLabel;

   private final JLabel startHint;

   private final JLabel endLabel;

   private final JLabel endHint;

   private final DateComboBox startDateCombo;

   private final DateComboBox endDateCombo;

   private final JCheckBox startCheckBox;

   private final JCheckBox endCheckBox;

   private ProxyNodePage owner;

   ProxyCredentialsPage(ProxyNodePage owner) {
      super(owner);
      optionsPanel = new LabeledSection(new FormLayout(
         "10dlu, p:g", "p, 10dlu, p"));
      // Both radios get this page; actionPerformed identifies them by event source.
      radioButtons = SwingHelper.createRadioButtons(2, this);
      startLabel = new JLabel();
      startHint = new JLabel(ImageResources.getIcon(16));
      endLabel = new JLabel();
      endHint = new JLabel(ImageResources.getIcon(31));
      // Each combo's model starts at index 0 of MainWindow2.timeOptions.
      startDateCombo = new DateComboBox(new ComboSelectionModel(0,
         MainWindow2.timeOptions), 1037);
      endDateCombo = new DateComboBox(new ComboSelectionModel(0,
         MainWindow2.timeOptions), 1035);
      startCheckBox = SwingHelper.createCheckBox(this);
      endCheckBox = SwingHelper.createCheckBox(this);
      this.owner = owner;
   }

   @Override
   public final void layoutPanel() {
      for (int i = radioButtons.length; i-- > 0;) {
         radioButtons[i].setVerticalTextPosition(SwingConstants.TOP);
      }

      // Shows every time option without a scrollbar.
      startDateCombo.setMaximumRowCount(MainWindow2.timeOptions.length);
      // Combo changes reach actionPerformed, so checkbox enablement follows the selection.
      startDateCombo.addActionListener(this);
      startDateCombo.setOpaque(false);

      endDateCombo.setMaximumRowCount(MainWindow2.timeOptions.length);
      endDateCombo.addActionListener(this);
      endDateCombo.setOpaque(false);

      final CellConstraints cc = new CellConstraints();

      // Columns are label, hint icon, combo and checkbox; the row group keeps both lines the same
      // height.
      final FormLayout dateGridLayout = new FormLayout(
         "p, 3dlu, min, 1dlu, p, 3dlu, p", "p, 3dlu, p");
      dateGridLayout.setRowGroups(new int[][]{{1, 3}});
      dateGridPanel = new LabeledSection(dateGridLayout);
      dateGridPanel.add(startLabel, cc.xy(1, 1));
      dateGridPanel.add(startHint, cc.xy(3, 1));
      dateGridPanel.add(startDateCombo, cc.xy(5, 1));
      dateGridPanel.add(startCheckBox, cc.xy(7, 1));
      dateGridPanel.add(endLabel, cc.xy(1, 3));
      dateGridPanel.add(endHint, cc.xy(3, 3));
      dateGridPanel.add(endDateCombo, cc.xy(5, 3));
      dateGridPanel.add(endCheckBox, cc.xy(7, 3));

      JPanel panel = new JPanel(new FormLayout("p", "p, 3dlu, p"));
      panel.setOpaque(false);
      panel.add(radioButtons[0], cc.xy(1, 1));
      panel.add(radioButtons[1], cc.xy(1, 3));
      optionsPanel.add(panel, cc.xyw(1, 1, 2));
      // Column 2 puts the date grid under the radios, indented by the 10dlu first column.
      optionsPanel.add(dateGridPanel, cc.xy(2, 3));

      this.panel.setLayout(new FormLayout("p:g", "p, p"));
      this.panel.add(editor, cc.xy(1, 1));
      this.panel.add(optionsPanel, cc.xy(1, 2));
   }

   @Override
   public final void actionPerformed(ActionEvent e) {

      final Object source = e.getSource();

      // Checkbox clicks skip updateEnabled but still refresh the owner below.
      if (radioButtons[0] == source || radioButtons[1] == source
         || startDateCombo == source || endDateCombo == source) {
         updateEnabled();
      }

      owner.owner.refresh();
   }

   /**
    * The whole grid follows the second radio. Each checkbox also needs its combo value to be
    * neither 0 nor 290304000000, so with the first radio selected everything is disabled.
    */
   private void updateEnabled() {
      final boolean enabled = radioButtons[1].isSelected();
      SwingHelper.setEnabledWithFocus(startLabel, enabled);
      SwingHelper.setEnabledWithFocus(startDateCombo, enabled);
      SwingHelper.setEnabledWithFocus(endLabel, enabled);
      SwingHelper.setEnabledWithFocus(endDateCombo, enabled);
      SwingHelper.setEnabledWithFocus(startHint, enabled);
      SwingHelper.setEnabledWithFocus(endHint, enabled);
      SwingHelper.setEnabledWithFocus(dateGridPanel, enabled);

      // The selected item is read as an IdKey, whose value is what gets saved.
      long value = ((IdKey)startDateCombo.getSelectedItem()).value;
      SwingHelper.setEnabledWithFocus(startCheckBox,
         (enabled && value != 0L && value != 290304000000L));

      value = ((IdKey)endDateCombo.getSelectedItem()).value;
      SwingHelper.setEnabledWithFocus(endCheckBox,
         (enabled && value != 0L && value != 290304000000L));
   }

   @Override
   protected final void saveSettings(final WebAssistantSettings dst) {
      // The start combo is saved into sizeLimit and the end combo into sizeBase.
      dst.autoProxy = radioButtons[1].isSelected();
      dst.sizeLimit = ((IdKey)startDateCombo.getSelectedItem()).value;
      dst.sizeBase = ((IdKey)endDateCombo.getSelectedItem()).value;
      dst.logEnabled = startCheckBox.isSelected();
      dst.verbose = endCheckBox.isSelected();
   }

   @Override
   protected final void loadSettings(final WebAssistantSettings src) {
      radioButtons[src.autoProxy ? 1 : 0].setSelected(true);

      // Selects the index the combo model reports for an IdKey built from the stored value.
      startDateCombo.setSelectedIndex(
         ((ComboSelectionModel)startDateCombo.getModel()).indexOf(new IdKey(
            src.sizeLimit, 0)));

      endDateCombo.setSelectedIndex(
         ((ComboSelectionModel)endDateCombo.getModel()).indexOf(new IdKey(
            src.sizeBase, 0)));

      startCheckBox.setSelected(src.logEnabled);
      endCheckBox.setSelected(src.verbose);
      // Runs last so enablement reflects the loaded radio and combo values.
      updateEnabled();
   }

   @Override
   public final boolean hasChanges(final WebAssistantSettings ptr) {
      final WebAssistantSettings dst = ((SurfSetPanel)owner.owner).currentSurfSet;
      // Any one of the five fields differing marks the page changed.
      final boolean dirty = dst.autoProxy != ptr.autoProxy
         || dst.sizeLimit != ptr.sizeLimit || dst.sizeBase != ptr.sizeBase
         || dst.logEnabled != ptr.logEnabled || dst.verbose != ptr.verbose;
      this.italic = dirty;
      return dirty;
   }

   @Override
   public final void refreshContent() {
      labels.setEditorPaneResource(editor, 962);

      optionsPanel.setTitle(963, 963);

      labels.setButtonResources(radioButtons[0], 961, 960);
      labels.setButtonResources(radioButtons[1], 959, 958);

      dateGridPanel.setTitle(957, 957);

      labels.setLabelResource(startLabel, 956);
      labels.setLabelResource(endLabel, 955);
      labels.setComboBoxResource(startDateCombo, 956, -1);
      labels.setComboBoxResource(endDateCombo, 955, -1);

      labels.setButtonResource(startCheckBox, 954);
      labels.setButtonResource(endCheckBox, 954);
   }

   @Override
   public final int getTextId() {
      return 963;
   }

   @Override
   public final int getTooltipId() {
      return 963;
   }

   @Override
   public final String[] getCopyParts() {
      return ColumnNames.surfModeHelp;
   }
}

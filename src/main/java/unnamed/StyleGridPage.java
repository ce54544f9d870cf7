/*
 * Settings page for four independent style rows, each with an enable checkbox, a two-entry combo
 * box and a text field between style=" and " labels. layoutPanel builds every row component and
 * lays out the rows. It must run before updateEnabled, loadSettings, saveSettings or
 * refreshContent touch the arrays, which hold nulls until then. Row x maps to index x of the
 * settings arrays enabledFlags, modes and values, and saveSettings then asks the settings to
 * update their filtered values. Checkbox and combo changes reach actionPerformed, which re-runs
 * updateEnabled and refreshes the owner.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class StyleGridPage extends SettingsPage implements ActionListener
{
  /**
   * All five arrays are indexed by row, 0 to 3, and are filled in layoutPanel.
   */
  private final JCheckBox[] enableBoxes = new JCheckBox[4];
  private final JComboBox[] choiceBoxes = new JComboBox[4];
  private final JTextField[] valueFields = new JTextField[4];
  private final JLabel[] prefixLabels = new JLabel[4];
  private final JLabel[] suffixLabels = new JLabel[4];
  private StyleOptionsPage parent;

  StyleGridPage(StyleOptionsPage s)
  {
    super(s);
    parent = s;
  }

  @Override
  public final void actionPerformed(final ActionEvent evt)
  {
    updateEnabled();
    parent.owner.refresh();
  }

  @Override
  public final void layoutPanel()
  {
    // Each combo lists entries 0 and 1 and starts at selection 0; per row, only the third value of
    // the first entry differs.
    choiceBoxes[3] = new ToolTipComboBox(
        new ComboSelectionModel(0, new IntTriple[]{
            new IntTriple(0, 899, 895),
            new IntTriple(1, 898, 897)})
    );
    choiceBoxes[2] = new ToolTipComboBox(
        new ComboSelectionModel(0, new IntTriple[]{
            new IntTriple(0, 899, 893),
            new IntTriple(1, 898, 897)})
    );
    choiceBoxes[1] = new ToolTipComboBox(
        new ComboSelectionModel(0, new IntTriple[]{
            new IntTriple(0, 899, 891),
            new IntTriple(1, 898, 897)})
    );
    choiceBoxes[0] = new ToolTipComboBox(
        new ComboSelectionModel(0, new IntTriple[]{
            new IntTriple(0, 899, 889),
            new IntTriple(1, 898, 897)})
    );

    // Counts x from 3 down to 0; the post-decrement test runs the body exactly four times.
    for (int x = 4; x --> 0;) {
      enableBoxes[x] = new JCheckBox();
      enableBoxes[x].addActionListener(this);
      enableBoxes[x].setOpaque(false);
      choiceBoxes[x].addActionListener(this);
      choiceBoxes[x].setOpaque(false);
      valueFields[x] = SwingHelper.createTextField(parent.owner.documentListener);
      prefixLabels[x] = new JLabel("style=\"");
      suffixLabels[x] = new JLabel("\"");
    }

    final CellConstraints cc = new CellConstraints();
    // gap, choice, gap, prefix, value, suffix

    final JPanel styles = new JPanel(new FormLayout(
        "10dlu, p, 5dlu, p, p:g, p",
        "p, 5dlu, p, 10dlu,p, 5dlu, p, 10dlu,p, 5dlu, p, 10dlu,p, 5dlu, p"));
    styles.setOpaque(false);

    for (int x = 0; x < 4; ++x) {
      // Each row takes four layout rows: x=0 puts the checkbox on row 1 and its controls on row 3,
      // and x=3 uses rows 13 and 15, the last of the fifteen row specs.
      final int lineNum = (x << 2) + 1;
      // The checkbox starts in the 10dlu column, so the combo in column 2 appears indented beneath
      // it.
      styles.add(enableBoxes[x], cc.xyw(1, lineNum, 6));
      styles.add(choiceBoxes[x], cc.xy(2, lineNum + 2));
      styles.add(prefixLabels[x], cc.xy(4, lineNum + 2));
      styles.add(valueFields[x], cc.xy(5, lineNum + 2));
      styles.add(suffixLabels[x], cc.xy(6, lineNum + 2));
    }

    panel.setLayout(new FormLayout("p:g", "p, p"));
    panel.add(super.editor, cc.xy(1, 1));
    panel.add(styles, cc.xy(1, 2));
  }

  private void updateEnabled()
  {
    for (int x = 4; x --> 0;) {
      final boolean isMarkingUp = enableBoxes[x].isSelected();
      SwingHelper.setEnabledWithFocus(choiceBoxes[x], isMarkingUp);
      // A row's prefix, field and suffix are active only when its checkbox is ticked and its combo
      // is past entry 0.
      SwingHelper.setEnabledWithFocus(prefixLabels[x], isMarkingUp &&
          choiceBoxes[x].getSelectedIndex() != 0);
      SwingHelper.setEnabledWithFocus(suffixLabels[x], isMarkingUp &&
          choiceBoxes[x].getSelectedIndex() != 0);
      SwingHelper.setEnabledWithFocus(valueFields[x], isMarkingUp &&
          choiceBoxes[x].getSelectedIndex() != 0);
    }
  }

  @Override
  protected final void saveSettings(final WebAssistantSettings s)
  {
    for (int x = 4; x --> 0;) {
      s.enabledFlags[x] = enableBoxes[x].isSelected();
      s.modes[x] = choiceBoxes[x].getSelectedIndex();
      // The settings arrays need at least four slots, one per row.
      s.values[x] = SwingHelper.getFieldText(valueFields[x]);
    }

    s.updateFilteredValues();
  }

  @Override
  protected final void loadSettings(final WebAssistantSettings s)
  {
    for (int x = 4; x --> 0;) {
      enableBoxes[x].setSelected(s.enabledFlags[x]);
      choiceBoxes[x].setSelectedIndex(s.modes[x]);
      valueFields[x].setText(s.values[x]);
    }

    updateEnabled();
  }

  @Override
  public final boolean hasChanges(final WebAssistantSettings config)
  {
    final WebAssistantSettings surfSet = ((SurfSetPanel) parent.owner).currentSurfSet;
    // Reset first, so an earlier true result cannot remain when all rows now match.
    italic = false;

    for (int x = 4; x --> 0;) {
      italic = surfSet.enabledFlags[x] != config.enabledFlags[x] ||
          surfSet.modes[x] != config.modes[x] ||
          ArrayEquality.differs(surfSet.values[x], config.values[x]);

      // Stops at the first differing row, leaving the flag true.
      if (italic) {
        break;
      }
    }

    return italic;
  }

  @Override
  public final void refreshContent()
  {
    labels.setEditorPaneResource(super.editor, 900);
    labels.setButtonResource(enableBoxes[3], 896);
    labels.setButtonResource(enableBoxes[2], 894);
    labels.setButtonResource(enableBoxes[1], 892);
    labels.setButtonResource(enableBoxes[0], 890);
    labels.setFieldText(valueFields[3], "style");
    labels.setFieldText(valueFields[2], "style");
    labels.setFieldText(valueFields[1], "style");
    labels.setFieldText(valueFields[0], "style");
  }

  @Override
  public final int getTextId()
  {
    return 902;
  }

  @Override
  public final int getTooltipId()
  {
    return 901;
  }

  @Override
  public final String toString()
  {
    return Messages.getString(903);
  }

  @Override
  public final String[] getCopyParts()
  {
    return HelpTopics.markerSourceHelp;
  }
}

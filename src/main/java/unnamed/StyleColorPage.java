/*
 * Settings page with two checkboxes, stored as directEnabled and proxyEnabled, two radio buttons
 * choosing a style mode and a text field holding a style value between style=" and " labels.
 * loadSettings fills the controls from a WebAssistantSettings, and saveSettings writes them back
 * and then has the settings recompute their proxy use and visited style. hasChanges compares the
 * owner's current set with another. actionPerformed re-runs updateEnabled and refreshes the owner.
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
import javax.swing.JTextField;

final class StyleColorPage extends SettingsPage implements ActionListener
{
  private final LabeledSection outerPanel =
      new LabeledSection(new FormLayout("p", "p, 3dlu, p"));
  private final JCheckBox enableCheckBox = SwingHelper.createCheckBox(this);
  private final JCheckBox secondCheckBox = SwingHelper.createCheckBox(this);
  private final LabeledSection optionsPanel =
      new LabeledSection(new FormLayout("p, 3dlu, p:g", "p"));
  private final JRadioButton[] styleRadios =
      SwingHelper.createRadioButtons(2, this);
  private final JTextField valueField;
  private final JLabel exampleLabel;
  private final JLabel prefixLabel;
  private final JLabel suffixLabel;
  private StyleOptionsPage parent;

  StyleColorPage(StyleOptionsPage s)
  {
    super(s);
    parent = s;
    valueField = SwingHelper.createTextField(parent.owner.documentListener);
    exampleLabel = new JLabel("style=\"color:#1fb53b;cursor:crosshair;\"");
    prefixLabel = new JLabel("style=\"");
    suffixLabel = new JLabel("\"");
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
    final JPanel radioPanel;
    final JPanel colorPanel;
    final CellConstraints cc = new CellConstraints();
    outerPanel.add(enableCheckBox, cc.xy(1, 1));
    // The second checkbox sits on row 3, after the 3dlu gap row.
    outerPanel.add(secondCheckBox, cc.xy(1, 3));
    radioPanel = new JPanel(new FormLayout("p", "p, 3dlu, p"));
    radioPanel.setOpaque(false);
    radioPanel.add(styleRadios[0], cc.xy(1, 1));
    radioPanel.add(styleRadios[1], cc.xy(1, 3));
    colorPanel =
        new JPanel(new FormLayout("min, 3dlu, p:g, 3dlu, min", "p, 3dlu, p"));
    colorPanel.setOpaque(false);
    colorPanel.add(exampleLabel, cc.xyw(1, 1, 5));
    colorPanel.add(prefixLabel, cc.xy(1, 3));
    colorPanel.add(valueField, cc.xy(3, 3));
    colorPanel.add(suffixLabel, cc.xy(5, 3));
    optionsPanel.add(radioPanel, cc.xy(1, 1));
    optionsPanel.add(colorPanel, cc.xy(3, 1));
    panel.setLayout(new FormLayout("p:g", "p, p, 10dlu, p"));
    panel.add(super.editor, cc.xy(1, 1));
    panel.add(outerPanel, cc.xy(1, 2));
    panel.add(optionsPanel, cc.xy(1, 4));
  }

  private void updateEnabled()
  {
    // The options count as enabled when either checkbox is ticked, so clearing only one of them
    // keeps them active.
    final boolean enabled =
        enableCheckBox.isSelected() || secondCheckBox.isSelected();
    SwingHelper.setEnabledWithFocus(optionsPanel, enabled);
    SwingHelper.setEnabledWithFocus(styleRadios[0], enabled);
    SwingHelper.setEnabledWithFocus(exampleLabel, enabled);
    SwingHelper.setEnabledWithFocus(styleRadios[1], enabled);
    // The field and its quote labels also need the second radio; with the first radio chosen they
    // stay disabled.
    SwingHelper.setEnabledWithFocus(valueField,
        enabled && styleRadios[1].isSelected());
    SwingHelper.setEnabledWithFocus(prefixLabel,
        enabled && styleRadios[1].isSelected());
    SwingHelper.setEnabledWithFocus(suffixLabel,
        enabled && styleRadios[1].isSelected());
  }

  @Override
  protected final void saveSettings(final WebAssistantSettings s)
  {
    s.directEnabled = enableCheckBox.isSelected();
    s.proxyEnabled = secondCheckBox.isSelected();
    // Radio index 0 or 1; loadSettings indexes the two-element radio array with it, so no other
    // value can be loaded back.
    s.colorStyleIndex = SwingHelper.selectedIndex(styleRadios);
    s.selectedStyle = SwingHelper.getFieldText(valueField);
    // Both derived updates run only after all four fields are written, so they see the new values.
    s.updateUsesProxy();
    s.updateVisitedStyle();
  }

  @Override
  protected final void loadSettings(final WebAssistantSettings s)
  {
    enableCheckBox.setSelected(s.directEnabled);
    secondCheckBox.setSelected(s.proxyEnabled);
    styleRadios[s.colorStyleIndex].setSelected(true);
    valueField.setText(s.selectedStyle);
    updateEnabled();
  }

  @Override
  public final boolean hasChanges(final WebAssistantSettings config)
  {
    final WebAssistantSettings surfSet = ((SurfSetPanel) parent.owner).currentSurfSet;

    // The page counts as changed when any of the four fields differs; the result is also kept in
    // the inherited italic flag.
    return italic = (surfSet.directEnabled != config.directEnabled
        || surfSet.proxyEnabled != config.proxyEnabled
        || surfSet.colorStyleIndex != config.colorStyleIndex
        || ArrayEquality.differs(surfSet.selectedStyle, config.selectedStyle));
  }

  @Override
  public final void refreshContent()
  {
    labels.setEditorPaneResource(super.editor, 926);
    outerPanel.setTitle(925, 924);
    // These checkboxes each get a single resource id, not the id pair used for the radios.
    labels.setButtonResource(enableCheckBox, 923);
    labels.setButtonResource(secondCheckBox, 922);
    optionsPanel.setTitle(921, 920);
    labels.setButtonResources(styleRadios[0], 919, 918);
    labels.setButtonResources(styleRadios[1], 917, 916);
    labels.setFieldText(valueField, "style");
  }

  @Override
  public final int getTextId()
  {
    return 928;
  }

  @Override
  public final int getTooltipId()
  {
    return 927;
  }

  @Override
  public final String toString()
  {
    return Messages.getString(929);
  }

  @Override
  public final String[] getCopyParts()
  {
    return HelpTopics.markerLocalLinkHelp;
  }
}

/*
 * Settings page for one highlight option: a checkbox turns it on, two radio buttons pick the mode,
 * and a text field holds a style value shown between style=" and " labels. loadSettings copies a
 * WebAssistantSettings into the controls, saveSettings copies them back and has the settings
 * rebuild their HTML header, and hasChanges compares the owner's current set with another.
 * actionPerformed re-runs updateEnabled and refreshes the owner.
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

final class StyleBackgroundPage extends SettingsPage implements ActionListener
{
  private final LabeledSection outerPanel =
      new LabeledSection(new FormLayout("p", "p"));
  private final JCheckBox enableCheckBox = SwingHelper.createCheckBox(this);
  private final LabeledSection optionsPanel =
      new LabeledSection(new FormLayout("p, 3dlu, p:g", "p"));
  private final JRadioButton[] styleRadios =
      SwingHelper.createRadioButtons(2, this);
  private final JTextField valueField;
  private final JLabel exampleLabel;
  private final JLabel prefixLabel;
  private final JLabel suffixLabel;
  /**
   * The enclosing options page; its owner supplies the text field's document listener, the refresh
   * call and the current settings set.
   */
  private StyleOptionsPage parent;

  StyleBackgroundPage(StyleOptionsPage s)
  {
    super(s);
    parent = s;
    valueField = SwingHelper.createTextField(parent.owner.documentListener);
    exampleLabel = new JLabel("style=\"background-color:#9ce;\"");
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
    radioPanel = new JPanel(new FormLayout("p", "p, 3dlu, p"));
    radioPanel.setOpaque(false);
    radioPanel.add(styleRadios[0], cc.xy(1, 1));
    radioPanel.add(styleRadios[1], cc.xy(1, 3));
    colorPanel =
        new JPanel(new FormLayout("min, 3dlu, p:g, 3dlu, min", "p, 3dlu, p"));
    colorPanel.setOpaque(false);
    // The example spans all five columns, and below it prefix, field and suffix sit in columns 1,
    // 3 and 5, so the field reads inside the quotes.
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

  /**
   * All options depend on the checkbox, and the field and its quote labels also need the second
   * radio, so with the first radio chosen they stay disabled even when the checkbox is ticked.
   */
  private void updateEnabled()
  {
    final boolean enabled = enableCheckBox.isSelected();
    SwingHelper.setEnabledWithFocus(optionsPanel, enabled);
    SwingHelper.setEnabledWithFocus(styleRadios[0], enabled);
    SwingHelper.setEnabledWithFocus(exampleLabel, enabled);
    SwingHelper.setEnabledWithFocus(styleRadios[1], enabled);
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
    s.highlight = enableCheckBox.isSelected();
    // Stores the radio position, 0 or 1, which loadSettings uses directly as an array index.
    s.highlightMode = SwingHelper.selectedIndex(styleRadios);
    s.highlightStyle = SwingHelper.getFieldText(valueField);
    // Called after the three fields are written, so the header is rebuilt from the new values.
    s.updateHtmlHeader();
  }

  @Override
  protected final void loadSettings(final WebAssistantSettings s)
  {
    enableCheckBox.setSelected(s.highlight);
    // highlightMode must be 0 or 1 here; any other value falls outside the two-element radio
    // array.
    styleRadios[s.highlightMode].setSelected(true);
    valueField.setText(s.highlightStyle);
    updateEnabled();
  }

  @Override
  public final boolean hasChanges(final WebAssistantSettings config)
  {
    final WebAssistantSettings surfSet = ((SurfSetPanel) parent.owner).currentSurfSet;

    // Compares the owner's current set with config field by field, and keeps the result in the
    // inherited italic flag as well as returning it.
    return italic = (surfSet.highlight != config.highlight
        || surfSet.highlightMode != config.highlightMode
        || ArrayEquality.differs(surfSet.highlightStyle, config.highlightStyle));
  }

  @Override
  public final void refreshContent()
  {
    labels.setEditorPaneResource(super.editor, 912);
    outerPanel.setTitle(911, 913);
    labels.setButtonResources(enableCheckBox, 910, 913);
    optionsPanel.setTitle(909, 908);
    labels.setButtonResources(styleRadios[0], 907, 906);
    labels.setButtonResources(styleRadios[1], 905, 904);
    labels.setFieldText(valueField, "style");
  }

  @Override
  public final int getTextId()
  {
    return 914;
  }

  @Override
  public final int getTooltipId()
  {
    return 913;
  }

  @Override
  public final String toString()
  {
    return Messages.getString(915);
  }

  @Override
  public final String[] getCopyParts()
  {
    return HelpTopics.markerDifferenceHelp;
  }
}

/*
 * Swing settings panel for mirror jobs built on ConfigPanel: it lays out the general tab, moves
 * values between its controls and the current MirrorSettings entry, and starts a job. loadSettings
 * copies entry fields into the controls and refills the filter text through saveBounds;
 * saveSettings reads them back and parses the filter text before handing over to the base class.
 * Each limit check box enables its paired field, both on click and in updateEnabledState, which
 * also locks every control once applyAndStart marks the entry read-only. Starting opens a
 * MirrorTask window later on the event thread.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public final class MirrorConfigPanel extends ConfigPanel {
   private final JLabel matchLabel = new JLabel(Messages.getString(251));
   /**
    * Each check box pairs with the digit field after it: match with depth, black with file count,
    * white with size in megabytes, disable with minutes, as saveSettings maps them.
    */
   private final JCheckBox matchCheck = new JCheckBox(Messages.getString(249), true);
   private final JTextField matchField = SwingHelper.createTextField(new DigitDocument(10), null, 2);
   private final JCheckBox blackCheck = new JCheckBox(Messages.getString(246), false);
   private final JTextField blackField = SwingHelper.createTextField(new DigitDocument(1000), null, 4);
   private final JCheckBox whiteCheck = new JCheckBox(Messages.getString(244), false);
   private final JTextField whiteField = SwingHelper.createTextField(new DigitDocument(1000), null, 4);
   private final JLabel whiteLabel = new JLabel(Messages.getString(243));
   private final JCheckBox disableCheck = new JCheckBox(Messages.getString(241), false);
   private final JTextField disableField = SwingHelper.createTextField(new DigitDocument(1000), null, 4);
   private final JLabel disableLabel = new JLabel(Messages.getString(240));
   /**
    * Toggles reporting; the combo's selected index is stored as reportMode.
    */
   private final JCheckBox modeCheck = new JCheckBox("", true);
   private final JComboBox modeCombo = new JComboBox<>(new String[]{Messages.getString(233), Messages.getString(232)});
   /**
    * Filter definitions as editable text, written by saveBounds and parsed by saveSettings.
    */
   private final JTextArea filterText = new JTextArea(5, 5);

   public MirrorConfigPanel(MainWindow2 mainframe, OptionMap settings) {
      // The title passed to the base class depends on OperatingSystem.isMac.
      super(OperatingSystem.isMac ? "MM3-Mirror" : "Mirror", "config/mirror/", ".mirror", HelpTopics.mirrorHelp, mainframe, settings);
   }

   @Override
   public final void actionPerformed(ActionEvent actionEvent) {
      Object object;
      // Each check box enables only its own partners; the mode check also drives the inherited
      // pathField, and any other source goes to the base handler.
      if (this.matchCheck == (object = actionEvent.getSource())) {
         setFieldEnabled(this.matchField, this.matchCheck.isSelected());
      } else if (this.blackCheck == object) {
         setFieldEnabled(this.blackField, this.blackCheck.isSelected());
      } else if (this.whiteCheck == object) {
         setFieldEnabled(this.whiteField, this.whiteCheck.isSelected());
         setFieldEnabled(this.whiteLabel, this.whiteCheck.isSelected());
      } else if (this.disableCheck == object) {
         setFieldEnabled(this.disableField, this.disableCheck.isSelected());
         setFieldEnabled(this.disableLabel, this.disableCheck.isSelected());
      } else if (this.modeCheck == object) {
         setFieldEnabled(this.modeCombo, this.modeCheck.isSelected());
         setFieldEnabled(this.pathField, this.modeCheck.isSelected());
      } else {
         super.actionPerformed(actionEvent);
      }
   }

   @Override
   public final void applyAndStart() {
      super.applyAndStart();
      ((MirrorSettings) this.currentEntry).readOnly = true;
      // The entry was just marked read-only, so this disables every control listed in
      // updateEnabledState; the task window then opens later through invokeLater.
      this.updateEnabledState();
      SwingUtilities.invokeLater(new WindowOpener(this));
   }

   @Override
   public final void buildUi() {
      // The button text is set before the base class builds the rest of the interface.
      this.startButton.setText(Messages.getString(181));
      super.buildUi();
   }

   @Override
   public final Component createGeneralTab() {
      // Base listeners are attached first; this tab then wires its own controls to mouseHelper and
      // to this panel as action listener.
      super.addListeners();
      // The HTML intro and the info pane further down both show message 290.
      JTextPane html = this.createHtmlPane();
      html.setText(Messages.getString(290));
      // The filter area shown here is the inherited domainArea, with a white viewport inside a
      // transparent scroll pane.
      JScrollPane filterScroll = new JScrollPane(this.domainArea);
      filterScroll.getViewport().setBackground(Color.WHITE);
      filterScroll.setOpaque(false);
      // Relabels the current entry when the surf set selection changes while entries are being
      // updated.
      this.surfSetCombo.addActionListener(new SelectionListener2(this));
      this.matchCheck.addMouseListener(this.mouseHelper);
      this.matchCheck.setOpaque(false);
      this.matchCheck.addActionListener(this);
      this.matchField.addMouseListener(this.mouseHelper);
      this.blackCheck.addMouseListener(this.mouseHelper);
      this.blackCheck.setOpaque(false);
      this.blackCheck.addActionListener(this);
      this.blackField.addMouseListener(this.mouseHelper);
      this.whiteCheck.addMouseListener(this.mouseHelper);
      this.whiteCheck.setOpaque(false);
      this.whiteCheck.addActionListener(this);
      this.whiteField.addMouseListener(this.mouseHelper);
      this.whiteLabel.addMouseListener(this.mouseHelper);
      this.disableCheck.addMouseListener(this.mouseHelper);
      this.disableCheck.setOpaque(false);
      this.disableCheck.addActionListener(this);
      this.disableField.addMouseListener(this.mouseHelper);
      this.disableLabel.addMouseListener(this.mouseHelper);
      this.matchLabel.addMouseListener(new HoverFocusHandler(this, this.matchField, this.matchCheck));
      // Non-editable, so only the two report modes can be chosen.
      this.modeCombo.setEditable(false);
      this.modeCombo.setMaximumRowCount(2);
      this.modeCombo.setOpaque(false);
      // The mouse listener goes on the combo's first child component rather than on the combo
      // itself.
      this.modeCombo.getComponent(0).addMouseListener(this.mouseHelper);
      this.modeCombo.addFocusListener(this.focusHelper);
      this.modeCheck.addMouseListener(this.mouseHelper);
      this.modeCheck.setOpaque(false);
      this.modeCheck.addActionListener(this);
      this.enabledLabel.addMouseListener(new HoverFocusHandler(this, this.pathField, this.modeCheck));
      this.infoPane.setText(Messages.getString(290));
      CellConstraints cc = new CellConstraints();
      FormLayout layout = new FormLayout("p:g", "p");
      LabeledSection infoPanel = new LabeledSection(layout);
      infoPanel.add(this.infoPane, cc.xy(1, 1));
      infoPanel.setSizeHint(220, -1);
      // Columns: margin, right-aligned labels (2), gap, left-aligned controls (4), gap, growing
      // column (6), margin. Row 1 holds the intro, row 2 the growing filter area, even rows 4 to
      // 14 one label and control row each, and row 16 the info panel after an 8dlu gap.
      layout = new FormLayout("3dlu, r:p, 2dlu, l:p, 2dlu, p:g,3dlu", "p, f:p:g, 3dlu, m:n, 3dlu, m:n, 3dlu, m:n, 3dlu, m:n, 3dlu, m:n, 3dlu, m:n, 8dlu, m:n");
      JPanel rulePanel;
      (rulePanel = new JPanel(layout)).setOpaque(false);
      rulePanel.add(html, cc.xyw(2, 1, 6));
      rulePanel.add(this.domainLabel, cc.xy(2, 2, "r,t"));
      rulePanel.add(filterScroll, cc.xyw(4, 2, 3));
      rulePanel.add(this.domainCheckLabel, cc.xy(2, 4));
      rulePanel.add(this.domainCheckBox, cc.xyw(4, 4, 3));
      rulePanel.add(this.surfSetLabel, cc.xy(2, 6));
      rulePanel.add(this.clearButton, cc.xyw(4, 6, 1, "c,f"));
      rulePanel.add(this.surfSetCombo, cc.xy(6, 6));
      // Four check box and field pairs share one row; the white and disable pairs add a trailing
      // label in columns 12 and 17.
      layout = new FormLayout("p, 1dlu, p:g,    5dlu, p, 1dlu, p:g,    5dlu, p, 1dlu, p:g, p, 5dlu, p, 1dlu, p:g, p", "p");
      JPanel depth;
      (depth = new JPanel(layout)).setOpaque(false);
      depth.add(this.matchCheck, cc.xy(1, 1));
      depth.add(this.matchField, cc.xy(3, 1));
      depth.add(this.blackCheck, cc.xy(5, 1));
      depth.add(this.blackField, cc.xy(7, 1));
      depth.add(this.whiteCheck, cc.xy(9, 1));
      depth.add(this.whiteField, cc.xy(11, 1));
      depth.add(this.whiteLabel, cc.xy(12, 1));
      depth.add(this.disableCheck, cc.xy(14, 1));
      depth.add(this.disableField, cc.xy(16, 1));
      depth.add(this.disableLabel, cc.xy(17, 1));
      rulePanel.add(this.matchLabel, cc.xy(2, 8));
      rulePanel.add(depth, cc.xyw(4, 8, 3));
      // Timeout row: check box, read timeout field, label, connect timeout field and its label.
      layout = new FormLayout("p, 1dlu, p:g, 10dlu, p, 10dlu, p:g, 5dlu, p", "p");
      JPanel method;
      (method = new JPanel(layout)).setOpaque(false);
      method.add(this.timeoutCheckBox, cc.xy(1, 1));
      method.add(this.timeoutField, cc.xy(3, 1));
      method.add(this.timeoutLabel, cc.xy(5, 1));
      method.add(this.timeoutConnectField, cc.xy(7, 1));
      method.add(this.timeoutConnectLabel, cc.xy(9, 1));
      rulePanel.add(this.timeoutCheckLabel, cc.xy(2, 10));
      rulePanel.add(method, cc.xyw(4, 10, 3));
      // Report row: the mode check, then the inherited path field and the mode combo that it
      // enables.
      layout = new FormLayout("p, 1dlu, p:g, 5dlu, p", "p");
      JPanel mode;
      (mode = new JPanel(layout)).setOpaque(false);
      mode.add(this.modeCheck, cc.xy(1, 1));
      mode.add(this.pathField, cc.xy(3, 1));
      mode.add(this.modeCombo, cc.xy(5, 1));
      rulePanel.add(this.enabledLabel, cc.xy(2, 12));
      rulePanel.add(mode, cc.xyw(4, 12, 3));
      layout = new FormLayout("p, 10dlu, p", "p");
      JPanel options;
      (options = new JPanel(layout)).setOpaque(false);
      options.add(this.enabledCheckBox, cc.xy(1, 1));
      options.add(this.secureCheckBox, cc.xy(3, 1));
      rulePanel.add(this.pathLabel, cc.xy(2, 14));
      rulePanel.add(options, cc.xyw(4, 14, 3));
      rulePanel.add(infoPanel, cc.xyw(2, 16, 6));
      // The tab's name is the general help topic for the configured language index.
      rulePanel.setName(HelpTopics.generalHelp[((AbstractConfig) config).languageIndex]);
      return rulePanel;
   }

   /**
    * Picks help text for the hovered component. Surf-set controls share one text. The mode pair
    * gets a text built from config.getName() and the expanded path. Anything else passes null to
    * the base class.
    */
   @Override
   public final void updateStatus(Component component) {
      String text;
      if (this.surfSetLabel != component && this.clearButton != component && this.surfSetCombo != component) {
         if (this.matchLabel == component) {
            text = Messages.getString(250);
         } else if (this.matchCheck == component) {
            text = Messages.getString(248);
         } else if (this.matchField == component) {
            text = Messages.getString(247);
         } else if (this.blackCheck != component && this.blackField != component) {
            if (this.whiteCheck != component && this.whiteField != component) {
               if (this.disableCheck != component && this.disableField != component) {
                  if (this.modeCheck != component && this.modeCombo != component) {
                     text = null;
                  } else {
                     text = Messages.format(236, new Object[]{config.getName(), expandTemplate(this.pathField.getText())});
                  }
               } else {
                  text = Messages.getString(239);
               }
            } else {
               text = Messages.getString(242);
            }
         } else {
            text = Messages.getString(245);
         }
      } else {
         text = Messages.getString(280);
      }

      // A null text is passed on unchanged for controls that have no help of their own.
      super.updateInfoText(component, text);
   }

   @Override
   public final Component createRulesTab() {
      return this.createCookiePanel(204);
   }

   @Override
   public final void saveSettings() {
      ((MirrorSettings) this.currentEntry).depthLimited = this.matchCheck.isSelected();
      ((MirrorSettings) this.currentEntry).maxDepth = ((DigitDocument) this.matchField.getDocument()).getValue(((MirrorSettings) this.currentEntry).maxDepth);
      ((MirrorSettings) this.currentEntry).fileLimited = this.blackCheck.isSelected();
      ((MirrorSettings) this.currentEntry).maxFiles = ((DigitDocument) this.blackField.getDocument()).getValue(((MirrorSettings) this.currentEntry).maxFiles);
      ((MirrorSettings) this.currentEntry).sizeLimited = this.whiteCheck.isSelected();
      ((MirrorSettings) this.currentEntry).maxSizeMb = ((DigitDocument) this.whiteField.getDocument()).getValue(((MirrorSettings) this.currentEntry).maxSizeMb);
      ((MirrorSettings) this.currentEntry).timeLimited = this.disableCheck.isSelected();
      ((MirrorSettings) this.currentEntry).maxMinutes = ((DigitDocument) this.disableField.getDocument()).getValue(((MirrorSettings) this.currentEntry).maxMinutes);
      ((MirrorSettings) this.currentEntry).reportEnabled = this.modeCheck.isSelected();
      ((MirrorSettings) this.currentEntry).reportMode = this.modeCombo.getSelectedIndex();
      // Filter text is parsed into FilterLists; an empty result is stored as null, which
      // saveBounds later turns back into the template text.
      List list = SurfSetCodec.parseFilters(this.filterText.getText());
      ((MirrorSettings) this.currentEntry).domainFilter.subGroups = list.isEmpty() ? null : list;
      // The base save runs only after this panel's fields are written into the entry.
      super.saveSettings();
   }

   @Override
   public final void loadSettings() {
      // Controls are filled from the entry before saveBounds rebuilds the filter text and the base
      // class loads its own share.
      this.matchCheck.setSelected(((MirrorSettings) this.currentEntry).depthLimited);
      ((DigitDocument) this.matchField.getDocument()).setValue(((MirrorSettings) this.currentEntry).maxDepth);
      this.blackCheck.setSelected(((MirrorSettings) this.currentEntry).fileLimited);
      ((DigitDocument) this.blackField.getDocument()).setValue(((MirrorSettings) this.currentEntry).maxFiles);
      this.whiteCheck.setSelected(((MirrorSettings) this.currentEntry).sizeLimited);
      ((DigitDocument) this.whiteField.getDocument()).setValue(((MirrorSettings) this.currentEntry).maxSizeMb);
      this.disableCheck.setSelected(((MirrorSettings) this.currentEntry).timeLimited);
      ((DigitDocument) this.disableField.getDocument()).setValue(((MirrorSettings) this.currentEntry).maxMinutes);
      this.modeCheck.setSelected(((MirrorSettings) this.currentEntry).reportEnabled);
      this.modeCombo.setSelectedIndex(((MirrorSettings) this.currentEntry).reportMode);
      this.saveBounds();
      super.loadSettings();
   }

   final void saveBounds() {
      // Each FilterList appends its own text description; with no filters a single template block
      // with an example match pattern and empty black, white and disable lists is written instead.
      StringBuilder text = new StringBuilder(500);
      if (((MirrorSettings) this.currentEntry).domainFilter.subGroups != null) {
         ((MirrorSettings) this.currentEntry).domainFilter.subGroups.forEach((Consumer<FilterList>) filters -> {
            filters.describe(text);
         });
      } else {
         text.append("[filter\n match=*.*.com/path/*/*.html\n black=[\n  \n ]\n white=[\n  \n ]\n disable=[\n  \n ]\n]\n");
      }

      this.filterText.setText(text.toString());
   }

   @Override
   public final SurfSetCodec getSerializer() {
      // A new MirrorConfig is created from the settings' layoutBytes on each call.
      return new MirrorConfig(this.settings.layoutBytes);
   }

   @Override
   public final ReportSettingsStore getStore() {
      // Each call returns a new store over cacheFolder named "mirror".
      return new ReportSettingsStore(this.cacheFolder, "mirror");
   }

   @Override
   public final void updateEnabledState() {
      super.updateEnabledState();
      // Check boxes follow only the read-only flag; each dependent field also needs its check box
      // ticked, e.g. an editable entry with blackCheck cleared keeps blackField disabled.
      boolean on = !((MirrorSettings) this.currentEntry).readOnly;
      setFieldEnabled(this.matchCheck, on);
      setFieldEnabled(this.matchField, on && this.matchCheck.isSelected());
      setFieldEnabled(this.blackCheck, on);
      setFieldEnabled(this.blackField, on && this.blackCheck.isSelected());
      setFieldEnabled(this.whiteCheck, on);
      setFieldEnabled(this.whiteField, on && this.whiteCheck.isSelected());
      setFieldEnabled(this.whiteLabel, on && this.whiteCheck.isSelected());
      setFieldEnabled(this.disableCheck, on);
      setFieldEnabled(this.disableField, on && this.disableCheck.isSelected());
      setFieldEnabled(this.disableLabel, on && this.disableCheck.isSelected());
      setFieldEnabled(this.modeCheck, on);
      setFieldEnabled(this.modeCombo, on && this.modeCheck.isSelected());
      setFieldEnabled(this.pathField, on && this.modeCheck.isSelected());
      // The filter text follows only the read-only flag.
      setFieldEnabled(this.filterText, on);
   }

   @Override
   public final SettingsBase createEntry() {
      SettingsBase entry = new MirrorSettings();
      WebAssistantSettings selected;
      // New entries take the selected surf set's name as label when one is selected; otherwise the
      // label stays as MirrorSettings sets it.
      if ((selected = config.sites.getSelectedSet()) != null) {
         entry.label = selected.toString();
      }

      return entry;
   }
}

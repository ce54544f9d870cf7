/*
 * Settings page for history options, built from four titled sections: an online section with an
 * enable box, a retention combo and a remember box, an options section with three boxes, a
 * single-box section and a note section. The enable box and the clear box report to this panel's
 * actionPerformed, which recomputes which dependent widgets are enabled and then asks the owner to
 * refresh. All other widgets report straight to the owner's listener. onNotification loads seven
 * config fields and reapplies the enabled state, onSelectionChanged writes them back, and
 * canHandle flags any difference from the formatter.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

final class HistoryPanel extends AbstractPanelNode implements ConfigReader, ActionListener {
    private LabeledSection historyPanel;
    private final JCheckBox enableHistoryCheckBox;
    private final JLabel intervalLabel;
    /**
     * The config stores the combo index, not the OptionItem key. The keys 0, 1 and 2 match their
     * array positions, so reordering the entries changes which stored value each choice stands
     * for.
     */
    private final IntKey[] retentionChoices;
    private final JComboBox retentionComboBox;
    private final JEditorPane onlineNoteEditor;
    private final JCheckBox rememberCheckBox;
    private final JEditorPane fileNotFoundNoteEditor;
    private LabeledSection optionsPanel;
    private final JCheckBox clearCheckBox;
    private final JCheckBox removeCheckBox;
    private final JCheckBox keepOpenCheckBox;
    private final JEditorPane offlineNoteEditor;
    private LabeledSection offlinePanel;
    private final JCheckBox unavailableCheckBox;
    private LabeledSection unavailablePanel;
    private final JEditorPane unavailableNoteEditor;
    private OptionsNode parentPage;

    HistoryPanel(OptionsNode p) {
        super(p);
        parentPage = p;
        // Registered with this panel so that toggling it can enable or disable the retention combo
        // and its label.
        enableHistoryCheckBox = SwingHelper.createCheckBox(this);

        intervalLabel = new JLabel();
        //
        // Construct the data contained in the retention comboBox.
        //
        retentionChoices = new IntKey[]{
            new OptionItem(0, 746),
            new OptionItem(1, 745),
            new OptionItem(2, 744),
        };
        retentionComboBox = new JComboBox(retentionChoices);
        onlineNoteEditor = SwingHelper.createEditorPane(true, 0, 0);
        rememberCheckBox = SwingHelper.createCheckBox(parentPage.owner.actionListener);

        fileNotFoundNoteEditor = SwingHelper.createEditorPane(true, 0, 0);
        // Also registered with this panel: selecting it disables the keep-open and remove boxes.
        clearCheckBox = SwingHelper.createCheckBox(this);

        removeCheckBox = SwingHelper.createCheckBox(parentPage.owner.actionListener);
        keepOpenCheckBox = SwingHelper.createCheckBox(parentPage.owner.actionListener);
        offlineNoteEditor = SwingHelper.createEditorPane(true, 0, 0);
        unavailableCheckBox = SwingHelper.createCheckBox(parentPage.owner.actionListener);
        unavailableNoteEditor = SwingHelper.createEditorPane(false, 0, 0);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        // In the code shown, only the enable and clear boxes are registered with this listener.
        // The identity check ignores any other source.
        if (enableHistoryCheckBox == src
                || clearCheckBox == src) {
            updateEnabledState();
            parentPage.owner.refresh();
        }
    }

    @Override
    public final void layoutPanel() {
        // The combo's listener is attached here rather than in the constructor, so its selection
        // changes reach the owner only once layout has run.
        retentionComboBox.addActionListener(parentPage.owner.actionListener);
        retentionComboBox.setOpaque(false);
        // Ties the interval label, placed in column 4 next to the combo, to the combo for
        // accessibility.
        SwingHelper.bindAccessibleLabel(retentionComboBox, intervalLabel);

        CellConstraints cc = new CellConstraints();

        //                  1           2       3   4            5           6       7
        FormLayout fl = new FormLayout(
                "10dlu,     p,          3dlu,   p,      f:p:g,          3dlu,   r:p",
        //              1   2       3   4   5
                "           p,      3dlu,   p,  3dlu,   p");
        historyPanel = new LabeledSection(fl);
        // The box spans columns 1 to 5, so its text can use the indent and the growing column
        // while column 7 stays free for the note.
        historyPanel.add(enableHistoryCheckBox, cc.xyw(1, 1, 5));

        historyPanel.add(onlineNoteEditor, cc.xy(7, 1));
        historyPanel.add(retentionComboBox, cc.xy(2, 3));
        historyPanel.add(intervalLabel, cc.xy(4, 3));
        historyPanel.add(rememberCheckBox, cc.xyw(1, 5, 5));

        historyPanel.add(fileNotFoundNoteEditor, cc.xy(7, 5));

        //                  1           2   3               4
        FormLayout fl1 = new FormLayout(
                "10dlu,     p,          3dlu,  r:p:g",
        //              1   2   3   4   5
                "           p,  3dlu,  p, 3dlu, p");
        //
        // The rows 1, 3, and 5 will be grouped. Once you have grouped rows or columns,
        // all aligned components within these rows or columns will be of the same size
        //
        fl1.setRowGroups(new int[][]{{1, 3, 5}});

        optionsPanel = new LabeledSection(fl1);
        // The clear box spans columns 1 and 2. The two boxes that depend on it sit in column 2
        // only, indented by the 10dlu first column.
        optionsPanel.add(clearCheckBox, cc.xyw(1, 1, 2));
        optionsPanel.add(offlineNoteEditor, cc.xy(4, 1));
        optionsPanel.add(removeCheckBox, cc.xy(2, 3));
        optionsPanel.add(keepOpenCheckBox, cc.xy(2, 5));

        //                   1
        FormLayout formlayout = new FormLayout("p:g", "p");
        offlinePanel = new LabeledSection(formlayout);
        offlinePanel.add(unavailableCheckBox, cc.xy(1, 1));

        //                   1
        FormLayout unavailableLayout = new FormLayout("p:g", "p");
        unavailablePanel = new LabeledSection(unavailableLayout);
        unavailablePanel.add(unavailableNoteEditor, cc.xy(1, 1));

        //                  1             2   3   4   5   6   7   8
        FormLayout fl3 = new FormLayout("p:g", "p, p, 10dlu, p, 10dlu,   p,  15dlu,   p");

        panel.setLayout(fl3);
        panel.add(editor, cc.xy(1, 1));
        panel.add(historyPanel, cc.xy(1, 2));
        panel.add(optionsPanel, cc.xy(1, 4));
        panel.add(offlinePanel, cc.xy(1, 6));
        panel.add(unavailablePanel, cc.xy(1, 8));
    }

    private void updateEnabledState() {
        // Nothing changes unless isExpandedByDefault returns true; otherwise each widget keeps
        // whatever enabled state it already had.
        if (isExpandedByDefault()) {
            boolean active = enableHistoryCheckBox.isSelected();
            SwingHelper.setEnabledWithFocus(intervalLabel, active);
            SwingHelper.setEnabledWithFocus(retentionComboBox, active);
            // The flag is inverted here. For example, with the clear box selected, active becomes
            // false and both the keep-open and remove boxes are disabled.
            active = !clearCheckBox.isSelected();
            SwingHelper.setEnabledWithFocus(keepOpenCheckBox, active);
            SwingHelper.setEnabledWithFocus(removeCheckBox, active);
        }
    }

    @Override
    protected final void onSelectionChanged(AbstractConfig c) {
        c.historyOnline = enableHistoryCheckBox.isSelected();
        // getSelectedIndex yields 0 to 2 for the three entries, or -1 when nothing is selected.
        c.historyOnlineNew = retentionComboBox.getSelectedIndex();
        c.historyOffline = clearCheckBox.isSelected();
        c.historyOfflineFormPost = removeCheckBox.isSelected();
        c.historyOfflineFormGet = keepOpenCheckBox.isSelected();
        c.historyFileNotFound = rememberCheckBox.isSelected();
        c.historySession = unavailableCheckBox.isSelected();
    }

    @Override
    protected final void onNotification(AppConfig c) {
        enableHistoryCheckBox.setSelected(c.historyOnline);
        // JComboBox.setSelectedIndex throws IllegalArgumentException for a stored value below -1
        // or above 2. A stored -1 clears the selection.
        retentionComboBox.setSelectedIndex(c.historyOnlineNew);
        rememberCheckBox.setSelected(c.historyFileNotFound);
        clearCheckBox.setSelected(c.historyOffline);
        removeCheckBox.setSelected(c.historyOfflineFormPost);
        keepOpenCheckBox.setSelected(c.historyOfflineFormGet);
        unavailableCheckBox.setSelected(c.historySession);
        // Runs after every box is set, because it reads the enable and clear boxes that were just
        // loaded.
        updateEnabledState();
    }

    @Override
    public final boolean canHandle(AbstractConfig c) {
        // Compares all seven history fields. The first difference short-circuits the rest, and the
        // result is also stored in italic.
        italic = (formatter.historyOnline != c.historyOnline)
                || (formatter.historyOnlineNew != c.historyOnlineNew)
                || (formatter.historyFileNotFound != c.historyFileNotFound)
                || (formatter.historyOffline != c.historyOffline)
                || (formatter.historyOfflineFormPost != c.historyOfflineFormPost)
                || (formatter.historyOfflineFormGet != c.historyOfflineFormGet)
                || (formatter.historySession != c.historySession);
        return italic;
    }

    @Override
    public final void refreshContent() {
        labels.setEditorPaneResource(editor, 750);
        // The base URL is computed once. The three notes append "online", "fileNotFound" and
        // "offline" to it and format each with message 738, so the online note's link ends in
        // ".../history/online".
        String historyPath = formatter.baseUrlWith("/history/").toString();
        historyPanel.setTitle(749, 749);
        labels.setButtonResource(enableHistoryCheckBox, 748);
        labels.setEditorPaneText(onlineNoteEditor, Messages.format(738, new Object[]{historyPath + "online"}),
                null);
        labels.setLabelResource(intervalLabel, 747);
        labels.setButtonResource(rememberCheckBox, 743);

        labels.setEditorPaneText(fileNotFoundNoteEditor, Messages.format(738,
                new Object[]{historyPath + "fileNotFound"}), null);
        optionsPanel.setTitle(742, 742);
        labels.setButtonResource(clearCheckBox, 741);
        labels.setButtonResource(removeCheckBox, 740);
        labels.setButtonResource(keepOpenCheckBox, 739);
        labels.setEditorPaneText(offlineNoteEditor, Messages.format(738, new Object[]{historyPath + "offline"}),
                null);
        offlinePanel.setTitle(736, 736);
        // Takes two resource ids here, unlike the single-id setButtonResource calls above.
        labels.setButtonResources(unavailableCheckBox, 631, 630);
        unavailablePanel.setTitle(723, 723);
        // Message 737 shows the folder of the history files (TrafficLog's report/history/).
        labels.setEditorPaneText(unavailableNoteEditor, Messages.format(737, new Object[]{new java.io.File(formatter.dataDir, "report/history/")}),
                null);
    }

    @Override
    public final int getTextId() {
        return 752;
    }

    @Override
    public final int getTooltipId() {
        return 751;
    }

    @Override
    public final String[] getCopyParts() {
        return HelpTopics.urlHistoryHelp;
    }
}

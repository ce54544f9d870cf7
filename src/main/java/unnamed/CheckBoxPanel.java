/*
 * Settings page that shows three check boxes bound to three boolean config flags, with an intro
 * editor pane above them and a titled note section below. The constructor builds the widgets and
 * wires each box to the owner's shared action listener, and layoutPanel places them.
 * onNotification copies the flags from an AppConfig into the boxes, and onSelectionChanged copies
 * the boxes back into an AbstractConfig. canHandle compares the formatter's flags with a candidate
 * config, and refreshContent fills every text from numbered resources.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.SwingConstants;

final class CheckBoxPanel extends AbstractPanelNode {
    /**
     * Although it is declared first, this box maps to clientServerFrame and sits in the last row
     * (6).
     */
    private final JCheckBox lastCheckBox;
    private final JCheckBox firstCheckBox;
    private final JCheckBox secondCheckBox;
    /**
     * Assigned only in layoutPanel, so refreshContent, which calls its setTitle, must not run
     * before layoutPanel.
     */
    private LabeledSection notePanel;
    private final JEditorPane noteEditor;
    private OptionsNode parentPage;

    CheckBoxPanel(OptionsNode p) {
        super(p);
        parentPage = p;
        // This class has no listener of its own, so clicks on all three boxes reach only the
        // owner's listener and change no other widget here.
        lastCheckBox = SwingHelper.createCheckBox(parentPage.owner.actionListener);
        firstCheckBox = SwingHelper.createCheckBox(parentPage.owner.actionListener);
        secondCheckBox = SwingHelper.createCheckBox(parentPage.owner.actionListener);
        noteEditor = SwingHelper.createEditorPane(false, 0, 0);
    }

    @Override
    public final void layoutPanel() {
        //
        // The text labels are placed at the top, relative to the check box icons
        //
        firstCheckBox.setVerticalTextPosition(SwingConstants.TOP);
        secondCheckBox.setVerticalTextPosition(SwingConstants.TOP);
        lastCheckBox.setVerticalTextPosition(SwingConstants.TOP);

        CellConstraints cc = new CellConstraints();
        //                   1
        FormLayout formlayout = new FormLayout("p:g", "p");
        notePanel = new LabeledSection(formlayout);
        notePanel.add(noteEditor, cc.xy(1, 1));

        //                  1           2   3   4   5   6   7           8
        FormLayout fl = new FormLayout("p", "p, p, 3dlu, p, 3dlu, p, 15dlu, p");
        //
        // The rows 2, 4, and 6 will be aligned
        //
        fl.setRowGroups(new int[][]{{2, 4, 6}});

        panel.setLayout(fl);

        panel.add(editor, cc.xy(1, 1));
        panel.add(firstCheckBox, cc.xy(1, 2));
        panel.add(secondCheckBox, cc.xy(1, 4));
        panel.add(lastCheckBox, cc.xy(1, 6));

        panel.add(notePanel, cc.xy(1, 8));
    }

    @Override
    protected final void onSelectionChanged(AbstractConfig c) {
        c.displayStatistic = firstCheckBox.isSelected();
        c.displayProtocol = secondCheckBox.isSelected();
        c.clientServerFrame = lastCheckBox.isSelected();
    }

    @Override
    protected final void onNotification(AppConfig c) {
        firstCheckBox.setSelected(c.displayStatistic);
        secondCheckBox.setSelected(c.displayProtocol);
        lastCheckBox.setSelected(c.clientServerFrame);
    }

    @Override
    public final boolean canHandle(AbstractConfig c) {
        // True as soon as any one of the three flags differs from the formatter's value. The
        // result is also kept in italic, so that field always holds the outcome of the latest
        // comparison.
        italic = (formatter.displayStatistic != c.displayStatistic)
                || (formatter.displayProtocol != c.displayProtocol)
                || (formatter.clientServerFrame != c.clientServerFrame);
        return italic;
    }

    @Override
    public final void refreshContent() {
        labels.setEditorPaneResource(editor, 758);
        labels.setButtonResource(firstCheckBox, 756);
        labels.setButtonResource(secondCheckBox, 755);
        labels.setButtonResource(lastCheckBox, 754);
        notePanel.setTitle(723, 723);
        labels.setEditorPaneResource(noteEditor, 757);
    }

    @Override
    public final int getTextId() {
        return 760;
    }

    @Override
    public final int getTooltipId() {
        return 759;
    }

    @Override
    public final String[] getCopyParts() {
        return HelpTopics.logHelp;
    }
}

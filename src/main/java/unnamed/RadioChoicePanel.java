/*
 * Settings page that chooses languageIndex with two radio buttons, plus a note section.
 * SwingHelper.createRadioButtons builds the buttons and wires them to the owner's action listener.
 * onSelectionChanged stores the index of the selected button, and onNotification selects the
 * button at the stored index. canHandle marks an index that differs from the formatter's.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class RadioChoicePanel extends AbstractPanelNode {
    private final JRadioButton[] choiceButtons;
    private LabeledSection notePanel;
    private final JEditorPane noteEditor;
    private OptionsNode parentPage;

    RadioChoicePanel(OptionsNode p) {
        super(p);
        parentPage = p;
        choiceButtons = SwingHelper.createRadioButtons(2, parentPage.owner.actionListener);
        noteEditor = SwingHelper.createEditorPane(false, 0, 0);
    }

    @Override
    public final void layoutPanel() {

        CellConstraints cc = new CellConstraints();

        FormLayout fl = new FormLayout(
        //              1
                "       p",
        //              1   2   3
                "       p,  3dlu,   p"
                );

        // An inner panel stacks the two buttons with a 3dlu gap. Making it non-opaque lets the
        // page background show through behind the buttons.
        JPanel radioPanel = new JPanel(fl);
        radioPanel.setOpaque(false);
        radioPanel.add(choiceButtons[0], cc.xy(1, 1));
        radioPanel.add(choiceButtons[1], cc.xy(1, 3));

        //                   1
        FormLayout formlayout = new FormLayout("p:g", "p");
        notePanel = new LabeledSection(formlayout);
        notePanel.add(noteEditor, cc.xy(1, 1));

        // The single column is a plain "p" with no grow, so the content stays at its preferred
        // width.
        FormLayout fl1 = new FormLayout("p", "p,  p, 15dlu,   p");
        panel.setLayout(fl1);
        panel.add(editor, cc.xy(1, 1));
        panel.add(radioPanel, cc.xy(1, 2));
        panel.add(notePanel, cc.xy(1, 4));
    }

    @Override
    protected final void onSelectionChanged(AbstractConfig c) {
        c.languageIndex = SwingHelper.selectedIndex(choiceButtons);
    }

    @Override
    protected final void onNotification(AppConfig c) {
        // Only 0 and 1 are usable here; any other stored index throws
        // ArrayIndexOutOfBoundsException.
        choiceButtons[((AbstractConfig) c).languageIndex].setSelected(true);
    }

    @Override
    public final boolean canHandle(AbstractConfig c) {
        return italic = ((AbstractConfig) formatter).languageIndex != c.languageIndex;
    }

    @Override
    public final void refreshContent() {
        labels.setEditorPaneResource(editor, 692);
        labels.setButtonResource(choiceButtons[0], 689);
        labels.setButtonResource(choiceButtons[1], 690);
        notePanel.setTitle(723, 723);
        labels.setEditorPaneResource(noteEditor, 691);
    }

    @Override
    public final int getTextId() {
        return 694;
    }

    @Override
    public final int getTooltipId() {
        return 693;
    }

    @Override
    public final String[] getCopyParts() {
        return HelpTopics.languageHelp;
    }


}

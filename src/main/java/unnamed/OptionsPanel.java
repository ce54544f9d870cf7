/*
 * Settings page with two dependent check boxes, for trayIcon and iconified, and a note section.
 * The first box reports to this panel, whose actionPerformed recomputes the enabled state and asks
 * the owner to refresh. The second box reports to the owner's listener. updateEnabledState enables
 * the first box only when formatter.trayMenu is set on Windows or Mac, and the second only when
 * the first is both enabled and selected. Several text ids depend on the operating system.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.SwingConstants;

final class OptionsPanel extends AbstractPanelNode implements ActionListener {
    private final JCheckBox firstCheckBox;
    private final JCheckBox secondCheckBox;
    private LabeledSection notePanel;
    private final JEditorPane noteEditor;
    private OptionsNode parentPage;

    OptionsPanel(OptionsNode p) {
        super(p);
        parentPage = p;
        // Registered with this panel so that toggling it re-evaluates whether the second box is
        // enabled.
        firstCheckBox = SwingHelper.createCheckBox(this);

        secondCheckBox = SwingHelper.createCheckBox(parentPage.owner.actionListener);
        noteEditor = SwingHelper.createEditorPane(false, 0, 0);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // There is no source check: in the code shown, only the first box is registered with this
        // listener.
        updateEnabledState();
        parentPage.owner.refresh();
    }

    @Override
    public final void layoutPanel() {
        //
        // The text labels are placed at the top, relative to the check box icons
        //
        firstCheckBox.setVerticalTextPosition(SwingConstants.TOP);
        secondCheckBox.setVerticalTextPosition(SwingConstants.TOP);
        CellConstraints cc = new CellConstraints();
        //                   1
        FormLayout formlayout = new FormLayout("p:g", "p");
        notePanel = new LabeledSection(formlayout);
        notePanel.add(noteEditor, cc.xy(1, 1));
        //                  1               2
        FormLayout fl = new FormLayout("10dlu,             p:g",
        //                  1   2   3   4   5       6
                "               p,  p, 3dlu,      p,  10dlu,   p");
        panel.setLayout(fl);
        panel.add(editor, cc.xyw(1, 1, 2));

        panel.add(firstCheckBox, cc.xyw(1, 2, 2));
        panel.add(secondCheckBox, cc.xy(2, 4));

        panel.add(notePanel, cc.xyw(1, 6, 2));
    }

    @Override
    protected final void onSelectionChanged(AbstractConfig c) {
        c.trayIcon = firstCheckBox.isSelected();
        c.iconified = secondCheckBox.isSelected();
    }

    @Override
    protected final void onNotification(AppConfig c) {
        firstCheckBox.setSelected(c.trayIcon);
        secondCheckBox.setSelected(c.iconified);
        updateEnabledState();
    }

    private void updateEnabledState() {
        //
        // The first flag is only available on Windows and Mac systems
        //
        boolean active = formatter.trayMenu
                && (OperatingSystem.isWindows || OperatingSystem.isMac);
        // The check also reads trayMenu from the panel's config, not from the values being
        // edited. A disabled second box keeps its selection, and onSelectionChanged still stores
        // it.
        SwingHelper.setEnabledWithFocus(firstCheckBox, active);
        //
        // The second flag also needs the first one to be selected
        //
        SwingHelper.setEnabledWithFocus(secondCheckBox, active && firstCheckBox.isSelected());
    }

    @Override
    public final boolean canHandle(AbstractConfig c) {
        // Compares both flags with the formatter's values and also stores the result in italic.
        return italic = (formatter.trayIcon != c.trayIcon)
                || (formatter.iconified != c.iconified);
    }

    @Override
    public final void refreshContent() {
        // On Mac, a different intro text and a different first-box label are used.
        labels.setEditorPaneResource(editor, OperatingSystem.isMac ? 682 : 683);
        labels.setButtonResource(firstCheckBox, OperatingSystem.isMac ? 680 : 681);
        labels.setButtonResource(secondCheckBox, 679);
        notePanel.setTitle(723, 723);
        // The note text depends only on isUnix, independent of the Windows and Mac check in
        // updateEnabledState.
        labels.setEditorPaneResource(noteEditor, OperatingSystem.isUnix ? 677 : 678);
    }

    @Override
    public final int getTextId() {
        return OperatingSystem.isMac ? 685 : 686;
    }

    @Override
    public final int getTooltipId() {
        return 684;
    }

    @Override
    public final String[] getCopyParts() {
        return HelpTopics.taskBarHelp;
    }
}

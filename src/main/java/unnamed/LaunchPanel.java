/*
 * Settings page with a text pane and a single launch button. Clicks go through LaunchClickListener
 * to LaunchRunnable, which disables the button and opens a ScreenFlow, and refresh enables it
 * again. The page holds no config values: both config hooks are empty and canHandle always returns
 * false.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JButton;

public final class LaunchPanel extends AbstractPanelNode implements Refreshable {
    /**
     * Package-private so that LaunchRunnable can reach the button and the page through its
     * listener.
     */
    final JButton launchButton;
    final OptionsNode parentPage;

    LaunchPanel(OptionsNode p) {
        super(p);
        launchButton = SwingHelper.createButton(new LaunchClickListener(this));
        parentPage = p;
    }

    @Override
    public final void layoutPanel() {
        CellConstraints cc = new CellConstraints();
        //                  1
        FormLayout fl = new FormLayout("p:g",
        //                  1   2
                "               p,  p");
        panel.setLayout(fl);
        panel.add(editor, cc.xy(1, 1));
        // "c, f" centers the button horizontally and fills its row vertically.
        panel.add(launchButton, cc.xy(1, 2, "c, f"));
    }

    @Override
    protected final void onSelectionChanged(AbstractConfig c) {
    }

    @Override
    protected final void onNotification(AppConfig c) {
    }

    @Override
    public final boolean canHandle(AbstractConfig c) {
        return false;
    }

    /**
     * In the code shown, this is the only call that enables the button again after LaunchRunnable
     * has disabled it.
     */
    @Override
    public final void refresh() {
        SwingHelper.setEnabledWithFocus(launchButton, true);
    }

    @Override
    public final void refreshContent() {
        labels.setEditorPaneResource(editor, 668);
        labels.setButtonResource(launchButton, 667);
    }

    @Override
    public final int getTextId() {
        return 671;
    }

    @Override
    public final int getTooltipId() {
        return 669;
    }

    @Override
    public final String toString() {
        return Messages.getString(670);
    }

    @Override
    public final String[] getCopyParts() {
        return HelpTopics.installationHelp;
    }

}

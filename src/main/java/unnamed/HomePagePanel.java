/*
 * Settings page with a path field, a browse button that opens a file chooser, a check box, and a
 * URL field that the box enables. Both text fields report edits to the owner's document listener.
 * The browse button and the box report to this panel, which either fills the path from the chooser
 * or updates the URL field's enabled state, then asks the owner to refresh in both cases.
 * onNotification and onSelectionChanged move logName, browserStart and homeUrl between the config
 * and the widgets, and canHandle flags a difference in any of them.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class HomePagePanel extends AbstractPanelNode implements ActionListener {
    private final JTextField pathField;
    private final JLabel pathLabel;
    private final JButton browseButton;
    private final JCheckBox enableCheckBox;
    private final JTextField urlField;
    private final JLabel urlLabel;
    private OptionsNode parentPage;

    HomePagePanel(OptionsNode p) {
        super(p);
        parentPage = p;

        pathField = SwingHelper.createTextField(parentPage.owner.documentListener);
        pathLabel = SwingHelper.createFieldLabel(pathField);

        browseButton = SwingHelper.createButton(this);

        enableCheckBox = SwingHelper.createCheckBox(this);

        urlField = SwingHelper.createTextField(parentPage.owner.documentListener);
        urlLabel = SwingHelper.createFieldLabel(urlField);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (browseButton == src) {
            // A new chooser is built on each click, so it keeps no directory or selection from
            // earlier clicks.
            JFileChooser fc = new JFileChooser();
            //
            // Try to open the file chooser with the current home page path
            //
            try {
                // Any exception while reading the field or setting the directory is ignored, which
                // leaves the chooser at its default directory.
                fc.setCurrentDirectory(new File(SwingHelper.getFieldText(pathField)));
            } catch (Exception ignored) {
            }
            fc.setDialogTitle(Messages.getString(697));
            fc.setDialogType(JFileChooser.OPEN_DIALOG);
            // Either a file or a folder can be chosen as the path.
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fc.setMultiSelectionEnabled(false);
            if (JFileChooser.APPROVE_OPTION == fc.showOpenDialog(parentPage.owner)) {
                // Only an approved choice replaces the field text; a cancelled dialog leaves the
                // field as it was.
                pathField.setText(fc.getSelectedFile().toString());
            }
        } else {
            // In the code shown, the enable box is the only other source registered with this
            // listener.
            updateEnabledState();
        }
        // Runs after both branches, including after a cancelled chooser.
        parentPage.owner.refresh();
    }

    @Override
    public final void layoutPanel() {

        //                  1           2           3               4           5
        FormLayout fl = new FormLayout("p, 4dlu, p:g, 4dlu,         p:none",
        //                  1   2   3   4           5   6
                "                   p,  p, 10dlu,   p,  2dlu,   p");
        //
        // Rows 2, 4 and 6 share the same height
        //
        fl.setRowGroups(new int[][]{{2, 4, 6}});

        panel.setLayout(fl);
        CellConstraints cc = new CellConstraints();
        panel.add(editor, cc.xyw(1, 1, 5));
        //
        // Home page area
        //
        panel.add(pathLabel, cc.xy(1, 2));
        panel.add(pathField, cc.xy(3, 2));
        panel.add(browseButton, cc.xy(5, 2));
        //
        // Home page URL area
        //
        panel.add(enableCheckBox, cc.xyw(1, 4, 5));
        panel.add(urlLabel, cc.xy(1, 6));
        // The URL field spans columns 3 to 5, so it lines up under both the path field and the
        // browse button.
        panel.add(urlField, cc.xyw(3, 6, 3));
    }

    @Override
    protected final void onSelectionChanged(AbstractConfig c) {
        // A null stored here comes back as an empty field, because onNotification maps a null
        // logName to "".
        c.logName = SwingHelper.getTrimmedTextOrNull(pathField);
        c.browserStart = enableCheckBox.isSelected();
        String url = SwingHelper.getFieldText(urlField);
        // For example, an empty field is saved as about:blank, and onNotification then shows
        // about:blank in the field.
        if (url.isEmpty()) {
            // about:blank is a default value for a home page URL
            url = "about:blank";
        }
        c.homeUrl = url;
    }

    @Override
    protected final void onNotification(AppConfig c) {
        enableCheckBox.setSelected(c.browserStart);
        pathField.setText((c.logName != null) ? c.logName : "");
        urlField.setText(c.homeUrl);
        updateEnabledState();
    }

    @Override
    public final boolean canHandle(AbstractConfig c) {
        // Strings are compared with ArrayEquality.differs and the boolean with !=. The result is
        // also stored in italic.
        return italic = ArrayEquality.differs(formatter.logName, c.logName)
                || (formatter.browserStart != c.browserStart)
                || ArrayEquality.differs(formatter.homeUrl, c.homeUrl);
    }

    private void updateEnabledState() {
        // The label and the field are enabled or disabled together, following the box's selection.
        boolean e = enableCheckBox.isSelected();
        SwingHelper.setEnabledWithFocus(urlField, e);
        SwingHelper.setEnabledWithFocus(urlLabel, e);
    }

    @Override
    public final void refreshContent() {
        labels.setEditorPaneText(editor, Messages.format(701,
                new Object[]{formatter.documentationUrl(HelpTopics.mainMenuHelp, null)}), null);
        labels.setLabelResource(pathLabel, 699, 702);
        labels.setFieldResource(pathField, 702, 699);
        labels.setButtonResource(browseButton, 698);
        labels.setButtonResources(enableCheckBox, 696, 700);
        labels.setLabelResource(urlLabel, 695, 700);
        labels.setFieldResource(urlField, 700, 695);
    }

    @Override
    public final int getTextId() {
        return 703;
    }

    @Override
    public final int getTooltipId() {
        return 702;
    }

    @Override
    public final String[] getCopyParts() {
        return HelpTopics.browserHelp;
    }
}

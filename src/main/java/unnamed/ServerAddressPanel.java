package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class ServerAddressPanel extends AbstractPanelNode implements ConfigReader {
    private final JTextField hostField;
    private final JLabel hostLabel;
    private final JTextField portField;
    private final JLabel portLabel;
    private LabeledSection notePanel;
    private final JEditorPane noteEditor;
    private OptionsNode parentPage;

    ServerAddressPanel(OptionsNode p) {
        super(p);
        parentPage = p;
        hostField = SwingHelper.createTextField(null, null, 15, parentPage.owner.documentListener);
        hostLabel = SwingHelper.createFieldLabel(hostField);
        portField = SwingHelper.createTextField(new DigitDocument(formatter.proxyPort),
                null,
                5, parentPage.owner.documentListener);
        portLabel = SwingHelper.createFieldLabel(portField);
        noteEditor = SwingHelper.createEditorPane(false, 0, 0);
    }

    @Override
    public final void layoutPanel() {
        CellConstraints cc = new CellConstraints();
        //                   1
        FormLayout formlayout = new FormLayout("p:g", "p");
        notePanel = new LabeledSection(formlayout);
        notePanel.add(noteEditor, cc.xy(1, 1));
        //                  1   2   3               4   5   6   7
        FormLayout fl = new FormLayout("p,   3dlu,   p:g,   4dlu,   p,  3dlu,   p:n",
        //                  1       2       3   4
                "               p,      p, 15dlu,   p");
        panel.setLayout(fl);

        // The intro pane and the note section below span all seven columns.
        panel.add(editor, cc.xyw(1, 1, 7));

        panel.add(hostLabel, cc.xy(1, 2));
        panel.add(hostField, cc.xy(3, 2));

        panel.add(portLabel, cc.xy(5, 2));
        panel.add(portField, cc.xy(7, 2));

        panel.add(notePanel, cc.xyw(1, 4, 7));
    }

    @Override
    protected final void onSelectionChanged(AbstractConfig c) {
        c.proxyHost = hostField.getText().trim();
        if (c.proxyHost.isEmpty()) {
            //
            // An empty host falls back to the loopback address
            //
            c.proxyHost = "127.0.0.1";
        }
        c.proxyPort = SwingHelper.getDocumentValue(portField, 8080);
    }

    @Override
    protected final void onNotification(AppConfig c) {
        hostField.setText(c.proxyHost);
        SwingHelper.setDocumentValue(portField, c.proxyPort);
    }

    @Override
    public final boolean canHandle(AbstractConfig c) {
        // The host is compared with ArrayEquality.differs and the port with !=. The result is also
        // stored in italic.
        return italic = ArrayEquality.differs(formatter.proxyHost, c.proxyHost)
                || (formatter.proxyPort != c.proxyPort);
    }

    @Override
    public final void refreshContent() {
        labels.setEditorPaneResource(editor, 733);
        // Each label and its field use the same two resource ids in swapped order, the same
        // pairing the other pages use.
        labels.setLabelResource(hostLabel, 731, 734);
        labels.setFieldResource(hostField, 734, 731);
        labels.setLabelResource(portLabel, 730, 734);
        labels.setFieldResource(portField, 734, 730);
        notePanel.setTitle(723, 723);
        labels.setEditorPaneResource(noteEditor, 732);
    }

    @Override
    public final int getTextId() {
        return 735;
    }

    @Override
    public final int getTooltipId() {
        return 734;
    }

    @Override
    public final String[] getCopyParts() {
        return HelpTopics.proxyServerHelp;
    }
}

/*
 * Settings page for a single port value, portSSL, plus a note section. The port field uses a
 * DigitDocument seeded from the formatter's current portSSL, and its edits report to the owner's
 * document listener. onSelectionChanged and onNotification convert between the field and the
 * config, and canHandle marks a port that differs.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class ProxyPanel extends AbstractPanelNode implements ConfigReader {
    private final JTextField portField;
    private final JLabel portLabel;
    private LabeledSection notePanel;
    private final JEditorPane descriptionPane;
    private OptionsNode parentPage;

    ProxyPanel(OptionsNode p) {
        super(p);
        parentPage = p;
        // formatter is cast to AbstractConfig to read portSSL, so construction throws
        // ClassCastException if formatter is not an AbstractConfig.
        portField = SwingHelper.createTextField(new DigitDocument(((AbstractConfig) formatter).portSSL), null,
                5, parentPage.owner.documentListener);
        portLabel = SwingHelper.createFieldLabel(portField);
        descriptionPane = SwingHelper.createEditorPane(false, 0, 0);
    }

    @Override
    public final void layoutPanel() {
        portLabel.setOpaque(false);
        CellConstraints cc = new CellConstraints();
        //                   1
        FormLayout formlayout = new FormLayout("p:g", "p");
        notePanel = new LabeledSection(formlayout);
        notePanel.add(descriptionPane, cc.xy(1, 1));
        //                  1           2           3
        FormLayout fl = new FormLayout("p,          3dlu,  p:g",
        //                  1   2       3           4
                "               p,  p, 15dlu,       p");
        panel.setLayout(fl);

        panel.add(editor, cc.xyw(1, 1, 3));

        panel.add(portLabel, cc.xy(1, 2));
        panel.add(portField, cc.xy(3, 2));
        panel.add(notePanel, cc.xyw(1, 4, 3));

        // Set after layout. Calling setBackground on the component overrides the look-and-feel
        // default for this field only.
        portField.setBackground(Color.WHITE);
    }

    @Override
    protected final void onSelectionChanged(AbstractConfig c) {
        c.portSSL = SwingHelper.getDocumentValue(portField, 8888);
    }

    @Override
    protected final void onNotification(AppConfig c) {
        // The incoming AppConfig must be an AbstractConfig; otherwise the cast throws
        // ClassCastException.
        SwingHelper.setDocumentValue(portField, ((AbstractConfig) c).portSSL);
    }

    @Override
    public final boolean canHandle(AbstractConfig c) {
        return italic = ((AbstractConfig) formatter).portSSL != c.portSSL;
    }

    @Override
    public final void refreshContent() {
        labels.setEditorPaneResource(editor, 726);
        labels.setLabelResource(portLabel, 725, 724);
        labels.setFieldResource(portField, 724, 725);
        notePanel.setTitle(723, 723);
        labels.setEditorPaneResource(descriptionPane, 732);
    }

    @Override
    public final int getTextId() {
        return 728;
    }

    /**
     * Overrides toString with its own message, as LaunchPanel does. The other pages shown rely on
     * the inherited toString.
     */
    @Override
    public final String toString() {
        return Messages.getString(729);
    }

    @Override
    public final int getTooltipId() {
        return 727;
    }

    @Override
    public final String[] getCopyParts() {
        return HelpTopics.httpsHelp;
    }

}

/*
 * Step panel for the proxy host and port stored in config. Both field documents report to a
 * DocumentChangeListener2 bound to this panel. refresh tracks whether both fields hold text and
 * asks the wizard to update its buttons, and isModified reports that flag. nextState copies the
 * fields back into config, loads options through MainOptionsLoader and moves to state 21.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

final class HostPortPanel extends AbstractStepPanel
implements Refreshable2 {
	private final HtmlPane headerView = new HtmlPane();
	private final JTextField hostField = SwingHelper.createTextField((PlainDocument)null, (String)null, 15);
	/**
	 * Port digits are seeded from config.proxyPort; the host is filled in the constructor after
	 * its listener is attached.
	 */
	private final JTextField portField = SwingHelper.createTextField(new DigitDocument(config.proxyPort), null, 5);
	private final JLabel hostLabel = SwingHelper.createFieldLabel(this.hostField);
	private final JLabel portLabel = SwingHelper.createFieldLabel(this.portField);
	private boolean valid = false;

	HostPortPanel(WizardFrame context) {
		super(context);
		DocumentChangeListener2 modelListener = new DocumentChangeListener2(this);
		this.hostField.getDocument().addDocumentListener(modelListener);
		this.portField.getDocument().addDocumentListener(modelListener);
		this.hostField.setText(config.proxyHost);
		this.context.attachAccessibleParent(this.headerView);
		linkAccessibleParent(this.hostLabel, this.headerView);
		linkAccessibleParent(this.hostField, this.headerView);
		linkAccessibleParent(this.portLabel, this.headerView);
		linkAccessibleParent(this.portField, this.headerView);
		CellConstraints cc = new CellConstraints();
		setLayout(
				new FormLayout("p, 3dlu, p:g, 4dlu, p, 3dlu, p:n", "p, 15dlu, p"));
		add(this.headerView, cc.xyw(1, 1, 7));
		add(this.hostLabel, cc.xy(1, 3));
		add(this.hostField, cc.xy(3, 3));
		add(this.portLabel, cc.xy(5, 3));
		add(this.portField, cc.xy(7, 3));
	}

	@Override
	public final void execute() {
		// Recomputes validity on entry so the buttons match the text the fields already hold, then
		// puts the caret in the port field.
		refresh();
		this.portField.grabFocus();
	}

	@Override
	public final int errorState() {
		return 22;
	}

	@Override
	public final boolean isModified() {
		return this.valid;
	}

	@Override
	public final int nextState() {
		config.proxyHost = SwingHelper.getFieldText(this.hostField);
		if (config.proxyHost.isEmpty()) config.proxyHost = "127.0.0.1";
		config.proxyPort = SwingHelper.getDocumentValue(this.portField, 8080);
		new MainOptionsLoader().loadOptions(config);
		return 21;
	}

	@Override
	public final void refresh() {
		boolean isValid = (SwingHelper.getTrimmedTextOrNull(this.hostField) != null) && (SwingHelper.getTrimmedTextOrNull(this.portField) != null);
		// Only a change of validity triggers updateButtonStates, not every keystroke.
		if (isValid != this.valid) {
			this.valid = isValid;
			this.context.updateButtonStates();
		}
	}

	@Override
	protected final void updateLabels() {
		this.context.showMessage(-1, 735);
		ui.setEditorPaneResource(this.headerView, 733);
		ui.setLabelResource(this.hostLabel, 731);
		ui.setFieldResource(this.hostField, -1, 731);
		ui.setLabelResource(this.portLabel, 730);
		ui.setFieldResource(this.portField, -1, 730);
	}

	@Override
	protected final String[][] getTextResources() {
		return new String[][] { HelpTopics.optionHelp , HelpTopics.proxyServerHelp };
	}
}

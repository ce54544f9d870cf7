/*
 * Step panel editing the HTTP proxy of config.currentSite. A checkbox enables or disables the host
 * and port fields through ProxyToggleListener, and document edits feed the same validity check.
 * That check updates the wizard buttons only when it flips, and it backs isModified. nextState
 * writes the values through setProxy, saves them only when they differ from the stored settings,
 * then moves to state 11.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

final class ProxySettingsPanel extends AbstractStepPanel
implements Refreshable2 {
	private final HtmlPane headerView = new HtmlPane();
	private final JCheckBox proxyEnabledBox = SwingHelper.createCheckBox(new ProxyToggleListener(this));
	private final JTextField hostField;
	private final JLabel statusLabel = new JLabel("");
	private final JTextField portField;
	private boolean valid = false;

	ProxySettingsPanel(WizardFrame ctx) {
		super(ctx);
		WebAssistantSettings settings = config.currentSite;
		DocumentChangeListener2 modelListener = new DocumentChangeListener2(this);

		// Both fields start from the site's stored httpHost and httpPort.
		this.hostField = SwingHelper.createTextField((PlainDocument)null, settings.httpHost, 5);
		this.hostField.getDocument().addDocumentListener(modelListener);
		this.portField = SwingHelper.createTextField(new DigitDocument(settings.httpPort), null, 5);
		this.portField.getDocument().addDocumentListener(modelListener);

		// setSelected fires no action event, so updateEnabledState is called directly to make the
		// fields match the checkbox.
		this.proxyEnabledBox.setSelected(true);
		updateEnabledState();

		this.context.attachAccessibleParent(this.headerView);
		linkAccessibleParent(this.proxyEnabledBox, this.headerView);
		linkAccessibleParent(this.hostField, this.headerView);
		linkAccessibleParent(this.statusLabel, this.headerView);
		linkAccessibleParent(this.portField, this.headerView);
		setLayout(
				new FormLayout("p, 3dlu, p:g, 5dlu, p, p", "p, 10dlu, p"));
		CellConstraints cons = new CellConstraints();
		add(this.headerView, cons.xyw(1, 1, 6));
		add(this.proxyEnabledBox, cons.xy(1, 3));
		add(this.hostField, cons.xy(3, 3));
		add(this.statusLabel, cons.xy(5, 3));
		add(this.portField, cons.xy(6, 3));
	}

	@Override
	public final void execute() {
		refresh();
		if (this.proxyEnabledBox.isSelected())
			this.hostField.grabFocus();
		else
			this.proxyEnabledBox.grabFocus();
	}

	@Override
	public final int nextState() {
	    WebAssistantSettings cfg = config.currentSite;
		boolean proxyEnabled = this.proxyEnabledBox.isSelected();
		String host = SwingHelper.getFieldText(this.hostField);
		// Protocol.HTTP.defaultPort is the fallback passed to getValue for the port.
		int port = ((DigitDocument)this.portField.getDocument()).getValue(Protocol.HTTP.defaultPort);
		// Nothing is written or saved when the enabled flag, host and port all match the stored
		// values; state 11 is returned either way.
		if ((proxyEnabled != cfg.useHttpProxy) || 
				(!host.equals(cfg.httpHost)) || 
				(port != cfg.httpPort)) {
			cfg.setProxy(Protocol.HTTP, proxyEnabled, host, port, false, null, null, false, null, null, null, null);
			new SurfSetConfig().save(cfg);
		}
		return 11;
	}

	@Override
	public final int errorState() {
		return 12;
	}

	@Override
	public final boolean isModified() {
		return this.valid;
	}

	final void updateEnabledState() {
		boolean enabled = this.proxyEnabledBox.isSelected();
		setFieldEnabled(this.hostField, enabled);
		setComponentEnabled(this.statusLabel, enabled);
		setFieldEnabled(this.portField, enabled);
	}

	@Override
	public final void refresh() {
		// Valid when the box is unchecked, or when it is checked and both fields hold trimmed
		// text. For example, checked with an empty host is invalid, and unchecked with empty
		// fields is valid.
		boolean isValid = (this.proxyEnabledBox.isSelected()) && (SwingHelper.getTrimmedTextOrNull(this.hostField) != null) && (SwingHelper.getTrimmedTextOrNull(this.portField) != null) || (!this.proxyEnabledBox.isSelected());
		if (isValid != this.valid) {
			this.valid = isValid;
			this.context.updateButtonStates();
		}
	}

	@Override
	protected final void updateLabels() {
		this.context.showMessage(-1, 496);
		ui.setEditorPaneResource(this.headerView, 495);
		ui.setButtonResource(this.proxyEnabledBox, 798);
		ui.setFieldResource(this.hostField, -1, 798);
		ui.setLabelResource(this.statusLabel, 797);
		ui.setFieldResource(this.portField, -1, 797);
	}
}

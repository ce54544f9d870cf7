/*
 * Builds a Swing form for HTTP, HTTPS and FTP proxy settings, plus a checkbox and text field pair
 * that sit above the manual sections. The constructor creates the widgets, layoutPanel places them
 * and refreshContent applies their message texts. loadSettings copies a WebAssistantSettings into
 * the widgets, and saveSettings writes them back through setProxy. Every checkbox reports to
 * actionPerformed, which recomputes which widgets are enabled and then asks the owner to refresh.
 * Every text field shares the owner's documentListener. hasChanges compares the owner's current
 * settings with a given set field by field.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class ProxySettingsPanel2 extends SettingsPage implements ActionListener {


	/**
	 * The HTTP section has four groups: the enable box with host and port, a credentials box
	 * gating user and password, and an NTLM box gating four more fields.
	 */
	private final JCheckBox httpEnabled;
	private final JTextField httpHost;
	private final JTextField httpPort;
	private final JLabel httpPortLabel;
	private final JCheckBox httpCredentialsEnabled;
	private final JTextField httpUser;
	private final JLabel httpUserLabel;
	private final JTextField httpPassword;
	private final JLabel httpPasswordLabel;
	private final JCheckBox httpNtlmEnabled;
	private final JTextField httpDomain;
	private final JLabel httpDomainLabel;
	private final JTextField httpRealm;
	private final JLabel httpRealmLabel;
	private final JTextField httpWorkstation;
	private final JLabel httpWorkstationLabel;
	private final JTextField httpNt;
	private final JLabel httpNtLabel;
	/**
	 * The HTTPS section repeats the HTTP group field for field.
	 */
	private final JCheckBox httpsEnabled;
	private final JTextField httpsHost;
	private final JTextField httpsPort;
	private final JLabel httpsPortLabel;
	private final JCheckBox httpsCredentialsEnabled;
	private final JTextField httpsUser;
	private final JLabel httpsUserLabel;
	private final JTextField httpsPassword;
	private final JLabel httpsPasswordLabel;
	private final JCheckBox httpsNtlmEnabled;
	private final JTextField httpsDomain;
	private final JLabel httpsDomainLabel;
	private final JTextField httpsRealm;
	private final JLabel httpsRealmLabel;
	private final JTextField httpsWorkstation;
	private final JLabel httpsWorkstationLabel;
	private final JTextField httpsNt;
	private final JLabel httpsNtLabel;
	/**
	 * The FTP section has no NTLM group and no user label; its credentials checkbox stands in
	 * front of the user field instead.
	 */
	private final JCheckBox ftpEnabled;
	private final JTextField ftpHost;
	private final JTextField ftpPort;
	private final JLabel ftpPortLabel;
	private final JCheckBox ftpCredentialsEnabled;
	private final JTextField ftpUser;
	private final JTextField ftpPassword;
	private final JLabel ftpPasswordLabel;
	/**
	 * The code stores these two widgets as useAltRules and sourceUrl. While the box is enabled and
	 * ticked, all three manual sections are disabled.
	 */
	private final JCheckBox useSystemProxy;
	private final JTextField noProxyHosts;
	/**
	 * This holds the tabs page so the handlers can reach its owner's listener and refresh after
	 * construction.
	 */
	private SettingsTabsPage preferences;


	ProxySettingsPanel2(SettingsTabsPage preferences) {

		super(preferences);
		this.preferences = preferences;

		// Passing this as the listener routes every checkbox toggle to actionPerformed.
		httpEnabled = SwingHelper.createCheckBox(this);
		httpHost = SwingHelper.createTextField(null, null, 10, preferences.owner.documentListener);
		// The port document is built with 80, and saveSettings passes the same 80 to
		// getDocumentValue; HTTPS and FTP pair 443 and 21 the same way.
		httpPort = SwingHelper.createTextField(new DigitDocument(80), null, 5,
				preferences.owner.documentListener);
		httpPortLabel = SwingHelper.createFieldLabel(httpPort);
		httpCredentialsEnabled = SwingHelper.createCheckBox(this);
		httpUser = SwingHelper.createTextField(preferences.owner.documentListener);
		httpUserLabel = SwingHelper.createFieldLabel(httpUser);
		httpPassword = SwingHelper.createTextField(preferences.owner.documentListener);
		httpPasswordLabel = SwingHelper.createFieldLabel(httpPassword);
		httpNtlmEnabled = SwingHelper.createCheckBox(this);
		httpDomain = SwingHelper.createTextField(preferences.owner.documentListener);
		httpDomainLabel = SwingHelper.createFieldLabel(httpDomain);
		httpRealm = SwingHelper.createTextField(preferences.owner.documentListener);
		httpRealmLabel = SwingHelper.createFieldLabel(httpRealm);
		httpWorkstation = SwingHelper.createTextField(preferences.owner.documentListener);
		httpWorkstationLabel = SwingHelper.createFieldLabel(httpWorkstation);
		httpNt = SwingHelper.createTextField(preferences.owner.documentListener);
		httpNtLabel = SwingHelper.createFieldLabel(httpNt);
		httpsEnabled = SwingHelper.createCheckBox(this);
		httpsHost = SwingHelper.createTextField(null, null, 10, preferences.owner.documentListener);
		httpsPort = SwingHelper.createTextField(new DigitDocument(443), null, 5,
				preferences.owner.documentListener);
		httpsPortLabel = SwingHelper.createFieldLabel(httpsPort);
		httpsCredentialsEnabled = SwingHelper.createCheckBox(this);
		httpsUser = SwingHelper.createTextField(preferences.owner.documentListener);
		httpsUserLabel = SwingHelper.createFieldLabel(httpsUser);
		httpsPassword = SwingHelper.createTextField(preferences.owner.documentListener);
		httpsPasswordLabel = SwingHelper.createFieldLabel(httpsPassword);
		httpsNtlmEnabled = SwingHelper.createCheckBox(this);
		httpsDomain = SwingHelper.createTextField(preferences.owner.documentListener);
		httpsDomainLabel = SwingHelper.createFieldLabel(httpsDomain);
		httpsRealm = SwingHelper.createTextField(preferences.owner.documentListener);
		httpsRealmLabel = SwingHelper.createFieldLabel(httpsRealm);
		httpsWorkstation = SwingHelper.createTextField(preferences.owner.documentListener);
		httpsWorkstationLabel = SwingHelper.createFieldLabel(httpsWorkstation);
		httpsNt = SwingHelper.createTextField(preferences.owner.documentListener);
		httpsNtLabel = SwingHelper.createFieldLabel(httpsNt);
		ftpEnabled = SwingHelper.createCheckBox(this);
		ftpHost = SwingHelper.createTextField(null, null, 10, preferences.owner.documentListener);
		ftpPort = SwingHelper.createTextField(new DigitDocument(21), null, 5,
				preferences.owner.documentListener);
		ftpPortLabel = SwingHelper.createFieldLabel(ftpPort);
		ftpCredentialsEnabled = SwingHelper.createCheckBox(this);
		ftpUser = SwingHelper.createTextField(preferences.owner.documentListener);
		ftpPassword = SwingHelper.createTextField(preferences.owner.documentListener);
		ftpPasswordLabel = SwingHelper.createFieldLabel(ftpPassword);
		useSystemProxy = SwingHelper.createCheckBox(this);
		noProxyHosts = SwingHelper.createTextField(preferences.owner.documentListener);
	}


	/**
	 * A checkbox toggle can enable or disable a whole group, so states are recomputed before the
	 * owner refreshes.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		updateEnabledStates();
		preferences.owner.refresh();
	}


	@Override
	public final void layoutPanel() {

		CellConstraints cc = new CellConstraints();

		// Column 1 is a 10dlu indent. Each checkbox spans columns 1 to 7 so its text can run past
		// that indent, while labels and fields fill columns 2, 4, 6 and 8.
		JPanel httpCredentialsPanel = new JPanel(
				new FormLayout("10dlu, p, 4dlu, p:g, 5dlu, p, 2dlu, p:g", "p,p,5dlu, p,p,2dlu,p"));
		httpCredentialsPanel.setOpaque(false);
		httpCredentialsPanel.add(httpCredentialsEnabled, cc.xyw(1, 1, 7));
		httpCredentialsPanel.add(httpUserLabel, cc.xy(2, 2));
		httpCredentialsPanel.add(httpUser, cc.xy(4, 2));
		httpCredentialsPanel.add(httpPasswordLabel, cc.xy(6, 2));
		httpCredentialsPanel.add(httpPassword, cc.xy(8, 2));
		httpCredentialsPanel.add(httpNtlmEnabled, cc.xyw(1, 4, 7));
		httpCredentialsPanel.add(httpDomainLabel, cc.xy(2, 5));
		httpCredentialsPanel.add(httpDomain, cc.xy(4, 5));
		httpCredentialsPanel.add(httpRealmLabel, cc.xy(6, 5));
		httpCredentialsPanel.add(httpRealm, cc.xy(8, 5));
		httpCredentialsPanel.add(httpWorkstationLabel, cc.xy(2, 7));
		httpCredentialsPanel.add(httpWorkstation, cc.xy(4, 7));
		httpCredentialsPanel.add(httpNtLabel, cc.xy(6, 7));
		httpCredentialsPanel.add(httpNt, cc.xy(8, 7));

		JPanel httpsCredentialsPanel = new JPanel(
				new FormLayout("10dlu, p, 4dlu, p:g, 5dlu, p, 2dlu, p:g", "p,p, 5dlu, p,p,2dlu,p"));
		httpsCredentialsPanel.setOpaque(false);
		httpsCredentialsPanel.add(httpsCredentialsEnabled, cc.xyw(1, 1, 7));
		httpsCredentialsPanel.add(httpsUserLabel, cc.xy(2, 2));
		httpsCredentialsPanel.add(httpsUser, cc.xy(4, 2));
		httpsCredentialsPanel.add(httpsPasswordLabel, cc.xy(6, 2));
		httpsCredentialsPanel.add(httpsPassword, cc.xy(8, 2));
		httpsCredentialsPanel.add(httpsNtlmEnabled, cc.xyw(1, 4, 7));
		httpsCredentialsPanel.add(httpsDomainLabel, cc.xy(2, 5));
		httpsCredentialsPanel.add(httpsDomain, cc.xy(4, 5));
		httpsCredentialsPanel.add(httpsRealmLabel, cc.xy(6, 5));
		httpsCredentialsPanel.add(httpsRealm, cc.xy(8, 5));
		httpsCredentialsPanel.add(httpsWorkstationLabel, cc.xy(2, 7));
		httpsCredentialsPanel.add(httpsWorkstation, cc.xy(4, 7));
		httpsCredentialsPanel.add(httpsNtLabel, cc.xy(6, 7));
		httpsCredentialsPanel.add(httpsNt, cc.xy(8, 7));

		// The FTP credentials fit on one row: the checkbox sits in column 1, where the other
		// panels put the user label.
		JPanel ftpCredentialsPanel = new JPanel(new FormLayout("p, 4dlu, p:g, 5dlu, p, 2dlu, p:g", "p"));
		ftpCredentialsPanel.setOpaque(false);
		ftpCredentialsPanel.add(ftpCredentialsEnabled, cc.xy(1, 1));
		ftpCredentialsPanel.add(ftpUser, cc.xy(3, 1));
		ftpCredentialsPanel.add(ftpPasswordLabel, cc.xy(5, 1));
		ftpCredentialsPanel.add(ftpPassword, cc.xy(7, 1));

		// The odd rows and rows 13 and below are spacing. Content sits in row 1 (editor), rows 2,
		// 6 and 10 (the enable lines), rows 4, 8 and 12 (the credential panels) and row 14 (the
		// checkbox and field pair).
		panel.setLayout(new FormLayout("10dlu, max(45dlu;p), 2dlu, p:g, 5dlu, p, 2dlu, p",
				"p,   p, 5dlu, p, 10dlu, p, 5dlu, p, 10dlu, p, 5dlu, p, 20dlu, p"));
		panel.add(editor, cc.xyw(1, 1, 8));
		panel.add(httpEnabled, cc.xyw(1, 2, 2, "f,f"));
		panel.add(httpHost, cc.xy(4, 2));
		panel.add(httpPortLabel, cc.xy(6, 2));
		panel.add(httpPort, cc.xy(8, 2));
		panel.add(httpsEnabled, cc.xyw(1, 6, 2));
		panel.add(httpsHost, cc.xy(4, 6));
		panel.add(httpsPortLabel, cc.xy(6, 6));
		panel.add(httpsPort, cc.xy(8, 6));
		panel.add(ftpEnabled, cc.xyw(1, 10, 2));
		panel.add(ftpHost, cc.xy(4, 10));
		panel.add(ftpPortLabel, cc.xy(6, 10));
		panel.add(ftpPort, cc.xy(8, 10));
		// The credential panels start in column 2, one column right of their enable boxes, and
		// span to column 8.
		panel.add(httpCredentialsPanel, cc.xyw(2, 4, 7));
		panel.add(httpsCredentialsPanel, cc.xyw(2, 8, 7));
		panel.add(ftpCredentialsPanel, cc.xyw(2, 12, 7));
		panel.add(useSystemProxy, cc.xyw(1, 14, 2));
		panel.add(noProxyHosts, cc.xyw(4, 14, 5));
	}


	/**
	 * Computes enabled flags top down. The outer flag decides whether the manual sections are
	 * usable, each section's box gates its host and port, and each inner box gates its own fields.
	 * Example: scripting on and the box ticked gives enabled true, so httpOn is false and every
	 * HTTP widget, including httpEnabled itself, is disabled whatever is ticked.
	 */
	private void updateEnabledStates() {

		boolean enabled;

		// Without scripting, the checkbox is disabled and treated as unticked, so the manual
		// sections stay usable.
		if (AppConfig.INSTANCE.scripting)
			enabled = useSystemProxy.isSelected();
		else {
			SwingHelper.setEnabledWithFocus(useSystemProxy, false);
			enabled = false;
		}

		SwingHelper.setEnabledWithFocus(noProxyHosts, enabled);

		// the manual proxy settings are only editable while the system proxy is not used
		boolean httpOn = !enabled && httpEnabled.isSelected();
		// The section's own checkbox follows only the outer flag. The widgets below also need that
		// checkbox ticked.
		SwingHelper.setEnabledWithFocus(httpEnabled, !enabled);
		SwingHelper.setEnabledWithFocus(httpHost, httpOn);
		SwingHelper.setEnabledWithFocus(httpPortLabel, httpOn);
		SwingHelper.setEnabledWithFocus(httpPort, httpOn);
		SwingHelper.setEnabledWithFocus(httpCredentialsEnabled, httpOn);
		// The NTLM box shares the credentials box's condition, so it can be ticked independently
		// of credentials.
		SwingHelper.setEnabledWithFocus(httpNtlmEnabled, httpOn);
		boolean httpCredentialsOn = httpOn && httpCredentialsEnabled.isSelected();
		SwingHelper.setEnabledWithFocus(httpUserLabel, httpCredentialsOn);
		SwingHelper.setEnabledWithFocus(httpUser, httpCredentialsOn);
		SwingHelper.setEnabledWithFocus(httpPasswordLabel, httpCredentialsOn);
		SwingHelper.setEnabledWithFocus(httpPassword, httpCredentialsOn);
		// The NTLM fields depend only on the NTLM box and the section flag, not on the credentials
		// box.
		boolean httpNtlmOn = httpOn && httpNtlmEnabled.isSelected();
		SwingHelper.setEnabledWithFocus(httpDomainLabel, httpNtlmOn);
		SwingHelper.setEnabledWithFocus(httpDomain, httpNtlmOn);
		SwingHelper.setEnabledWithFocus(httpRealmLabel, httpNtlmOn);
		SwingHelper.setEnabledWithFocus(httpRealm, httpNtlmOn);
		SwingHelper.setEnabledWithFocus(httpWorkstationLabel, httpNtlmOn);
		SwingHelper.setEnabledWithFocus(httpWorkstation, httpNtlmOn);
		SwingHelper.setEnabledWithFocus(httpNtLabel, httpNtlmOn);
		SwingHelper.setEnabledWithFocus(httpNt, httpNtlmOn);

		boolean httpsOn = !enabled && httpsEnabled.isSelected();
		SwingHelper.setEnabledWithFocus(httpsEnabled, !enabled);
		SwingHelper.setEnabledWithFocus(httpsHost, httpsOn);
		SwingHelper.setEnabledWithFocus(httpsPortLabel, httpsOn);
		SwingHelper.setEnabledWithFocus(httpsPort, httpsOn);
		SwingHelper.setEnabledWithFocus(httpsCredentialsEnabled, httpsOn);
		SwingHelper.setEnabledWithFocus(httpsNtlmEnabled, httpsOn);
		boolean httpsCredentialsOn = httpsOn && httpsCredentialsEnabled.isSelected();
		SwingHelper.setEnabledWithFocus(httpsUserLabel, httpsCredentialsOn);
		SwingHelper.setEnabledWithFocus(httpsUser, httpsCredentialsOn);
		SwingHelper.setEnabledWithFocus(httpsPasswordLabel, httpsCredentialsOn);
		SwingHelper.setEnabledWithFocus(httpsPassword, httpsCredentialsOn);
		boolean httpsNtlmOn = httpsOn && httpsNtlmEnabled.isSelected();
		SwingHelper.setEnabledWithFocus(httpsDomainLabel, httpsNtlmOn);
		SwingHelper.setEnabledWithFocus(httpsDomain, httpsNtlmOn);
		SwingHelper.setEnabledWithFocus(httpsRealmLabel, httpsNtlmOn);
		SwingHelper.setEnabledWithFocus(httpsRealm, httpsNtlmOn);
		SwingHelper.setEnabledWithFocus(httpsWorkstationLabel, httpsNtlmOn);
		SwingHelper.setEnabledWithFocus(httpsWorkstation, httpsNtlmOn);
		SwingHelper.setEnabledWithFocus(httpsNtLabel, httpsNtlmOn);
		SwingHelper.setEnabledWithFocus(httpsNt, httpsNtlmOn);

		// FTP has only the credentials level beneath its section flag.
		boolean ftpOn = !enabled && ftpEnabled.isSelected();
		SwingHelper.setEnabledWithFocus(ftpEnabled, !enabled);
		SwingHelper.setEnabledWithFocus(ftpHost, ftpOn);
		SwingHelper.setEnabledWithFocus(ftpPortLabel, ftpOn);
		SwingHelper.setEnabledWithFocus(ftpPort, ftpOn);
		SwingHelper.setEnabledWithFocus(ftpCredentialsEnabled, ftpOn);
		boolean ftpCredentialsOn = ftpOn && ftpCredentialsEnabled.isSelected();
		SwingHelper.setEnabledWithFocus(ftpUser, ftpCredentialsOn);
		SwingHelper.setEnabledWithFocus(ftpPasswordLabel, ftpCredentialsOn);
		SwingHelper.setEnabledWithFocus(ftpPassword, ftpCredentialsOn);
	}


	/**
	 * Writes the widget values into the settings object. It writes the pair of fields first, then
	 * one setProxy call per protocol, each taking the enable flag, host, port, credential flag,
	 * user and password, then the NTLM flag and four strings.
	 */
	@Override
	final protected void saveSettings(WebAssistantSettings currentSurfSet) {

		// The comparison must run before sourceUrl is overwritten. Otherwise it would always
		// compare the field with itself and never clear scriptText.
		String s = SwingHelper.getFieldText(noProxyHosts);

		// a changed URL drops the stored script text
		if (!s.equals(currentSurfSet.sourceUrl))
			currentSurfSet.scriptText = null;

		currentSurfSet.useAltRules = useSystemProxy.isSelected();
		currentSurfSet.sourceUrl = SwingHelper.getTrimmedTextOrNull(noProxyHosts);

		// Port fallbacks 80, 443 and 21 match the values the port documents were built with.
		currentSurfSet.setProxy(Protocol.HTTP, httpEnabled.isSelected(), SwingHelper.getFieldText(httpHost),
				SwingHelper.getDocumentValue(httpPort, 80), httpCredentialsEnabled.isSelected(),
				SwingHelper.getTrimmedTextOrNull(httpUser), SwingHelper.getTrimmedTextOrNull(httpPassword), httpNtlmEnabled.isSelected(),
				SwingHelper.getTrimmedTextOrNull(httpDomain), SwingHelper.getTrimmedTextOrNull(httpRealm),
				SwingHelper.getTrimmedTextOrNull(httpWorkstation), SwingHelper.getTrimmedTextOrNull(httpNt));

		currentSurfSet.setProxy(Protocol.HTTPS, httpsEnabled.isSelected(), SwingHelper.getFieldText(httpsHost),
				SwingHelper.getDocumentValue(httpsPort, 443), httpsCredentialsEnabled.isSelected(),
				SwingHelper.getTrimmedTextOrNull(httpsUser), SwingHelper.getTrimmedTextOrNull(httpsPassword),
				httpsNtlmEnabled.isSelected(), SwingHelper.getTrimmedTextOrNull(httpsDomain),
				SwingHelper.getTrimmedTextOrNull(httpsRealm), SwingHelper.getTrimmedTextOrNull(httpsWorkstation),
				SwingHelper.getTrimmedTextOrNull(httpsNt));

		// FTP has no NTLM widgets, so the NTLM flag is always false and the four strings are null.
		currentSurfSet.setProxy(Protocol.FTP, ftpEnabled.isSelected(), SwingHelper.getFieldText(ftpHost),
				SwingHelper.getDocumentValue(ftpPort, 21), ftpCredentialsEnabled.isSelected(),
				SwingHelper.getTrimmedTextOrNull(ftpUser), SwingHelper.getTrimmedTextOrNull(ftpPassword), false, null, null, null, null);
	}


	@Override
	final protected void loadSettings(WebAssistantSettings currentSurfSet) {

		useSystemProxy.setSelected(currentSurfSet.useAltRules);
		noProxyHosts.setText(currentSurfSet.sourceUrl);

		httpEnabled.setSelected(currentSurfSet.useHttpProxy);
		httpHost.setText(currentSurfSet.httpHost);
		// Ports go through setDocumentValue because their fields use DigitDocument.
		SwingHelper.setDocumentValue(httpPort, currentSurfSet.httpPort);
		httpCredentialsEnabled.setSelected(currentSurfSet.useHttpAuth);
		httpUser.setText(currentSurfSet.httpUser);
		httpPassword.setText(currentSurfSet.httpPassword);
		httpNtlmEnabled.setSelected(currentSurfSet.useHttpCredentials);
		httpDomain.setText(currentSurfSet.httpRealm);
		httpRealm.setText(currentSurfSet.httpDomain);
		httpWorkstation.setText(currentSurfSet.httpScheme);
		httpNt.setText(currentSurfSet.httpPath);

		httpsEnabled.setSelected(currentSurfSet.useHttpsProxy);
		httpsHost.setText(currentSurfSet.httpsHost);
		SwingHelper.setDocumentValue(httpsPort, currentSurfSet.httpsPort);
		httpsCredentialsEnabled.setSelected(currentSurfSet.useHttpsAuth);
		httpsUser.setText(currentSurfSet.httpsUser);
		httpsPassword.setText(currentSurfSet.httpsPassword);
		httpsNtlmEnabled.setSelected(currentSurfSet.useHttpsCredentials);
		httpsDomain.setText(currentSurfSet.httpsRealm);
		httpsRealm.setText(currentSurfSet.httpsDomain);
		httpsWorkstation.setText(currentSurfSet.httpsScheme);
		httpsNt.setText(currentSurfSet.httpsPath);

		ftpEnabled.setSelected(currentSurfSet.useFtpProxy);
		ftpHost.setText(currentSurfSet.ftpHost);
		SwingHelper.setDocumentValue(ftpPort, currentSurfSet.ftpPort);
		ftpCredentialsEnabled.setSelected(currentSurfSet.useFtpAuth);
		ftpUser.setText(currentSurfSet.ftpUser);
		ftpPassword.setText(currentSurfSet.ftpPassword);

		// JCheckBox.setSelected fires no ActionEvent, so actionPerformed does not run during
		// loading. This explicit call is what sets enabled states for the loaded values.
		updateEnabledStates();
	}


	@Override
	public final boolean hasChanges(WebAssistantSettings settings) {

		// compares the given settings with those held by the surf set panel
		WebAssistantSettings currentSurfSet = ((SurfSetPanel) preferences.owner).currentSurfSet;

		// Strings are compared through ArrayEquality.differs, and booleans and ports with !=. The
		// || chain stops at the first difference. scriptText is not compared, so a change that
		// only nulls it is not reported here.
		italic = currentSurfSet.useAltRules != settings.useAltRules
				|| ArrayEquality.differs(currentSurfSet.sourceUrl, settings.sourceUrl)
				|| currentSurfSet.useHttpProxy != settings.useHttpProxy
				|| ArrayEquality.differs(currentSurfSet.httpHost, settings.httpHost)
				|| currentSurfSet.httpPort != settings.httpPort
				|| currentSurfSet.useHttpAuth != settings.useHttpAuth
				|| ArrayEquality.differs(currentSurfSet.httpUser, settings.httpUser)
				|| ArrayEquality.differs(currentSurfSet.httpPassword, settings.httpPassword)
				|| currentSurfSet.useHttpCredentials != settings.useHttpCredentials
				|| ArrayEquality.differs(currentSurfSet.httpRealm, settings.httpRealm)
				|| ArrayEquality.differs(currentSurfSet.httpDomain, settings.httpDomain)
				|| ArrayEquality.differs(currentSurfSet.httpScheme, settings.httpScheme)
				|| ArrayEquality.differs(currentSurfSet.httpPath, settings.httpPath)
				|| currentSurfSet.useHttpsProxy != settings.useHttpsProxy
				|| ArrayEquality.differs(currentSurfSet.httpsHost, settings.httpsHost)
				|| currentSurfSet.httpsPort != settings.httpsPort
				|| currentSurfSet.useHttpsAuth != settings.useHttpsAuth
				|| ArrayEquality.differs(currentSurfSet.httpsUser, settings.httpsUser)
				|| ArrayEquality.differs(currentSurfSet.httpsPassword, settings.httpsPassword)
				|| currentSurfSet.useHttpsCredentials != settings.useHttpsCredentials
				|| ArrayEquality.differs(currentSurfSet.httpsRealm, settings.httpsRealm)
				|| ArrayEquality.differs(currentSurfSet.httpsDomain, settings.httpsDomain)
				|| ArrayEquality.differs(currentSurfSet.httpsScheme, settings.httpsScheme)
				|| ArrayEquality.differs(currentSurfSet.httpsPath, settings.httpsPath)
				|| currentSurfSet.useFtpProxy != settings.useFtpProxy
				|| ArrayEquality.differs(currentSurfSet.ftpHost, settings.ftpHost)
				|| currentSurfSet.ftpPort != settings.ftpPort
				|| currentSurfSet.useFtpAuth != settings.useFtpAuth
				|| ArrayEquality.differs(currentSurfSet.ftpUser, settings.ftpUser)
				|| ArrayEquality.differs(currentSurfSet.ftpPassword, settings.ftpPassword);

		// The result is kept in italic as well as returned.
		return italic;
	}


	@Override
	public final void refreshContent() {

		// The three protocol sections share message ids 800 and 799 for the enable box, 798 for
		// the host and 797 for the port. Only the protocol name formatted into 800 and 799
		// differs.
		labels.setEditorPaneResource(editor, 801);
		labels.setButtonTextPair(httpEnabled, Messages.format(800, new Object[]{"HTTP"}),
				Messages.format(799, new Object[]{"HTTP"}));
		labels.setFieldResource(httpHost, -1, 798);
		labels.setLabelResource(httpPortLabel, 797);
		labels.setFieldResource(httpPort, -1, 797);
		// Each label and its field share one id, for example 94 for both httpUserLabel and
		// httpUser. The NTLM fields reuse ids 94 and 93 from the user and password pair.
		labels.setButtonResource(httpCredentialsEnabled, 96);
		labels.setLabelResource(httpUserLabel, 94);
		labels.setFieldResource(httpUser, 94);
		labels.setLabelResource(httpPasswordLabel, 93);
		labels.setFieldResource(httpPassword, 93);
		labels.setButtonResource(httpNtlmEnabled, 95);
		labels.setLabelResource(httpDomainLabel, 94);
		labels.setFieldResource(httpDomain, 94);
		labels.setLabelResource(httpRealmLabel, 93);
		labels.setFieldResource(httpRealm, 93);
		labels.setLabelResource(httpWorkstationLabel, 92);
		labels.setFieldResource(httpWorkstation, 92);
		labels.setLabelResource(httpNtLabel, 91);
		labels.setFieldResource(httpNt, 91);
		labels.setButtonTextPair(httpsEnabled, Messages.format(800, new Object[]{"HTTPS"}),
				Messages.format(799, new Object[]{"HTTPS"}));
		labels.setFieldResource(httpsHost, -1, 798);
		labels.setLabelResource(httpsPortLabel, 797);
		labels.setFieldResource(httpsPort, -1, 797);
		labels.setButtonResource(httpsCredentialsEnabled, 96);
		labels.setLabelResource(httpsUserLabel, 94);
		labels.setFieldResource(httpsUser, 94);
		labels.setLabelResource(httpsPasswordLabel, 93);
		labels.setFieldResource(httpsPassword, 93);
		labels.setButtonResource(httpsNtlmEnabled, 95);
		labels.setLabelResource(httpsDomainLabel, 94);
		labels.setFieldResource(httpsDomain, 94);
		labels.setLabelResource(httpsRealmLabel, 93);
		labels.setFieldResource(httpsRealm, 93);
		labels.setLabelResource(httpsWorkstationLabel, 92);
		labels.setFieldResource(httpsWorkstation, 92);
		labels.setLabelResource(httpsNtLabel, 91);
		labels.setFieldResource(httpsNt, 91);
		labels.setButtonTextPair(ftpEnabled, Messages.format(800, new Object[]{"FTP"}),
				Messages.format(799, new Object[]{"FTP"}));
		labels.setFieldResource(ftpHost, -1, 798);
		labels.setLabelResource(ftpPortLabel, 797);
		labels.setFieldResource(ftpPort, -1, 797);
		// The FTP credentials box gets id 94, the user text, because it stands in front of the
		// user field in place of a label.
		labels.setButtonResource(ftpCredentialsEnabled, 94);
		labels.setFieldResource(ftpUser, 94);
		labels.setLabelResource(ftpPasswordLabel, 93);
		labels.setFieldResource(ftpPassword, 93);
		// This checkbox takes two ids, 795 and 794, and the text field shares 795 with it.
		labels.setButtonResources(useSystemProxy, 795, 794);
		labels.setFieldResource(noProxyHosts, 795);
	}


	@Override
	public final int getTextId() {

		// getTextId and getTooltipId return -1. The visible text comes from message 802 through
		// getDisplayText and toString instead.
		return -1;
	}


	@Override
	public final String getDisplayText() {

		return Messages.getString(802);
	}


	@Override
	public final int getTooltipId() {

		return -1;
	}


	@Override
	public final String toString() {

		return Messages.getString(802);
	}


	/**
	 * Returns the shared HelpTopics.proxyHelp array itself.
	 */
	@Override
	final public String[] getCopyParts() {

		return HelpTopics.proxyHelp;
	}
}

/*
 * Tree node, selected by id 22, that shows license details in four titled sections: a message
 * grid, a refresh button with a status label, notes, and a detail pane. layoutPanel fills the grid
 * through refreshMessages and stacks the sections, and refreshContent supplies the titles and
 * texts. Pressing the button defers a SystemInfoRefresher, which imports a register file and calls
 * refreshMessages again to rebuild the grid.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public final class SystemInfoPanel extends AbstractPanelNode implements ActionListener {
	LicenseManager app;
	
	/**
	 * Its layout is replaced on every refreshMessages call, so this initial one only lasts until
	 * the first build.
	 */
	private final LabeledSection messagePanel = new LabeledSection(new FormLayout("r:p, 3dlu, p", ""));
	private final LabeledSection buttonPanel = new LabeledSection(new FormLayout("p, p:g", "3dlu, p, 10dlu, p"));
	private final JButton refreshButton = SwingHelper.createButton(this);
	private final JLabel statusLabel = new JLabel();
	private final LabeledSection notesPanel = new LabeledSection(new FormLayout("p:g", "p"));
	private final JEditorPane notesPane = SwingHelper.createEditorPane(false, 0, 0);
	private final LabeledSection detailPanel = new LabeledSection(new FormLayout("p:g", "p"));
	private final JEditorPane detailPane = SwingHelper.createEditorPane(false, 0, 0);
	private final CellConstraints cellConstraints = new CellConstraints();
	final RootNode owner;
	
	public SystemInfoPanel(RootNode provider) {
		super(provider);
		this.owner = provider;
		this.app = LicenseManager.instance;
	}

	@Override
	public final boolean matchesId(int id) {
		return (22 == id) ? true : false;
	}

	/**
	 * The label goes in column 1 and the value in column 3, with column 2 as the 3dlu gap; the row
	 * must already be appended to the layout.
	 */
	private void addMessageRow(int rowNum, int labelStringId, String text) {
		messagePanel.add(SwingHelper.createColonLabel(labelStringId), cellConstraints.xy(1, rowNum));
		messagePanel.add(new JLabel(text), cellConstraints.xy(3, rowNum));
	}

	final void refreshMessages() {
		LicenseInfo info = LicenseManager.info;
		String str;
		// Clears the old rows and starts an empty layout, so repeated calls do not stack entries.
		messagePanel.removeAll();
		
		FormLayout layout = new FormLayout("r:p, 3dlu, p", "");
		messagePanel.setContentLayout(layout);
		// i always points at the next free content row; each entry appends a content row and a
		// 3dlu gap row, so i advances by 2.
		int i = 1;
		if ((str = info.company) != null) {
			layout.appendRow(RowSpec.decode("t:p"));
			// Multi-line company text is converted to HTML lines so the label shows its line
			// breaks.
			if (str.indexOf('\n') != -1) {
				str = SwingHelper.toHtmlLines(str); 
			}
			// Row 1 is used directly because the company is always the first entry.
			addMessageRow(1, 520, str);
			layout.appendRow(RowSpec.decode("3dlu"));
			i += 2;
		}
		
		// Dodanie imienia i nazwiska właściciele (licencji)
		if (info.hasName()) {
			layout.appendRow(RowSpec.decode("p"));
			addMessageRow(i, 556, Messages.getString(info.isAddressPresent() ? 518 : 519) + ' ' + info.getFullName());
			layout.appendRow(RowSpec.decode("3dlu"));
			i += 2;
		}
		
		// Dodanie e-maila (licencji)
		if (info.hasEmail()) {
			layout.appendRow(RowSpec.decode("p"));
			addMessageRow(i, 515, info.getEmail());
			layout.appendRow(RowSpec.decode("3dlu"));
			i += 2;
		}
		
		// Dodanie nazwy aplikacji
		if (i > 1) {
			layout.appendRow(RowSpec.decode("p"));
			addMessageRow(i, 694, LicenseManager.getEditionName());
			layout.appendRow(RowSpec.decode("3dlu"));
			i += 2;
		}

		// Dodanie wersji licencji
		layout.appendRow(RowSpec.decode("p"));
		addMessageRow(i, 578, info.getLicenseName());
		layout.appendRow(RowSpec.decode("3dlu"));
		i += 2;

		// Dodanie daty aktualizacji
		str = null;
		if (LicenseManager.hasFlag(2)) {
			str = Messages.getString(574);
		} else if (LicenseManager.hasFlag(4)) {
			layout.appendRow(RowSpec.decode("p"));
			addMessageRow(i, 577, AppConfig.INSTANCE.formatDate(info.updateDate));
			layout.appendRow(RowSpec.decode("3dlu"));
			i += 2;
		}
		
		// Dodanie informacji i kuponów rabatowych
		String optionalString = null;
		if ((optionalString = info.message) != null) {
			// The two parts are joined with two HTML breaks when both exist.
			str = str == null ? optionalString : str + "<br><br>" + optionalString;
		}
		if (str != null) {
			layout.appendRow(RowSpec.decode("t:p"));
			addMessageRow(i, 723, str);
			layout.appendRow(RowSpec.decode("3dlu"));
			i += 2;
		}
		// The coupon is the last entry, so no gap row follows it.
		if ((str = info.coupon) != null) {
			layout.appendRow(RowSpec.decode("t:p"));
			addMessageRow(i, 575, str);
		}
	}

	@Override
	protected final void onSelectionChanged(AbstractConfig config) {
	}

	@Override
	protected final void onNotification(AppConfig appConfig) {
	}

	@Override
	public final boolean canHandle(AbstractConfig config) {
		return false;
	}

	@Override
	public final void refreshContent() {
		// The notes text embeds the documentation link for the license agreement help topic, and
		// the detail text depends on flag 8.
		messagePanel.setTitle(579, 579);
		buttonPanel.setTitle(573, 573);
		labels.setButtonResources(refreshButton, 572, 537);
		labels.setLabelResource(statusLabel, 571);
		notesPanel.setTitle(570, 570);
		labels.setEditorPaneText(notesPane, Messages.format(569, new Object[] {AppConfig.INSTANCE.documentationUrl(HelpTopics.licenseAgreementHelp, null)}), null);
		detailPanel.setTitle(568, 568);
		labels.setEditorPaneResource(detailPane, LicenseManager.hasFlag(8) ?
				567 : 566);
	}

	@Override
	public final int getTextId() {
		return 580;
	}

	@Override
	public final int getTooltipId() {
		return 580;
	}

	@Override
	public final String toString() {
		return Messages.getString(581);
	}

	@Override
	public final void layoutPanel() {
		// Builds the message grid first, then places the sections into the nine-row outer form in
		// rows 2, 4, 6 and 8.
		refreshMessages();

		buttonPanel.add(refreshButton, cellConstraints.xy(1, 2));
		buttonPanel.add(statusLabel, cellConstraints.xyw(1, 4, 2));
		notesPanel.add(notesPane, cellConstraints.xy(1, 1));
		detailPanel.add(detailPane, cellConstraints.xy(1, 1));
		
		panel.setLayout(new FormLayout("p:g", "5dlu, p, 10dlu, p, 10dlu, p, 10dlu, p, 5dlu"));
		panel.add(messagePanel, cellConstraints.xy(1, 2));
		panel.add(buttonPanel, cellConstraints.xy(1, 4));
		panel.add(notesPanel, cellConstraints.xy(1, 6));
		panel.add(detailPanel, cellConstraints.xy(1, 8));
		
		messagePanel.setNextFocusableComponent(refreshButton);
		refreshButton.setNextFocusableComponent(statusLabel);
		messagePanel.grabFocus();
	}

	@Override
	public final String[] getCopyParts() {
		return HelpTopics.licenseHelp;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source;
		if ((source = event.getSource()) == refreshButton) {
			// Deferred to the event queue, so the click handler returns before the import and
			// rebuild run.
			SwingUtilities.invokeLater(new SystemInfoRefresher(this));
		}
	}
}

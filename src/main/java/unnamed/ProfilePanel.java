/*
 * Shows the licence holder's company, name, e-mail and licence name as label and value pairs,
 * filled from LicenseManager.info each time the labels are updated. The action button takes the
 * focus and leads on to screen 17, while Back goes to 4. Skipping depends on the controller
 * holding a screen at index 4.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;

/**
 * Wizard screen 10, chosen for an expired licence on screen 4: shows the holder's details of the
 * licence as the options page SystemInfoPanel does, then goes on to 17. Back returns to 4.
 */
final class ProfilePanel extends AbstractStepPanel {
	private final JLabel companyLabel = new JLabel();
	private final JLabel companyValue = new JLabel();
	private final JLabel nameLabel = new JLabel();
	private final JLabel nameValue = new JLabel();
	private final JLabel emailLabel = new JLabel();
	private final JLabel emailValue = new JLabel();
	private final JLabel licenseLabel = new JLabel();
	private final JLabel licenseValue = new JLabel();

	ProfilePanel(WizardFrame ctx) {
		super(ctx);
		// A right-aligned label column and a value column; the rows at 1, 3, 5 and 7 are separated
		// by 3dlu gap rows.
		setLayout(
				new FormLayout("r:p, 3dlu, p", "t:p, 3dlu, p, 3dlu, p, 3dlu, p"));
		CellConstraints cc = new CellConstraints();
		add(this.companyLabel, cc.xy(1, 1));
		add(this.companyValue, cc.xy(3, 1));
		add(this.nameLabel, cc.xy(1, 3));
		add(this.nameValue, cc.xy(3, 3));
		add(this.emailLabel, cc.xy(1, 5));
		add(this.emailValue, cc.xy(3, 5));
		add(this.licenseLabel, cc.xy(1, 7));
		add(this.licenseValue, cc.xy(3, 7));
	}

	@Override
	public final void execute() {
		this.context.actionButton.grabFocus();
	}

	@Override
	public final boolean canSkip() {
		// Skippable only when the controller's screens array has an entry at index 4.
		return this.context.controller.screens[4] != null;
	}

	@Override
	public final int errorState() {
		return 4;
	}

	@Override
	public final int nextState() {
		return 17;
	}

	@Override
	protected final void updateLabels() {
		LicenseInfo info = LicenseManager.info;
		this.context.showMessage(-1, -1);
		// Same text ids as the rows of SystemInfoPanel; rows without a value stay empty.
		setRow(this.companyLabel, this.companyValue, 520, info.company == null || info.company.indexOf('\n') == -1 ? info.company : SwingHelper.toHtmlLines(info.company));
		// The name is prefixed by text 518 or 519, depending on whether an address is present.
		setRow(this.nameLabel, this.nameValue, 556, info.hasName() ? Messages.getString(info.isAddressPresent() ? 518 : 519) + ' ' + info.getFullName() : null);
		setRow(this.emailLabel, this.emailValue, 515, info.hasEmail() ? info.getEmail() : null);
		setRow(this.licenseLabel, this.licenseValue, 578, info.getLicenseName());
	}

	private static void setRow(JLabel label, JLabel value, int labelId, String text) {
		// Null text clears both labels; otherwise the label gets its text followed by a colon.
		label.setText(text == null ? null : Messages.getString(labelId) + ':');
		value.setText(text);
	}
}

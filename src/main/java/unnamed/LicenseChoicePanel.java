/*
 * Step panel for choosing a license path. The constructor reads LicenseManager flags in a fixed
 * order: 2, then 4 inside it, then 16, then 8, else the remaining case. Each branch preselects one
 * radio, sets which message keys updateLabels will use, builds its own FormLayout and returns
 * early. nextState turns the selected radio into a state number, and a link in the registered
 * status text jumps to state 6 directly.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Calendar;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

final class LicenseChoicePanel extends AbstractStepPanel {
	private final boolean offerTrial;

	/**
	 * Integer.MIN_VALUE marks that no expiry was computed; only the flag-8 branch replaces it with
	 * daysUntilExpiry().
	 */
	private int daysRemaining = Integer.MIN_VALUE;
	private final JLabel titleLabel = new JLabel();
	/**
	 * 0 unless a branch sets it. updateLabels formats 536 with the edition name and 528 with a
	 * fixed edition word, and treats any other value as a plain resource.
	 */
	private int headingKey;

	final JRadioButton trialRadio = new JRadioButton("", false);
	private final JRadioButton licenseRadio = new JRadioButton("", false);
	private int licenseKey;
	private final JLabel daysLabel = new JLabel();
	/**
	 * Key shown as the days text when daysRemaining still holds the sentinel; set to -1 only in
	 * the branch where flags 2 and 4 are both set.
	 */
	private int fallbackKey;

	private final JRadioButton expiredRadio = new JRadioButton("", false);
	private int expiredKey;
	private final HtmlPane expiredStatus = new HtmlPane(-2);
	private int statusKey;

	private final JRadioButton registeredRadio = new JRadioButton("", false);
	private final HtmlPane registeredStatus = new HtmlPane(-2);

	private final JRadioButton purchaseRadio = new JRadioButton("", false);
	private final JLabel purchaseLabel = new JLabel();

	LicenseChoicePanel(final WizardFrame context, final boolean hasTrial) {
		super(context);
		this.offerTrial = hasTrial;
		this.trialRadio.setOpaque(false);
		this.licenseRadio.setOpaque(false);
		this.expiredRadio.setOpaque(false);
		this.registeredRadio.setOpaque(false);
		this.purchaseRadio.setOpaque(false);
		ButtonGroup group = new ButtonGroup();
		group.add(this.trialRadio);
		group.add(this.licenseRadio);
		group.add(this.expiredRadio);
		group.add(this.registeredRadio);
		group.add(this.purchaseRadio);
		this.registeredStatus.addHyperlinkListener(new HyperlinkActivationListener(this));
		CellConstraints cc = new CellConstraints();
		if (LicenseManager.hasFlag(2)) {
			this.purchaseRadio.setSelected(true);
			// Flags 2 and 4 together lay out all five radios, including the license radio and its
			// days text.
			if (LicenseManager.hasFlag(4)) {
				this.licenseKey = 532;
				this.fallbackKey = -1;
				this.expiredKey = 534;
				this.statusKey = 533;
				// Column 1 is an indent, radios span columns 2 and 3, and each detail line sits in
				// column 3 below its radio; 10dlu rows separate the groups.
				setLayout(
						new FormLayout("10dlu, 10dlu, p",
						"p, 10dlu, p, 10dlu, p, p, 10dlu, p, p, 10dlu, p, p, 10dlu, p, p"));
				add(this.titleLabel, cc.xyw(2, 1, 2));
				add(this.trialRadio, cc.xyw(2, 3, 2));
				add(this.licenseRadio, cc.xyw(2, 5, 2));
				add(this.daysLabel, cc.xy(3, 6));
				add(this.expiredRadio, cc.xyw(2, 8, 2));
				add(this.expiredStatus, cc.xy(3, 9));
				add(this.registeredRadio, cc.xyw(2, 11, 2));
				add(this.registeredStatus, cc.xy(3, 12));
				add(this.purchaseRadio, cc.xyw(2, 14, 2));
				add(this.purchaseLabel, cc.xy(3, 15));
				return;
			}
			this.headingKey = 536;
			this.expiredKey = 534;
			this.statusKey = 533;
			setLayout(
					new FormLayout("10dlu, 10dlu, p", "p, 10dlu, p, 10dlu, p, p, 10dlu, p, p, 10dlu, p, p, 10dlu"));
			add(this.titleLabel, cc.xyw(2, 1, 2));
			add(this.trialRadio, cc.xyw(2, 3, 2));
			add(this.expiredRadio, cc.xyw(2, 5, 2));
			add(this.expiredStatus, cc.xy(3, 6));
			add(this.registeredRadio, cc.xyw(2, 8, 2));
			add(this.registeredStatus, cc.xy(3, 9));
			add(this.purchaseRadio, cc.xyw(2, 11, 2));
			add(this.purchaseLabel, cc.xy(3, 12));
			return;
		}
		// Flag 16 without flag 2 preselects the registered option; flag 8 then picks heading 529
		// instead of 528.
		if (LicenseManager.hasFlag(16)) {
			this.registeredRadio.setSelected(true);
			this.headingKey = (LicenseManager.hasFlag(8) ? 529 : 528);
			setLayout(
					new FormLayout("10dlu, 10dlu, p", "p, 10dlu, p, 10dlu, p, p, 10dlu, p, p"));
			add(this.titleLabel, cc.xyw(2, 1, 2));
			add(this.trialRadio, cc.xyw(2, 3, 2));
			add(this.registeredRadio, cc.xyw(2, 5, 2));
			add(this.registeredStatus, cc.xy(3, 6));
			add(this.purchaseRadio, cc.xyw(2, 8, 2));
			add(this.purchaseLabel, cc.xy(3, 9));
			return;
		}
		if (LicenseManager.hasFlag(8)) {
			this.licenseRadio.setSelected(true);
			this.licenseKey = 532;
			// This is the only branch that computes the remaining days.
			this.daysRemaining = daysUntilExpiry();
			setLayout(
					new FormLayout("10dlu,10dlu, p", "p, 10dlu,p, p, 10dlu,p, p, 10dlu,p, p"));
			add(this.trialRadio, cc.xyw(2, 1, 2));
			add(this.licenseRadio, cc.xyw(2, 3, 2));
			add(this.daysLabel, cc.xy(3, 4));
			add(this.registeredRadio, cc.xyw(2, 6, 2));
			add(this.registeredStatus, cc.xy(3, 7));
			add(this.purchaseRadio, cc.xyw(2, 9, 2));
			add(this.purchaseLabel, cc.xy(3, 10));
			return;
		}
		// No tested flag is set. Only the expired, registered and purchase options are laid out,
		// with expired preselected and its own keys 542 and 541.
		this.expiredRadio.setSelected(true);
		this.expiredKey = 542;
		this.statusKey = 541;
		setLayout(
				new FormLayout("10dlu,10dlu, p", "p, p, 10dlu,p, p, 10dlu,p, p"));
		add(this.expiredRadio, cc.xyw(2, 1, 2));
		add(this.expiredStatus, cc.xy(3, 2));
		add(this.registeredRadio, cc.xyw(2, 4, 2));
		add(this.registeredStatus, cc.xy(3, 5));
		add(this.purchaseRadio, cc.xyw(2, 7, 2));
		add(this.purchaseLabel, cc.xy(3, 8));
	}

	@Override
	public final void execute() {
		// Focuses the preselected radio; when the trial or registered radio is selected, nothing
		// gains focus.
		if (this.licenseRadio.isSelected())
			this.licenseRadio.grabFocus();
		else if (this.expiredRadio.isSelected())
			this.expiredRadio.grabFocus();
		else if (this.purchaseRadio.isSelected())
			this.purchaseRadio.grabFocus();
	}

	@Override
	public final int errorState() {
		return 3;
	}

	@Override
	public final int nextState() {
		// Trial and license both lead to 17; with nothing selected the result is -2.
		if ((this.trialRadio.isSelected()) || (this.licenseRadio.isSelected()))
			return 17;
		if (this.expiredRadio.isSelected())
			return 10;
		if (this.registeredRadio.isSelected())
			return 6;
		if (this.purchaseRadio.isSelected()) {
			return 7;
		}
		return -2;
	}

	@Override
	public final boolean canSkip() {
		return this.offerTrial;
	}

	@Override
	protected final void updateLabels() {
		this.context.showMessage(-1, 543);
		if (this.headingKey == 536)
			ui.setLabelText(this.titleLabel, Messages.format(this.headingKey, new Object[] { LicenseManager.getEditionName() }), null);
		else if (this.headingKey == 528)
			ui.setLabelText(this.titleLabel, Messages.format(this.headingKey, new Object[] { "Professional" }), null);
		else
			ui.setLabelResource(this.titleLabel, this.headingKey);
		ui.setButtonResource(this.trialRadio, 535);
		// More than one day left formats the count, e.g. 5 gives message 531 with "5". A value of
		// 1 or fewer uses 530, and the sentinel uses fallbackKey.
		String status = this.daysRemaining > 1 ? Messages.format(531, new Object[] { Long.toString(this.daysRemaining) }) : Messages.getString(this.daysRemaining == -2147483648 ? this.fallbackKey : 530);
		String licenseText = Messages.getString(this.licenseKey);
		ui.setButtonTexts(this.licenseRadio, licenseText, null, licenseText, status);
		ui.setLabelText(this.daysLabel, status, null);
		ui.setButtonResource(this.expiredRadio, this.expiredKey);
		ui.setEditorPaneResource(this.expiredStatus, this.statusKey);
		ui.setButtonResource(this.registeredRadio, 540);
		ui.setEditorPaneResource(this.registeredStatus, 539);
		ui.setButtonResources(this.purchaseRadio, 538, 537);
		ui.setLabelResource(this.purchaseLabel, 537);
	}

	private static int daysUntilExpiry() {
		long now = System.currentTimeMillis();
		try {
			// Move the current time to the last millisecond of today
			Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
			calendar.setLenient(true);
			calendar.setTimeInMillis(now);
			// Calendar fields 14, 13, 12 and 11 are MILLISECOND, SECOND, MINUTE and HOUR_OF_DAY;
			// if this fails, the raw current time is used.
			calendar.set(14, 999);
			calendar.set(13, 59);
			calendar.set(12, 59);
			calendar.set(11, 23);
			now = calendar.getTimeInMillis();
		}
		catch (Exception ignored) {
		}
		// Whole days from the end of today to LicenseManager.info.updateDate, plus one. For
		// example, 36 hours ahead gives 36/24 = 1, so 2; 12 hours behind truncates to 0, so 1.
		return (int)((LicenseManager.info.updateDate - now) / 86400000L) + 1;
	}
}

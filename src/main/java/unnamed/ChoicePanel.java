/*
 * Step panel with three mutually exclusive choices under an HTML header that reports a connection
 * error message and a port. execute preselects the purchase option each time the step runs.
 * nextState maps the selection to state 24 or 26, while the third choice turns off logging for the
 * current site and drives the controller itself before returning -2.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

final class ChoicePanel extends AbstractStepPanel {
	private final HtmlPane headerView = new HtmlPane();
	private final JRadioButton continueRadio = new JRadioButton("", true);
	private final JRadioButton purchaseRadio = new JRadioButton("", false);
	private final JRadioButton laterRadio = new JRadioButton("", false);

	ChoicePanel(WizardFrame context) {
		super(context);
		this.continueRadio.setOpaque(false);
		this.purchaseRadio.setOpaque(false);
		this.laterRadio.setOpaque(false);
		ButtonGroup group = new ButtonGroup();
		group.add(this.continueRadio);
		group.add(this.purchaseRadio);
		group.add(this.laterRadio);
		this.context.attachAccessibleParent(this.headerView);
		linkAccessibleParent(this.continueRadio, this.headerView);
		linkAccessibleParent(this.purchaseRadio, this.headerView);
		linkAccessibleParent(this.laterRadio, this.headerView);
		// Header in row 1, a 20dlu gap, then the radios in rows 3, 5 and 7 with 3dlu between them.
		setLayout(
				new FormLayout("p", "p, 20dlu, p, 3dlu, p, 3dlu, p"));
		CellConstraints cc = new CellConstraints();
		add(this.continueRadio, cc.xy(1, 3));
		add(this.purchaseRadio, cc.xy(1, 5));
		add(this.laterRadio, cc.xy(1, 7));
		add(this.headerView, cc.xy(1, 1));
	}

	@Override
	public final void execute() {
		this.purchaseRadio.setSelected(true);
	}

	@Override
	public final boolean canSkip() {
		return false;
	}

	@Override
	public final int errorState() {
		return -2;
	}

	@Override
	public final int nextState() {
		if (this.continueRadio.isSelected())
			return 24;
		if (this.purchaseRadio.isSelected())
			return 26;
		if (this.laterRadio.isSelected()) {
			// Set before the controller advances, so the change is in place whichever state
			// follows.
			config.currentSite.useLogging = false;
			// Target is 27 when screens[18] exists and 28 when it is null; the method still
			// returns -2 afterwards.
			this.context.controller.advance(this.context.controller.screens[18] != null ? 27 : 28);
		}
		return -2;
	}

	@Override
	protected final void updateLabels() {
		this.context.showMessage(-2, 482);
		// Requires screens[24] to be a ConnectStep. The TLS port portSSL is read through an
		// AbstractConfig cast and appears in both texts.
		ui.setEditorPaneText(this.headerView, Messages.format(481, new Object[] { ((ConnectStep)this.context.controller.screens[24]).errorMessage, Integer.toString(((AbstractConfig)config).portSSL) }), null);
		ui.setButtonText(this.continueRadio, Messages.format(480, new Object[] { Integer.toString(((AbstractConfig)config).portSSL) }));
		ui.setButtonResource(this.purchaseRadio, 479);
		ui.setButtonResource(this.laterRadio, 478);
	}

	@Override
	protected final String[][] getTextResources() {
		return new String[][] { HelpTopics.optionHelp , HelpTopics.httpsHelp };
	}
}

/*
 * Step panel with two choices under a header that shows the error message of the ConnectionStep in
 * screens[21] and the proxy host and port. execute switches the selection to the alternate option
 * each time the step runs. nextState returns 21 for the default option, 23 for the alternate and
 * -2 otherwise.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

final class ModeChoicePanel extends AbstractStepPanel {
	private final HtmlPane headerView = new HtmlPane();
	private final JRadioButton defaultRadio = new JRadioButton("", true);
	private final JRadioButton alternateRadio = new JRadioButton("", false);

	ModeChoicePanel(WizardFrame context) {
		super(context);
		this.defaultRadio.setOpaque(false);
		this.alternateRadio.setOpaque(false);
		ButtonGroup group = new ButtonGroup();
		group.add(this.defaultRadio);
		group.add(this.alternateRadio);
		this.context.attachAccessibleParent(this.headerView);
		linkAccessibleParent(this.defaultRadio, this.headerView);
		linkAccessibleParent(this.alternateRadio, this.headerView);
		setLayout(
				new FormLayout("p", "p, 20dlu, p, 3dlu, p"));
		CellConstraints cc = new CellConstraints();
		add(this.defaultRadio, cc.xy(1, 3));
		add(this.alternateRadio, cc.xy(1, 5));
		add(this.headerView, cc.xy(1, 1));
	}

	@Override
	public final void execute() {
		this.alternateRadio.setSelected(true);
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
		if (this.defaultRadio.isSelected())
			return 21;
		if (this.alternateRadio.isSelected()) {
			return 23;
		}
		return -2;
	}

	@Override
	protected final void updateLabels() {
		this.context.showMessage(-2, 487);

		// One host-port string feeds both the header and the default option's text.
		String proxyString = config.getHostPort();

		// screens[21] must be a ConnectionStep; its errorMessage is whatever ConnectionThread
		// stored on failure, and null if none was stored.
		ui.setEditorPaneText(this.headerView, Messages.format(486, new Object[] { ((ConnectionStep)this.context.controller.screens[21]).errorMessage, proxyString }), null);
		ui.setButtonText(this.defaultRadio, Messages.format(485, new Object[] { proxyString }));
		ui.setButtonResource(this.alternateRadio, 484);
	}

	@Override
	protected final String[][] getTextResources() {
		return new String[][] { HelpTopics.optionHelp , HelpTopics.proxyServerHelp };
	}
}

/*
 * Step panel showing an HTTPS notice with a link to local documentation. nextState asks up to two
 * confirmation dialogs: the first only once, the second while needsPrompt holds. It reaches state
 * 31 only when each dialog shown returns its second option; any other answer returns -2.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

final class ReminderPanel extends AbstractStepPanel {
	private final HtmlPane messageView = new HtmlPane(-2);
	private boolean promptedOnce = false;
	private boolean needsPrompt = true;

	ReminderPanel(WizardFrame ctx) {
		super(ctx);
		this.context.attachAccessibleParent(this.messageView);
		setLayout(
				new FormLayout("p", "p"));
		CellConstraints cc = new CellConstraints();
		add(this.messageView, cc.xy(1, 1));
	}

	@Override
	public final void execute() {
	}

	@Override
	public final int errorState() {
		return 29;
	}

	@Override
	public final int nextState() {
		if (!this.promptedOnce) {
			String[] options = { Messages.getString(442) , Messages.getString(441) };
			if (ui.showOptionDialog(this, 460, 457, options, 0) != options[1])
				return -2;
			this.promptedOnce = true;
		}
		if (this.needsPrompt) {
			String[] options = { Messages.getString(442) , Messages.getString(441) };
			if (ui.showOptionDialog(this, 460, 456, options, 0) != options[1])
				return -2;
			this.needsPrompt = false;
		}
		return 31;
	}

	@Override
	protected final void updateLabels() {
		this.context.showMessage(-1, 460);
		// A successful KeyCheckStep.checkCipherRoundTrip clears needsPrompt before nextState runs,
		// which drops the second dialog and selects message 459 over 458.
		if (KeyCheckStep.checkCipherRoundTrip())
			this.needsPrompt = false;
		String url = config.localDocumentationUrl(HelpTopics.protocolHttpsHelp, null);
		ui.setEditorPaneText(this.messageView, Messages.format(this.needsPrompt ? 458 : 459, new Object[] { url }), url);
	}

	@Override
	protected final String[][] getTextResources() {
		return new String[][] { HelpTopics.protocolHttpsHelp };
	}
}

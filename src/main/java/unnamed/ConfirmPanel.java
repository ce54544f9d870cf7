/*
 * Step panel showing a message built from config.displayName. The first Next opens an option
 * dialog, and only the second option leads to state 35. After that firstRun stays false, and later
 * calls return 35 without asking.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

final class ConfirmPanel extends AbstractStepPanel {
	private final HtmlPane messageView = new HtmlPane(-2);
	private boolean firstRun = true;

	ConfirmPanel(WizardFrame ctx) {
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
		return 33;
	}

	@Override
	public final int nextState() {
		if (this.firstRun) {
			String[] options = { Messages.getString(442) , Messages.getString(441) };
			// Reference comparison with options[1]; any other result returns -2 and keeps firstRun
			// set, so the dialog comes back next time.
			if (ui.showOptionDialog(this, 440, 438, options, 0) != options[1])
				return -2;
			this.firstRun = false;
		}
		return 35;
	}

	@Override
	protected final void updateLabels() {
		this.context.showMessage(-1, 440);
		ui.setEditorPaneText(this.messageView, Messages.format(439, new Object[] { config.displayName }), null);
	}
}

/*
 * Step panel showing message 436. The first Next asks for confirmation in an option dialog, and
 * only the second option leads to state 36. After that firstRun is true, and later calls go to 36
 * without a dialog.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

final class NoticePanel2 extends AbstractStepPanel {
	/**
	 * false until confirmed, unlike ConfirmPanel's flag of the same name, which starts true.
	 */
	private boolean firstRun = false;
	private final HtmlPane messageView = new HtmlPane(-2);

	NoticePanel2(WizardFrame ctx) {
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
		return 34;
	}

	@Override
	public final int nextState() {
		if (!this.firstRun) {
			String[] options = { Messages.getString(442) , Messages.getString(441) };
			if (ui.showOptionDialog(this, 437, 435, options, 0) != options[1])
				return -2;
			this.firstRun = true;
		}
		return 36;
	}

	@Override
	protected final void updateLabels() {
		this.context.showMessage(-1, 437);
		ui.setEditorPaneText(this.messageView, Messages.getString(436), null);
	}
}

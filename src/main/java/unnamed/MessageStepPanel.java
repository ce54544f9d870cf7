package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/**
 * Base for the wizard screens that only show one message and lead on: a single message pane, the
 * action button gets the focus when shown, the action button goes to nextState() and Back to
 * errorState(). Subclasses give the two targets and the text.
 */
abstract class MessageStepPanel extends AbstractStepPanel {
	private final HtmlPane messageView = new HtmlPane(-2);
	private final int errorTarget;
	private final int nextTarget;

	MessageStepPanel(WizardFrame ctx, int errorTarget, int nextTarget) {
		super(ctx);
		this.errorTarget = errorTarget;
		this.nextTarget = nextTarget;
		this.context.attachAccessibleParent(this.messageView);
		setLayout(
				new FormLayout("p", "p"));
		CellConstraints cc = new CellConstraints();
		add(this.messageView, cc.xy(1, 1));
	}

	/** The text the message pane shows. */
	protected abstract String messageText();

	@Override
	public final void execute() {
		this.context.actionButton.grabFocus();
	}

	@Override
	public final int errorState() {
		return this.errorTarget;
	}

	@Override
	public final int nextState() {
		return this.nextTarget;
	}

	@Override
	protected final void updateLabels() {
		this.context.showMessage(-1, -1);
		ui.setEditorPaneText(this.messageView, messageText(), null);
	}
}

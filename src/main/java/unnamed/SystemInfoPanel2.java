package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/**
 * Wizard screen 13: shows the Java runtime and operating system the program runs on, then leads on
 * to the serial page (14). Back returns to the licence choice (4) when that was shown.
 */
final class SystemInfoPanel2 extends AbstractStepPanel {
	private final HtmlPane messageView = new HtmlPane(-2);

	SystemInfoPanel2(WizardFrame ctx) {
		super(ctx);
		this.context.attachAccessibleParent(this.messageView);
		setLayout(
				new FormLayout("p", "p"));
		CellConstraints cc = new CellConstraints();
		add(this.messageView, cc.xy(1, 1));
	}

	@Override
	public final void execute() {
		this.context.actionButton.grabFocus();
	}

	@Override
	public final boolean canSkip() {
		return this.context.controller.screens[4] != null;
	}

	@Override
	public final int errorState() {
		return 4;
	}

	@Override
	public final int nextState() {
		return 14;
	}

	@Override
	protected final void updateLabels() {
		this.context.showMessage(-1, -1);
		ui.setEditorPaneText(this.messageView, new StringBuilder(200).append(System.getProperty("java.vendor")).append(' ').append(System.getProperty("java.version")).append("<br>").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version")).toString(), null);
	}
}

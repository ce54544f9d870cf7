/*
 * JDialog whose validateNow runs validateTree and discards any Exception it throws; both
 * constructors only pass the parent and modality on.
 */
package unnamed;

import javax.swing.JDialog;
import javax.swing.JFrame;

final class ValidatingDialog extends JDialog
implements Revalidatable {
	ValidatingDialog(JDialog parent, boolean modal) {
		super(parent, modal);
	}

	ValidatingDialog(JFrame parent, boolean modal) {
		super(parent, modal);
	}

	@Override
	public final void validateNow() {
		try {
			validateTree();
		} catch (Exception ignored) {
			
		}
	}
}

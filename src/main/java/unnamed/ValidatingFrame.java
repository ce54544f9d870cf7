/*
 * JFrame counterpart of ValidatingDialog: validateNow runs validateTree, ignoring any Exception.
 */
package unnamed;

import javax.swing.JFrame;

final class ValidatingFrame extends JFrame
implements Revalidatable {
	@Override
	public final void validateNow() {
		try {
			validateTree();
		} catch (Exception ignored) {
			
		}
	}
}

/*
 * Action that queues frame.startOperation on the event dispatch thread through InvokeLaterTask, so
 * it runs after the current event finishes.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public final class InvokeLaterAction extends AbstractAction {
	final MainWindow2 frame;

	InvokeLaterAction(MainWindow2 v) {
		frame = v;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(new InvokeLaterTask(this));
	}
}

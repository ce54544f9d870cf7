/*
 * Runs on the event thread. It disables the launch button, then opens a ScreenFlow, giving it the
 * owner's parent cast to Window together with the launch panel.
 */
package unnamed;

import java.awt.Window;

final class LaunchRunnable implements Runnable {
    private LaunchClickListener listener;

    LaunchRunnable(LaunchClickListener l) {
        listener = l;
    }

    @Override
    public final void run() {
        SwingHelper.setEnabledWithFocus(listener.owner.launchButton, false);
        new ScreenFlow((Window) listener.owner.parentPage.owner.getParent(), listener.owner);
    }
}

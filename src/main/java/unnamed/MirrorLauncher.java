/*
 * Runnable that starts a new mirror thread for the task's dialog.
 */
package unnamed;

final class MirrorLauncher implements Runnable {
  private StartTask task;

  MirrorLauncher(StartTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    new SiteMirror(task.listener.dialog).start();
  }
}

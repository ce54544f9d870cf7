/*
 * Queued by applyAndStart: builds a MirrorTask for the current entry, shows its frame, then starts
 * it.
 */
package unnamed;

final class WindowOpener implements Runnable {
   private MirrorConfigPanel owner;

   WindowOpener(MirrorConfigPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      MirrorTask mirror;
      (mirror = new MirrorTask(this.owner, (MirrorSettings) this.owner.currentEntry)).frame.setVisible(true);
      mirror.start();
   }
}

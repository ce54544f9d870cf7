/*
 * Posted by MirrorTask.completeRun to the Swing event thread; when run it casts the task's config
 * to MirrorConfigPanel and calls saveBounds there.
 */
package unnamed;

/* ------------------------------------------------------------------------ */
/**
 * Runnable that notifies the frame after the mirror task has finished
 */
/* ------------------------------------------------------------------------ */

final class MirrorFinishRunnable implements Runnable
{
   /**
    * Keeps the finished task so run can reach its config.
    */
   MirrorFinishRunnable(final MirrorTask task)
   {
      this.task = task;
   }

   /* ------------------------------------------------------------------------ */
   /** {@inheritDoc} */

   @Override
   public final void run()
   {
      ((MirrorConfigPanel)this.task.config).saveBounds();
   }

   /* ================================ fields ================================ */

   private MirrorTask task;
}

/* ########################################################################## */

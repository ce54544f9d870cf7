/*
 * Holds a mirror job's limits and report options as public fields. Each limit applies only when
 * its boolean flag is set, as MirrorTask.processQueue reads them.
 */
package unnamed;

/* ------------------------------------------------------------------------ */
/**
 * The MirrorSettings class encapsulates a mirror creator task's parameters
 */
/* ------------------------------------------------------------------------ */

public final class MirrorSettings extends SettingsBase
{
   public boolean depthLimited = true;
   public int     maxDepth     = 10;
   public boolean fileLimited  = false;
   public int     maxFiles     = 1000;
   public boolean sizeLimited  = false;
   /**
    * Megabytes, converted to bytes by two 10-bit shifts in processQueue.
    */
   public int     maxSizeMb    = 1000;
   public boolean timeLimited  = false;
   public int     maxMinutes   = 1000;
   public boolean reportEnabled = true;
   /**
    * Value 1 also reports pages served from cache; other values report only downloaded ones.
    */
   public int     reportMode   = 0;
}
/* ########################################################################## */

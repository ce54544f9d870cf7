/*
 * Base for group nodes whose child pages share one settings object. It loads, saves or compares
 * every child that has already built an editor, walking the children from last to first.
 */
package unnamed;

public abstract class ProxyBasePage extends GroupNode {

   public ProxyBasePage(SurfSetPanel owner) {
      super(owner);
   }

   @Override
   public final boolean hasEditor() {
      return this.panel != null;
   }

   /**
    * The loop never stops at the first change, so every child with an editor runs its own check.
    */
   public final boolean hasChildChanges(final WebAssistantSettings dst) {

      boolean changed = false;
      for (int i = this.childNodes.length; i-- > 0;) {
         final SettingsPage child = (SettingsPage)this.childNodes[i];
         if (child.hasEditor()) {
            // Writes all children's current edits into dst before each comparison.
            saveChildren(dst);
            if (child.hasChanges(dst)) {
               changed = true;
            }
         }
      }
      return changed;

   }

   protected final void saveChildren(WebAssistantSettings dst) {
      for (int i = this.childNodes.length; i-- > 0;) {
         final SettingsPage child = (SettingsPage)this.childNodes[i];
         if (child.hasEditor()) {
            child.saveSettings(dst);
         }
      }
   }

   protected final void loadChildren(final WebAssistantSettings src) {
      for (int i = this.childNodes.length; i-- > 0;) {
         final SettingsPage child = (SettingsPage)this.childNodes[i];
         if (child.hasEditor()) {
            child.loadSettings(src);
            // Clears the changed marker, because the editor now matches src.
            child.setItalic(false);
         }
      }
   }
}

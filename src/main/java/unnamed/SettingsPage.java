/*
 * Base for leaf settings pages. They report no children and build their panel lazily. createPanel
 * makes the panel and editor once, lets the subclass lay them out, loads values from the owning
 * panel's current settings, then applies texts. Later calls return the same panel.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

abstract class SettingsPage extends LeafNode {

   private ProxyBasePage owner;

   SettingsPage(final ProxyBasePage owner) {
      super(owner);
      this.owner = owner;
   }

   @Override
   public int getChildCount() {
      return 0;
   }

   @Override
   public TreeNode getChildAt(int arg0) {
      // A leaf has no children, so asking for one throws.
      throw new NoSuchElementException();
   }

   @Override
   public int getIndex(TreeNode arg0) {
      return -1;
   }

   @Override
   public Enumeration children() {
      throw new NoSuchElementException();
   }

   @Override
   public final boolean hasEditor() {
      return this.panel != null;
   }

   protected abstract void loadSettings(WebAssistantSettings dst);

   protected abstract void saveSettings(WebAssistantSettings dst);

   protected abstract boolean hasChanges(WebAssistantSettings dst);

   /**
    * Passed to the WatermarkPanel constructor; ProxyBypassPage and ProxyCredentialsPage return
    * false.
    */
   protected boolean isOptional() {
      return true;
   }

   @Override
   public final JComponent createPanel() {

      if (this.panel == null) {

         //
         // Prepare the panel and text editor
         //
         this.panel = new WatermarkPanel(isOptional(), isExpandedByDefault());
         this.editor = SwingHelper.createEditorPane(false, 5, 20);

         // Layout runs before loading, so components a subclass builds during layout exist when
         // loadSettings fills them.
         layoutPanel();

         this.panel.setOpaque(false);

         //
         // Load the settings
         //
         loadSettings(((SurfSetPanel)owner.owner).currentSurfSet);

         refreshContent();
      }

      return this.panel;
   }
}

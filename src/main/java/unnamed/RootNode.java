/*
 * Holds UpdatePanel, OptionsPanel2 and SystemInfoPanel, in that order. Unlike the other nodes it
 * is public, and its label is formatted from resource 605 with a fixed string argument.
 */
package unnamed;

public class RootNode extends CompositeNode implements ConfigReader {

   RootNode(OptionsDialog dialog) {
      super(dialog);
      this.childNodes = new LeafNode[]{new UpdatePanel(this), new OptionsPanel2(this), new SystemInfoPanel(this)};
   }

   @Override
   public final int getTextId() {
      return 607;
   }

   @Override
   public final int getTooltipId() {
      return 606;
   }

   @Override
   public final int getLabelId() {
      return -1;
   }

   @Override
   public final String getLabel() {
      return Messages.format(605, new Object[]{"2024"});
   }

   @Override
   public final String[] getCopyParts() {
      return HelpTopics.updateMenuHelp;
   }
}

/*
 * Groups StylePanel, FormatPanel, CheckBoxPanel2 and ComboPanel, in that order, and builds each
 * one with this node as its parent. Its label is formatted from the formatter's hostPattern, while
 * getLabelId returns -1.
 */
package unnamed;

final class MainNode extends CompositeNode implements ConfigReader {

   MainNode(OptionsDialog dialog) {
      super(dialog);
      this.childNodes = new LeafNode[]{new StylePanel(this), new FormatPanel(this), new CheckBoxPanel2(this), new ComboPanel(this)};
   }

   @Override
   public final int getTextId() {
      return 666;
   }

   @Override
   public final int getTooltipId() {
      return 665;
   }

   @Override
   public final int getLabelId() {
      return -1;
   }

   @Override
   public final String getLabel() {
      return Messages.format(664, new Object[]{((AbstractConfig) this.formatter).hostPattern});
   }

   @Override
   public final String[] getCopyParts() {
      return HelpTopics.navigationHelp;
   }
}

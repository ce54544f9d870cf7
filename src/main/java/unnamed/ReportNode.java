/*
 * Holds ReportComboPanel and CssPanel, in that order. Its label is formatted from four arguments:
 * a documentation URL built from searchHelp with indexingHelp, one built from searchHelp with
 * null, the formatter's displayName and its hostPattern. getLabelId returns -1.
 */
package unnamed;

final class ReportNode extends CompositeNode implements ConfigReader {

   ReportNode(OptionsDialog dialog) {
      super(dialog);
      this.childNodes = new LeafNode[]{new ReportComboPanel(this), new CssPanel(this)};
   }

   @Override
   public final int getTextId() {
      return 618;
   }

   @Override
   public final int getTooltipId() {
      return 617;
   }

   @Override
   public final int getLabelId() {
      return -1;
   }

   @Override
   public final String getLabel() {
      return Messages.format(616, new Object[]{this.formatter.documentationUrl(HelpTopics.searchHelp, HelpTopics.indexingHelp), this.formatter.documentationUrl(HelpTopics.searchHelp, null), this.formatter.displayName, ((AbstractConfig) this.formatter).hostPattern});
   }

   @Override
   public final String[] getCopyParts() {
      return HelpTopics.searchHelp;
   }
}

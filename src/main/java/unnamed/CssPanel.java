/*
 * Edits the highlightStyle string with one text field placed under the description pane. The field
 * is created with the owner's document listener, so each edit is reported as it is typed.
 * onSelectionChanged writes the field text into the target, and onNotification puts
 * source.highlightStyle back into the field.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

final class CssPanel extends AbstractPanelNode {

   private final JLabel label = new JLabel();
   private final JTextField cssField;
   private ReportNode parent;

   CssPanel(ReportNode parent) {
      super(parent);
      this.parent = parent;
      this.cssField = SwingHelper.createTextField(this.parent.owner.documentListener);
   }

   @Override
   public final void layoutPanel() {
      CellConstraints constraints = new CellConstraints();
      FormLayout layout = new FormLayout("p, 4dlu, p:g", "p, p, 15dlu, p");
      this.panel.setLayout(layout);
      this.panel.add(this.editor, constraints.xyw(1, 1, 3));
      this.panel.add(this.label, constraints.xy(1, 2));
      this.panel.add(this.cssField, constraints.xy(3, 2));
   }

   @Override
   protected final void onSelectionChanged(AbstractConfig target) {
      String text = SwingHelper.getFieldText(this.cssField);
      // an empty field falls back to the default highlight style
      target.highlightStyle = !text.isEmpty() ? text : "background-color:#ff0;font-weight:normal;";
   }

   @Override
   protected final void onNotification(AppConfig source) {
      this.cssField.setText(source.highlightStyle);
   }

   @Override
   public final boolean canHandle(AbstractConfig other) {
      // The two style strings are compared with ArrayEquality.differs rather than equals, and the
      // result is also kept in the inherited italic field.
      boolean result = ArrayEquality.differs(this.formatter.highlightStyle, other.highlightStyle);
      this.italic = result;
      return result;
   }

   @Override
   public final void refreshContent() {
      this.labels.setEditorPaneResource(this.editor, 609);
      this.labels.setLabelResource(this.label, 608);
      this.labels.setFieldResource(this.cssField, -1, 608);
   }

   @Override
   public final int getTextId() {
      return 611;
   }

   @Override
   public final int getTooltipId() {
      return 610;
   }

   @Override
   public final String[] getCopyParts() {
      // This panel returns no help topics, while its parent ReportNode returns searchHelp.
      return null;
   }
}

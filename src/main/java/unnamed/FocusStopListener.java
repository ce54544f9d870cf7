/*
 * Commits and removes any cell editor when the table loses focus permanently; temporary losses,
 * such as a window switch, leave the edit open.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusStopListener implements FocusListener {
  private RulePanel panel;
  
  FocusStopListener(RulePanel panel) {
    super();
    this.panel = panel;
  }

  @Override
  public final void focusLost(FocusEvent fe) {
    if ((!fe.isTemporary()) && panel.table.isEditing()) {
      panel.table.getCellEditor().stopCellEditing();
      panel.table.removeEditor();
    }
  }

  @Override
  public final void focusGained(FocusEvent fe) {
    
  }
}

/*
 * Commits and closes an active cell edit in the session filter table when focus leaves for good.
 * Temporary focus loss leaves the edit open.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class EditorFocusListener implements FocusListener
{
  private SessionFilterPanel panel;

  EditorFocusListener(SessionFilterPanel panel)
  {
    this.panel = panel;
  }

  @Override
  public final void focusGained(FocusEvent focusEvent)
    {

    }

  @Override
  public final void focusLost(FocusEvent event)
  {
    if (!event.isTemporary() && this.panel.table.isEditing())
    {
      // stopCellEditing comes first so the edited value reaches the model; calling removeEditor
      // alone would throw the edit away.
      this.panel.table.getCellEditor().stopCellEditing();
      this.panel.table.removeEditor();
    }
  }
}

/*
 * After any table change, rows with a nonzero option get matchAll set, except those that are also
 * among the rules from document.mergeRules. The panel's listener is then told of the change.
 */
package unnamed;

import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Recomputes the matchAll flag of the table's rows and refreshes the rules when the table changes.
 */
final class TableChangeListener implements TableModelListener {
  private RulePanel panel;
  
  TableChangeListener(RulePanel panel) {
    super();
    this.panel = panel;
  }

  @Override
  public final void tableChanged(TableModelEvent tme) {
    for (final MediaRange mr : (List<MediaRange>) ((ListTableModel) panel.tableModel).rows) {
      mr.matchAll = mr.option != 0;
    }
    
    MediaRange[] rules;
    if ((rules = panel.document.mergeRules()) != null) {
      for (int i = rules.length; i-- > 0;) {
        final ClassNamePattern r = rules[i];
        for (final MediaRange mr : (List<MediaRange>) ((ListTableModel) panel.tableModel).rows) {
          // Identity comparison: only the very same MediaRange object in the table is cleared, not
          // an equal copy.
          if (r == mr) {
            r.matchAll = false;
            break;
          }
        }
      }
    }
    
    panel.listener.onChanged();
  }
}

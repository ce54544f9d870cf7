/*
 * Wraps another list cell renderer so that a null list item shows as a horizontal separator line,
 * while every other item is drawn by the wrapped renderer. The separator component is static, so
 * all instances return the same one.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public final class SeparatorCellRenderer implements ListCellRenderer
{
    private final ListCellRenderer delegate;
    
    public SeparatorCellRenderer( ListCellRenderer delegate )
    {
        this.delegate = delegate;
    }
    
    private static final JSeparator separator = new JSeparator( SwingConstants.HORIZONTAL );
    
    public final Component getListCellRendererComponent(
        JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
    {
        if( value == null )
            return separator;
        return delegate.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
    }
}

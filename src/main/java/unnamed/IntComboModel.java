/*
 * Swing combo box model over a fixed int array, with the selection kept as a plain int.
 * setSelectedItem turns any item into an int and passes it to selectValue. selectValue stores the
 * value and notifies the registered listeners only when the value occurs in the array.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public final class IntComboModel implements ComboBoxModel
{
    private final int[] values;
    public int selectedValue;
    private final ArrayList listeners;

    public IntComboModel(int[] values,int selectedValue)
    {
        listeners=new ArrayList();
        this.values=values;
        this.selectedValue=selectedValue;
    }

    public final int getSize()
    {
        return values.length;
    }

    public final void selectValue(int value)
    {
        selectedValue=value;
        // The scan runs from the end, so with duplicate values the event reports the highest
        // matching index. A value not in the array is still stored but fires no event.
        for(int len=values.length;len-- >0;)
        {
            if(values[len]==value)
            {
                int C;
                if((C=listeners.size())>0)
                {
                    ListDataEvent event=new ListDataEvent(this,0,len,len);
                    // Listeners are called in reverse order of registration.
                    while(C-- >0)
                    {
                        ((ListDataListener)listeners.get(C)).contentsChanged(event);
                    }
                }
                break;
            }
        }
    }

    public final void setSelectedItem(Object item)
    {
        int value;
        if(item instanceof Integer)
        {
            value=(Integer)item;
        }
        else
        {
            try
            {
                value=Integer.parseInt(item.toString());
            }
            catch(Exception ignored)
            {
                // Unparsable text, or a null item whose toString call fails, falls back to the
                // first value; for example, "abc" selects values[0].
                value=values[0];
            }
        }
        selectValue(value);
    }

    public final Object getSelectedItem()
    {
        return selectedValue;
    }

    public final void addListDataListener(ListDataListener list)
    {
        listeners.add(list);
    }

    public final void removeListDataListener(ListDataListener list)
    {
        listeners.remove(list);
    }

    public final Object getElementAt(int index)
    {
        return values[index];
    }
}

/*
 * Sorted, selectable list of settings sets that serves as a Swing combo box model. addSet gives
 * each set a unique display name and stores it at its case-insensitive sorted position. It then
 * shifts selectedIndex so that the same set stays selected. removeAt keeps the selection on the
 * same set or clamps it to the end, and the inherited fire methods report each change to views.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ComboBoxModel;

public final class SetList extends ListModelBase implements Iterable,ComboBoxModel
{
    public final ArrayList items;
    public int selectedIndex;

    public SetList()
    {
        this.items=new ArrayList();
    }

    /**
     * Compares the lowercased toString of each item and returns the highest matching index. The
     * result is -1 when nothing matches, including for a null name.
     */
    public final int indexOfName(String name)
    {
        if(name!=null)
        {
            name=name.toLowerCase();
            for(int a=items.size();a-- >0;)
            {
                if(name.equals(items.get(a).toString().toLowerCase()))
                {
                    return a;
                }
            }
        }
        return -1;
    }

    private String uniqueName(String str)
    {
        // A null or blank name becomes the default name before the uniqueness check.
        if(str==null||(str=str.trim()).isEmpty())
        {
            str="Surf Set";
        }
        if(indexOfName(str)!=-1)
        {
            int cnt=0;
            // A taken name ending in a numeric "(n)" suffix continues counting from n: "Work (1)"
            // becomes "Work (2)", while a plain "Work" becomes "Work (1)". If the part in
            // parentheses is not a number, the whole name is kept and " (1)" is appended. A name
            // starting with "(" is never split.
            if(str.endsWith(")"))
            {
                int pos=str.lastIndexOf('(');
                if(pos>0)
                {
                    try
                    {
                        cnt=Integer.parseInt(str.substring(pos+1,str.length()-1));
                        str=str.substring(0,pos).trim();
                    }
                    catch(Exception ignored)
                    {
                    }
                }
            }
            String newStr;
            do
            {
                newStr=new StringBuilder(30).append(str).append(" (").append(++cnt).append(')').toString();
            }
            while(indexOfName(newStr)!=-1);
            str=newStr;
        }
        return str;
    }

    public final WebAssistantSettings addSet(WebAssistantSettings set,String name)
    {
        name=uniqueName(name);
        if(set==null)
        {
            set=new WebAssistantSettings(name);
        }
        else
        {
            // The stored set is the object returned by clone(), renamed, not the argument.
            set=(WebAssistantSettings)set.clone();
            set.name=name;
        }

        // binary search for the sorted insert position
        WebAssistantSettings comp=set;
        String key=comp.toString().toLowerCase();
        int index=0;
        int high=getSize()-1;
        while(index<=high)
        {
            // Addition binds tighter than the shift, so mid is (index+high)/2.
            int mid=index+high>>1; WebAssistantSettings map=(WebAssistantSettings)items.get(mid);
            int d=map.toString().toLowerCase().compareTo(key);
            if(d<0)
            {
                index=mid+1;
            }
            else if(d>0)
            {
                high=mid-1;
            }
        }
        items.add(index,comp);
        // An insertion at or before the selection moves the selection up by one. The size test
        // leaves index 0 alone when the list was empty before the add.
        if(index<=selectedIndex&&selectedIndex<items.size()-1)
        {
            selectedIndex++;
        }
        fireIntervalAdded(index,index);
        return set;
    }

    public final void removeAt(int index)
    {
        if(index>=0&&index<items.size())
        {
            items.remove(index);
            if(index<selectedIndex)
            {
                selectedIndex--;
            }
            // Clamps the selection to the new last index, which becomes -1 once the list is empty.
            if(selectedIndex>=items.size())
            {
                selectedIndex=items.size()-1;
            }
            fireIntervalRemoved(index,index);
        }
    }

    public final WebAssistantSettings getSetAt(int index)
    {
        return (WebAssistantSettings)items.get(index);
    }

    public final WebAssistantSettings getSelectedSet()
    {
        return getSetAt(selectedIndex);
    }

    public final void setSelectedItem(Object item)
    {
        int index;
        // Items not in the list are ignored, leaving the selection unchanged with no event fired.
        if((index=items.indexOf(item))>=0)
        {
            selectedIndex=index;
            fireContentsChanged(index,index);
        }
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final int getSize()
    {
        return items.size();
    }

    public final Iterator iterator()
    {
        return items.iterator();
    }

    public final Object getElementAt(int index)
    {
        return getSetAt(index);
    }

    public final Object getSelectedItem()
    {
        return getSelectedSet();
    }
}

/*
 * Mouse listener showing a cut, copy, paste, delete and select-all popup on the clicked text
 * component, enabling each item from the current selection and the system clipboard.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public final class TextPopupMenu extends MouseAdapter
{
	private final JPopupMenu menu = new JPopupMenu();
	private final JMenuItem cutItem;
	private final JMenuItem copyItem;
	private final JMenuItem pasteItem;
	private final JMenuItem deleteItem;
	private final JMenuItem selectAllItem;
	private final Clipboard clipboard;
	
	{
		// Arguments are the label message id, the mnemonic key code and the action the item fires.
		this.cutItem = TextPopupMenu.createItem (61, 88, new DefaultEditorKit.CutAction());
		this.copyItem = TextPopupMenu.createItem (60, 67, new DefaultEditorKit.CopyAction());
		this.pasteItem = TextPopupMenu.createItem (58, 86, new DefaultEditorKit.PasteAction());
		this.deleteItem = TextPopupMenu.createItem (57, 127, new DeleteSelectionAction());
		this.selectAllItem = TextPopupMenu.createItem (56, 65, new SelectTextAction());
		
		this.clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	}
	
	public TextPopupMenu()
	{
		menu.add (cutItem);
		menu.add (copyItem);
		menu.add (pasteItem);
		menu.add (deleteItem);
		menu.addSeparator();
		menu.add (selectAllItem);
	}
	
	private static JMenuItem createItem (final int labelId, final int mnemonic, final TextAction action)
	{
		final JMenuItem i;
		
		(i=new JMenuItem(action)).setText (Messages.getString(labelId));
		i.setMnemonic (mnemonic);
		// Leaves the item without an icon even if the action supplies one.
		i.setIcon (null);
		
		return i;
	}
	
	/**
	 * Both press and release are checked because which one is the popup trigger differs by
	 * platform.
	 */
	public final void mousePressed (final MouseEvent e)
	{
		showPopup (e);
	}
	
	public final void mouseReleased (final MouseEvent e)
	{
		showPopup (e);
	}
	
	private void showPopup (final MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			final JTextComponent c;
			
			// The listener must only be attached to text components, or this cast fails. Focus
			// matters because the items' TextActions fall back to the focused text component when
			// the event source is the menu item.
			if (!(c=(JTextComponent)e.getSource()).hasFocus())
			{
				c.grabFocus();
			}
			
			final String selection = c.getSelectedText();
			
			final int length = (int)(selection==null ? 0 : (int)selection.length());
			
			final boolean haveSelection = length>(int)0;
			
			cutItem.setEnabled (haveSelection);
			copyItem.setEnabled (haveSelection);
			pasteItem.setEnabled (canPaste());
			deleteItem.setEnabled (haveSelection);
			// Select all is offered only when some text is unselected, e.g. it is disabled for
			// "abc" with all three characters selected.
			selectAllItem.setEnabled (c.getText().length()>length);
			
			menu.show (c, e.getX(), e.getY());
		}
	}
	
	private static final Method dataFlavorCheckMethod;
	
	/**
	 * Looks up Clipboard.isDataFlavorAvailable once; a null result makes canPaste use its
	 * fallbacks.
	 */
	static
	{
		Method m = null;
		
		try
		{
			m=Clipboard.class.getDeclaredMethod("isDataFlavorAvailable", DataFlavor.class);
		}
		catch (final Throwable x)
		{
		}
		
		dataFlavorCheckMethod = m;
	}
	
	private boolean canPaste()
	{
		if (dataFlavorCheckMethod != null)
		{
			try
			{
				return (boolean)dataFlavorCheckMethod.invoke (clipboard, DataFlavor.stringFlavor);
			}
			catch (final Throwable x)
			{
			}
		}
		
		try
		{
			return clipboard.getContents((Object)null) != null;
		}
		catch (final Throwable x)
		{
		}
		
		// When neither check can answer, paste stays enabled.
		return true;
	}
}

/*
 * On a mouse press, clicks the optional checkbox and then gives focus to the text component, or to
 * the checkbox when there is no text component.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class FocusClickListener extends MouseAdapter
{
	private final JTextComponent textComponent;
	private final JCheckBox checkBox;
	
	public FocusClickListener (final JTextComponent textComponent)
	{
		this.textComponent = textComponent;
		this.checkBox = null;
	}
	
	public FocusClickListener (final JTextField textComponent, final JCheckBox checkBox)
	{
		this.textComponent = textComponent;
		this.checkBox = checkBox;
	}
	
	public void mousePressed (final MouseEvent e)
	{
	// The checkbox is toggled before focus moves, so its action listeners run before the focus
	// change.
	if (checkBox != null)
	{
		checkBox.doClick();
	}
	
		if (textComponent != null)
	{
		textComponent.grabFocus();
	}
	else if (checkBox != null)
	{
		checkBox.grabFocus();
	}
}
}

/*
 * Button sized to its icon plus padding. On every border paint it changes its border and
 * background to show hover and selection. The constructors chain so that an icon gets 4 pixels of
 * padding unless padding is given. With no icon, the normal Swing size is used. The button takes
 * no focus on click.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public final class IconButton extends JButton {
	private static final Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	
	/**
	 * Null when there is no icon; otherwise it is the size returned by all three size getters.
	 */
	private Dimension fixedSize;
	
	public IconButton(final AbstractAction action) {
		super(action);
	}
	
	public IconButton(final ImageIcon icon, final int padding) {
		this((Icon)icon, padding);
	}
	
	/**
	 * The byte parameter only tells this constructor apart from the int one. It chains with 4
	 * pixels of padding, so a 16-by-16 icon gives a 20-by-20 button.
	 */
	private IconButton(final Icon icon, final byte t) {
		this(icon, 4);
	}
	
	public IconButton() {
		this((Icon)null, (byte)0);
	}
	
	public IconButton(final Icon icon) {
		this((Icon)icon, (byte)0);
	}
	
	private void applySize(final Icon icon, final int padding) {
		if (icon != null) {
			fixedSize = new Dimension(icon.getIconWidth() + padding, icon.getIconHeight() + padding); 

			setPreferredSize(fixedSize);
			setMinimumSize(fixedSize);
		}
		else
			fixedSize = null;
	}
	
	private IconButton(final Icon icon, final int padding) {
		super(null, icon);
		
		applySize(icon, padding);
		
		setOpaque(false);
		setRequestFocusEnabled(false); 
		setRolloverEnabled(true);
		setBorderPainted(true);

		final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true);
		registerKeyboardAction(actionListener, keyStroke, JComponent.WHEN_FOCUSED);
	}

	/**
	 * Maximum and minimum both follow the preferred size, so layouts keep the button at one size.
	 */
	public final Dimension getMaximumSize() {
		return getPreferredSize();
	}
	
	public final Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	public final Dimension getPreferredSize() {
		if (fixedSize != null)
			return fixedSize;
		
		return super.getPreferredSize();
	}
	
	/**
	 * Selected and hovered gives an etched border with the selected-hover colour. Selected alone
	 * gives no border, and hovered alone an etched border. Otherwise the button gets a 2-pixel
	 * empty border with the normal colour.
	 */
	protected final void paintBorder(Graphics g) {
		if (model.isSelected()) {
			if (model.isRollover()) {
				setBorder(BorderFactory.createEtchedBorder());
				setBackground(Style.selectedRollover);
			}
			else {
				setBorder(BorderFactory.createEmptyBorder());
				setBackground(Style.selected);
			}
		} 
		else if (model.isRollover()) {
			setBorder(BorderFactory.createEtchedBorder());
			setBackground(Style.rollover);
		} 
		else {
			setBorder(emptyBorder);
			setBackground(Style.normal);
		}
		
		super.paintBorder(g);
	}
	
	public final void setIcon(final Icon icon) {
		super.setIcon(icon);
		// A replacement icon drops the constructor's padding. A null icon falls back to the
		// default Swing size.
		applySize(icon, 0);
	}
}

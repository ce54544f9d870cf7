/*
 * Toolbar toggle button whose minimum, preferred and maximum size all equal its icon plus 4
 * pixels. Under SelectColorToggleButtonUI it swaps among four shared borders by state at paint
 * time. Both constructors run initButton, so the opaque, focus, rollover and border-painting
 * settings match either way.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;

public final class ToolbarToggleButton extends JToggleButton
{
    // Constructors
    public ToolbarToggleButton(RefreshDisplayAction action)
    {
        super(action);

        this.initButton();
    }

    public ToolbarToggleButton(ImageIcon icon, boolean selected)
    {
        super(null, icon, selected);

        this.initButton();
    }

    // Private methods
    private void initButton()
    {
        this.setOpaque(true);
        this.setRequestFocusEnabled(true);
        this.setRolloverEnabled(true);
        this.setBorderPainted(true);
    }

    // Private properties
    private Dimension iconSize;

    /**
     * These borders are static and shared by every instance, so the identity checks in paintBorder
     * can tell which one is set.
     */
    private static final Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    private static final Border etchedBorder = BorderFactory.createEtchedBorder();
    private static final Border loweredBorder = BorderFactory.createLoweredBevelBorder();
    /**
     * Lowered bevel drawn with lighter and darker shades of the base style color, used while a
     * selected button is under the mouse.
     */
    private static final BevelBorder pressedBorder = new BevelBorder(BevelBorder.LOWERED, Style.baseColor.brighter(), Style.baseColor.darker());

    // Modified methods
    @Override
	public final void setIcon(Icon icon)
    {
        if (icon != null)
        {
            // Example: a 16x16 icon gives a 20x20 button, 2 pixels on each side, matching the
            // 2-pixel empty border.
            this.iconSize = new Dimension(icon.getIconWidth() + 4, icon.getIconHeight() + 4);
        }

        super.setIcon(icon);
    }

    @Override
	public final Dimension getMaximumSize()
    {
        return this.iconSize;
    }

    @Override
	public final Dimension getMinimumSize()
    {
        return iconSize;
    }

    @Override
	public final Dimension getPreferredSize()
    {
        return iconSize;
    }

    @Override
	protected final void paintBorder(Graphics g)
    {
        // Update border
        final ButtonUI ui = this.getUI();

        // Other UIs keep whatever border they have. With this UI, the select color is reset to the
        // base style color on every paint.
        if (ui instanceof SelectColorToggleButtonUI)
        {
            ((SelectColorToggleButtonUI) ui).setSelectColor(Style.baseColor);

            // Enabled buttons choose: selected with rollover gives pressedBorder, selected gives
            // loweredBorder, rollover gives etchedBorder, otherwise emptyBorder. A disabled button
            // keeps its last border.
            if (this.model.isEnabled())
            {
                if (this.isSelected())
                {
                    // Selected: colored bevel on rollover, lowered bevel otherwise
                    if (this.model.isRollover())
                    {
                        // The identity test replaces the border only when the state changes, not
                        // on every repaint.
                        if (this.getBorder() != pressedBorder)
                        {
                            this.setBorder(pressedBorder);
                        }
                    }
                    else if (this.getBorder() != loweredBorder)
                    {
                        this.setBorder(loweredBorder);
                    }
                }
                else if (this.model.isRollover())
                {
                    if (this.getBorder() != etchedBorder)
                    {
                        this.setBorder(etchedBorder);
                    }
                }
                else if (this.getBorder() != emptyBorder)
                {
                    this.setBorder(emptyBorder);
                }
            }
        }

        super.paintBorder(g);
    }
}

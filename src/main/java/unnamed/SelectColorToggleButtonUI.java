/*
 * Metal toggle-button UI whose selected-state color starts as Style.defaultColor and can be
 * replaced through setSelectColor.
 */
package unnamed;

import java.awt.Color;

import javax.swing.plaf.metal.MetalToggleButtonUI;

public final class SelectColorToggleButtonUI extends MetalToggleButtonUI
{

	public SelectColorToggleButtonUI()
	{
		selectColor = Style.defaultColor;
	}

	final void setSelectColor(Color color)
	{
		selectColor = color;
	}
}

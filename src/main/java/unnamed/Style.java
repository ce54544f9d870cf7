package unnamed;

import java.awt.Color;

/**
 * Colours of the toolbar buttons: the selected fill and bevel of the toggle buttons and the
 * backgrounds of the icon buttons per state.
 */
public interface Style {
    Color baseColor = ColorScheme.paleBlue;
    Color defaultColor = ColorScheme.paleBlue;
    Color normal = ColorScheme.lightGray;
    Color rollover = ColorScheme.midGray;
    Color selected = ColorScheme.paleBlue;
    Color selectedRollover = ColorScheme.paleBlue.darker();
}

package unnamed;

import java.awt.LayoutManager;

/**
 * A GradientPanel with any layout manager.
 */
public class GradientPanel2 extends GradientPanel {

	public GradientPanel2(LayoutManager layout) {
		setLayout(layout);
	}
}

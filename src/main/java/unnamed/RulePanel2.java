package unnamed;

import java.awt.BorderLayout;

/**
 * Content panel of the link-selection window outside the Mac: a gradient background with a
 * border layout.
 */
final class RulePanel2 extends GradientPanel {
	
	RulePanel2() {
		super();
		setLayout(new BorderLayout());
	}
	
}

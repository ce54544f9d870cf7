/*
 * Editor pane whose preferred width follows the width of the enclosing JViewport minus a margin,
 * so HTML content wraps to the visible area.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JViewport;

final class ViewportEditorPane extends JEditorPane {
	
	@Override
	public final Dimension getPreferredSize() {

		Dimension result = super.getPreferredSize();
		Container parent;
		
		if((parent = getParent()) != null) {
			
			// The margin is 40, or 100 when the grandparent is a LabeledSection, in which case the
			// viewport is sought two levels higher. For example, a 600-wide viewport gives 560 or
			// 500.
			int wMinus = 40;
			Container grandPa = parent.getParent();
			if(grandPa instanceof LabeledSection) {
				wMinus = 100;
				grandPa = grandPa.getParent().getParent();
			}
			
			if(grandPa instanceof JViewport) {
				JViewport vport = (JViewport)grandPa;
				int finalW = vport.getWidth() - wMinus;
				int finalH = result.height;
				
				int vportHeight = vport.getHeight();
				Dimension minSize = ui.getMinimumSize(this);
				if(vportHeight != 0 && vportHeight < minSize.height) {
					finalH = minSize.height;
				}
				result = new Dimension(finalW, finalH);
			}
		}
		
		return result;
	}
}

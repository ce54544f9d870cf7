/*
 * Panel that paints a resize grip of diagonal lines into its bottom-right corner on top of its
 * normal painting.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.LayoutManager2;

import javax.swing.JPanel;

public final class ResizeGripPanel extends JPanel
{
	public ResizeGripPanel (final LayoutManager2 layout)
	{
		super (layout);
	}
	
	public final void paintComponent (final Graphics g)
	{
		super.paintComponent (g);
		
		final int w=getWidth(), h=getHeight();
		
		g.setColor (Color.WHITE);
		
		// Each line runs at 45 degrees from (w-n, h) to (w, h-n), e.g. w=100, h=50, n=13 gives
		// (87,50) to (100,37); white at 13, 9 and 5 edges the dark pairs 12/11, 8/7 and 4/3,
		// giving three ridges.
		g.drawLine ((int)((int)w-(int)13L), (int)h, (int)w, (int)((int)h-(int)13L));
		g.drawLine ((int)((int)w-(int)9L), (int)h, (int)w, (int)((int)h-(int)9L));
		g.drawLine ((int)((int)w-(int)5L), (int)h, (int)w, (int)((int)h-(int)5L));
		
		g.setColor (Color.DARK_GRAY);
		
		g.drawLine ((int)((int)w-(int)12L), (int)h, (int)w, (int)((int)h-(int)12L));
		g.drawLine ((int)((int)w-(int)11L), (int)h, (int)w, (int)((int)h-(int)11L));
		g.drawLine ((int)((int)w-(int)8L), (int)h, (int)w, (int)((int)h-(int)8L));
		g.drawLine ((int)((int)w-(int)7L), (int)h, (int)w, (int)((int)h-(int)7L));
		g.drawLine ((int)((int)w-(int)4L), (int)h, (int)w, (int)((int)h-(int)4L));
		g.drawLine ((int)((int)w-(int)3L), (int)h, (int)w, (int)((int)h-(int)3L));
	}
}

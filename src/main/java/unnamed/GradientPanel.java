/*
 * Panel that fills its whole area with a diagonal white-to-gray gradient when the display has 24
 * or more bits per pixel, and with a flat gray otherwise.
 */
package unnamed;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class GradientPanel extends JPanel {

	/**
	 * Read once in the constructor, so a later change of screen depth is not picked up.
	 */
	private final boolean deepColor;

	public GradientPanel() {
		deepColor = getToolkit().getColorModel().getPixelSize() >= 24;
	}

  public GradientPanel(FormLayout layout) {
    super(layout);
    deepColor = getToolkit().getColorModel().getPixelSize() >= 24;
  }

	@Override
	public void paintComponent(Graphics g) {
  	int width = getWidth(), height = getHeight();
  	Graphics2D r = (Graphics2D) g;

  	if (deepColor) {
  		r.setPaint(new GradientPaint(0, 0, Color.WHITE, width, height, ColorScheme.midGray));
  	}
  	else {
  		r.setColor(new Color(204, 204, 204)); // Flat gray for low color depths.
  	}
  	r.fillRect(0, 0, width, height);
  }
}

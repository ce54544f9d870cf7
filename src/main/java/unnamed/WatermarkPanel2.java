package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Status bar on top of the wizard window: a gradient strip with the message of the current page.
 * Type -1 marks an information and -2 a warning; a null message clears the bar.
 */
public final class WatermarkPanel2 extends JPanel {
    private final boolean truecolor;
    private final JLabel messageLabel = new JLabel();

    WatermarkPanel2() {
        super(new BorderLayout());
        truecolor = getToolkit().getColorModel().getPixelSize() >= 24;
        setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        // Focusable, so that grabFocus lets assistive technology read the new message.
        setFocusable(true);
        add(BorderLayout.CENTER, messageLabel);
    }

    public final void setMessage(final int type, final String msg) {
        messageLabel.setText(msg);
        messageLabel.setIcon(msg == null ? null : UIManager.getIcon(type == -2 ? "OptionPane.warningIcon" : "OptionPane.informationIcon")); //$NON-NLS-1$ //$NON-NLS-2$
        getAccessibleContext().setAccessibleName(msg);
        revalidate();
        repaint();
    }

    public final Dimension getPreferredSize() {
        // At least as high as the header strip, so the bar keeps its height while it is empty.
        final Dimension size = super.getPreferredSize();
        return new Dimension(size.width, Math.max(size.height, 40));
    }

    protected final void paintComponent(final Graphics g) {
        final int width = getWidth();
        final int height = getHeight();
        final Graphics2D g2d = (Graphics2D)g;
        // Same colours as the header strip: white at the bottom-left to beige at the top-right.
        if(truecolor) {
            g2d.setPaint(new GradientPaint(0.0F, height, Color.WHITE, width, 0.0F, new Color(236, 233, 216)));
        } else {
            g2d.setColor(new Color(204, 204, 204));
        }
        g2d.fillRect(0, 0, width, height);
    }
}

package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;

/**
 * Cell renderer of the domain filter rule table (RulePanel): the option and the pattern columns as
 * NameCellRenderer draws them in mode 1, the type and parameter columns as the model's text.
 */
final class FormattedItemView extends NameCellRenderer {
	private String text = "";

	FormattedItemView(final IntKey[] names) {
		super(1, names);
	}

	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		this.text = value == null ? "" : value.toString();
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	@Override
	public final void paint(final Graphics graphics) {
		if (this.column < 4) {
			super.paint(graphics);
			return;
		}
		graphics.setColor(this.background);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setFont(labelFont);
		fontMetrics = graphics.getFontMetrics();
		graphics.setColor(this.textColor);
		graphics.drawString(this.text, 0, fontMetrics.getAscent());
	}
}

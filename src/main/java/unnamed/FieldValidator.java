package unnamed;

import java.awt.Color;
import javax.swing.text.JTextComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Checks a text field of a ConfigPanel on every change: an invalid text colours the field, shows
 * the error as its tool tip and sets the field's bit in validationFlags, which disables Start.
 */
abstract class FieldValidator implements DocumentListener {
	final ConfigPanel panel;
	final JTextComponent component;
	private final int bit;
	/** Message of the current error, null when the text is valid. */
	String errorText;
	/** Tool tip of a valid text. */
	String defaultTooltip;

	FieldValidator(final ConfigPanel panel, final JTextComponent component, final int index) {
		this.panel = panel;
		this.component = component;
		this.bit = 1 << index;
	}

	/**
	 * Checks the text and sets errorText and defaultTooltip, then calls updateState(); a field
	 * without tool tips calls mark() instead.
	 */
	public abstract void validate();

	/** Marks the field and disables Start while the text is invalid. */
	final void updateState() {
		this.component.setToolTipText(this.errorText != null ? this.errorText : this.defaultTooltip);
		mark(this.errorText != null);
	}

	/** Colours the field and sets its bit in validationFlags while invalid, then updates Start. */
	final void mark(final boolean invalid) {
		if (invalid) {
			this.panel.validationFlags |= this.bit;
			this.component.setBackground(ConfigPanel.errorBackground);
		} else {
			this.panel.validationFlags &= ~this.bit;
			this.component.setBackground(Color.WHITE);
		}
		this.panel.updateEnabledState();
	}

	@Override
	public final void insertUpdate(final DocumentEvent event) {
		validate();
	}

	@Override
	public final void removeUpdate(final DocumentEvent event) {
		validate();
	}

	@Override
	public final void changedUpdate(final DocumentEvent event) {
	}
}

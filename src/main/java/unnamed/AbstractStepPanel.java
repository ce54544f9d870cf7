/*
 * Base for the wizard's step panels: it keeps the WizardFrame context plus shared SwingHelper and
 * AppConfig singletons, answers Step queries with permissive defaults that subclasses override,
 * and offers helpers that enable or disable components without stranding keyboard focus.
 */
package unnamed;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class AbstractStepPanel extends GradientPanel implements Step {
	protected final WizardFrame context;
	protected static final SwingHelper ui = SwingHelper.INSTANCE;
	protected static final AppConfig config = AppConfig.INSTANCE;

	public AbstractStepPanel(WizardFrame context) {
		this.context = context;
		// A 10-pixel empty margin on every side; not opaque, so the panel paints no background of
		// its own.
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setOpaque(false);
	}

	protected abstract void updateLabels();

	protected boolean allowsBack() {
		return true;
	}

	public boolean canSkip() {
		return true;
	}

	public boolean isModified() {
		return true;
	}

	public int getHelpId() {
		return 559;
	}

	public int getTitleId() {
		return 558;
	}

	protected String[][] getTextResources() {
		return new String[][] { HelpTopics.installationHelp };}

	public boolean isNextEnabled() {
		return true;
	}

	protected static void linkAccessibleParent(JComponent component, HtmlPane parent) {
		component.getAccessibleContext().setAccessibleParent(parent);
	}

	protected static void setComponentEnabled(JComponent component, boolean enabled) {
		// Focus moves on before disabling, because a disabled component that kept focus would
		// leave the keyboard with nothing usable; this happens only when the component was enabled
		// and focused.
		if ((!enabled) && (component.isEnabled()) && (component.hasFocus()))
			component.transferFocus();
		component.setEnabled(enabled);
	}

	protected static void setFieldEnabled(JTextField field, boolean enabled) {
		setComponentEnabled((JComponent)field, enabled);
		field.setBackground(enabled ? Color.WHITE : new Color(240, 240, 240));
	}
}

package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Popup item of the link-selection window: adds a rule of the given group (1 or 2) for the host
 * (scope 0), folder (scope 1) or file (scope 2) of the selected entry to the job's rules.
 */
abstract class RuleMenuItem extends JMenuItem implements ActionListener {
	
	final CacheBrowserFrame frame;
	private final int group;
	final int scope;
	
	RuleMenuItem(final CacheBrowserFrame frame, final int textId, final int group, final int scope) {
		super(Messages.getString(textId));
		this.frame = frame;
		this.group = group;
		this.scope = scope;
		addActionListener(this);
	}
	
	@Override
	public final void actionPerformed(final ActionEvent event) {
		final String rule = rule(event);
		if (rule != null) {
			addRule(frame, rule, group);
		}
	}
	
	/**
	 * The rule for the selected entry, null without one.
	 */
	abstract String rule(ActionEvent event);
	
	/**
	 * Appends the rule to the rule table, rebuilds the rule sets and recounts the entries.
	 */
	static void addRule(final CacheBrowserFrame frame, final String pattern, final int group) {
		frame.historyPanel.addRow(pattern, group, -1, -1);
		frame.historyPanel.document.refreshRules();
		frame.onChanged();
	}
	
}

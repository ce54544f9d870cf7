/*
 * Single-method callback that RulePanel takes and keeps as its change listener.
 */
package unnamed;

public interface ChangeCallback
{
	void onChanged();
}

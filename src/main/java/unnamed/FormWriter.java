/*
 * Builds the markup for table rows of a settings form by appending to a shared StringBuilder. It
 * writes yes/no radio pairs with labels, and select lists with one option preselected. Row methods
 * wrap the lower-level input and label methods in a table row, and label texts come from Messages
 * by numeric key. Static helpers map a long to its index in LONG_VALUES and fetch message text
 * with an "<html>" prefix removed.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Appends HTML form rows to out, which must be set before any append method is called.
 */
public final class FormWriter implements ConfigReader, Archivable {

	final MultiOptionMap paraMap;

	WebAssistantSettings settings;

	StringBuilder out;

	/**
	 * Static, so these flags are shared by every FormWriter.
	 */
	static boolean viewArchival = false, viewAdvertising = false, viewSession = false;

	private static final Pattern BR_TAG = Pattern.compile("<br>");

	static final AppConfig config = AppConfig.INSTANCE;

	FormWriter(MultiOptionMap om) {
		this.paraMap = om;
	}

	/** index of the value, 0 if not found */
	static int label(long value) {
		// Scans from the last index down, so for a repeated value the highest index wins; a miss
		// returns 0, the same result as a match at index 0.
		for (int i = LONG_VALUES.length; i-- > 0;) {
			if (LONG_VALUES[i] == value)
				return i;
		}
		return 0;
	}

	final void appendCheckbox(String key, boolean allow, int dfx) {

		String label = Messages.getString(dfx);
		this.out.append("<tr><th>").append(label).append("</th><td>");
		appendRadioYes(key, allow);
		// The ids key+'Y' and key+'N' match those written by appendRadioYes and appendRadioNo,
		// which ties each label to its button.
		addKeyLabel(key + 'Y', 45);
		appendRadioNo(key, allow);
		addKeyLabel(key + 'N', 44);
		this.out.append("</td></tr>\n");
	}

	/** used by script rule form */
	final void appendRadioYes(String key, boolean value) {

		this.out.append("<input type='radio' id='").append(key).append("Y' name='").append(key).append("' value='yes'");
		if (value)
			this.out.append(" checked='checked'");
		this.out.append(" />");
	}

	private void addKeyLabel(String id, int index) {
		String label = Messages.getString(index);
		appendLabel(id, label);
	}

	final void appendLabel(String id, String label) {
		this.out.append("<label for='").append(id).append("'>").append(label).append("</label>");
	}

	/** used by script rule form */
	final void appendRadioNo(String key, boolean value) {

		this.out.append("<input type='radio' id='").append(key).append("N' name='").append(key).append("' value='no'");
		if (!value)
			this.out.append(" checked='checked'");
		this.out.append(" />");
	}

	final void appendSelectRow(String key, String[] ids, int sub, String label, String[] opt) {

		this.out.append("<tr><th>").append(label).append("</th><td>");
		appendSelect(key, ids, sub, opt);
		this.out.append("</td></tr>\n");
	}

	final void appendSelect(String name, String[] ids, int sub, String[] opt) {

		int max = ids.length;
		this.out.append("<select name='").append(name).append("' size='1'>");
		for (int i = 0; i < max; i++) {
			// ids and opt are parallel arrays: opt needs at least ids.length entries, and a sub
			// outside 0..length-1 leaves no option selected.
			this.out.append("<option value='").append(ids[i]).append('\'');
			if (sub == i)
				this.out.append(" selected='selected'");
			this.out.append('>').append(opt[i]).append("</option>");
		}
		this.out.append("</select>");
	}

	static String label(int key) {
		String label;
		// When the message starts with "<html>", the six-character prefix is cut off and the rest
		// passes through the BR_TAG replacement.
		if ((label = Messages.getString(key)).startsWith("<html>"))
			return BR_TAG.matcher(label.substring(6)).replaceAll("<br>");
		return label;
	}
}

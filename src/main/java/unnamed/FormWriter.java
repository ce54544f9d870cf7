package unnamed;

import java.util.regex.Pattern;

/**
 * Appends HTML form rows to out, which must be set before any add method is called.
 */
public final class FormWriter implements ConfigReader, Archivable {

	final MultiOptionMap owner;

	WebAssistantSettings options;

	StringBuilder out;

	static boolean verbose = false, strict = false, compact = false;

	private static final Pattern BR_TAG = Pattern.compile("<br>");

	static final AppConfig defaults = AppConfig.INSTANCE;

	FormWriter(MultiOptionMap om) {
		this.owner = om;
	}

	/** index of the value, 0 if not found */
	static int indexOfValue(long value) {
		for (int i = LONG_VALUES.length; i-- > 0;) {
			if (LONG_VALUES[i] == value)
				return i;
		}
		return 0;
	}

	/**
	 * Label ids key+"Y" and key+"N" match the ids given to the radios, so each label selects its
	 * button.
	 */
	final void addRadioRow(String key, boolean allow, int dfx) {

		String label = Messages.getString(dfx);
		this.out.append("<tr><th>").append(label).append("</th><td>");
		addYesRadio(key, allow);
		addKeyLabel(key + 'Y', 45);
		addNoRadio(key, allow);
		addKeyLabel(key + 'N', 44);
		this.out.append("</td></tr>\n");
	}

	/** used by script rule form */
	final void addYesRadio(String key, boolean value) {

		this.out.append("<input type='radio' id='").append(key).append("Y' name='").append(key).append("' value='yes'");
		if (value)
			this.out.append(" checked='checked'");
		this.out.append(" />");
	}

	private void addKeyLabel(String id, int index) {
		String label = Messages.getString(index);
		addLabel(id, label);
	}

	final void addLabel(String id, String label) {
		this.out.append("<label for='").append(id).append("'>").append(label).append("</label>");
	}

	/** used by script rule form */
	final void addNoRadio(String key, boolean value) {

		this.out.append("<input type='radio' id='").append(key).append("N' name='").append(key).append("' value='no'");
		if (!value)
			this.out.append(" checked='checked'");
		this.out.append(" />");
	}

	final void addSelectRow(String key, String[] ids, int sub, String label, String[] opt) {

		this.out.append("<tr><th>").append(label).append("</th><td>");
		addSelect(key, ids, sub, opt);
		this.out.append("</td></tr>\n");
	}

	/**
	 * ids and opt are parallel, so opt needs at least ids.length entries. A sub outside
	 * 0..length-1 selects nothing.
	 */
	final void addSelect(String name, String[] ids, int sub, String[] opt) {

		int max = ids.length;
		this.out.append("<select name='").append(name).append("' size='1'>");
		for (int i = 0; i < max; i++) {
			this.out.append("<option value='").append(ids[i]).append('\'');
			if (sub == i)
				this.out.append(" selected='selected'");
			this.out.append('>').append(opt[i]).append("</option>");
		}
		this.out.append("</select>");
	}

	static String localize(int key) {
		String label;
		// Labels starting with "<html>" lose that six-character prefix.
		if ((label = Messages.getString(key)).startsWith("<html>"))
			return BR_TAG.matcher(label.substring(6)).replaceAll("<br>");
		return label;
	}
}

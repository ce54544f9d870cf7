package unnamed;

public final class Messages {
	public static AppConfig locale;
	public static String[][] table;
	private static String lookup(int messageId, int languageId) {
		try {
			return (messageId < 0) ? "" : Messages.table[messageId][languageId];
		}catch(Exception e) {
			return "";
		}
	}
	public static String getString(int messageId) {
		return Messages.lookup(messageId, Messages.locale.getLanguageIndex());
	}
	public static String format(int messageId, Object... arguments) {
		StringBuilder out;
		Messages.formatTo(out = new StringBuilder(100), messageId, arguments);
		return out.toString();
	}
	public static void formatTo(StringBuilder out, int messageId, Object... arguments) {
		String text = lookup(messageId, Messages.locale.getLanguageIndex());
		// a '\0' followed by a char whose code is the argument index marks a placeholder
		int argId, lastPos, i = text.indexOf('\u0000');
		if(i == -1) {
			out.append(text);
		}else {
			lastPos = 0;
			do {
				out.append(text, lastPos, i);
				argId = (int) text.charAt(i+1);
				if(argId < arguments.length) out.append(arguments[argId]);
				i = text.indexOf('\u0000', lastPos = i+2);
			}while(i != -1);
			if(lastPos < text.length()) out.append(text.substring(lastPos));
		}
	}
	@Override
	public final String toString() {
		return null;
	}
}

package unnamed;

import java.io.BufferedReader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Reads and writes nested configuration sections.
 */
public final class ConfigIO {
	private final boolean strict;
	public ConfigIO() {
		this((byte) 0);
	}
	private ConfigIO(byte compat) {
		this.strict = false;
	}
	/**
	 * Reads the sections from the input.
	 * When the method finishes, the reader will be closed.
	 * @param in the reader to read from
	 * @param mapType the map type of the created sections
	 * @return the read section
	 */
	public final ConfigSection read(BufferedReader in, int mapType) {
		// Nested sections are read recursively from the same reader, each ending at a line
		// starting with ']'.
		ConfigSection out = readSection(in, mapType);
		try {in.close();}catch(Exception e) {}
		return out;
	}
	/**
	 * Writes the section to the writer.
	 * @param pss the section to write
	 * @param out the writer
	 * @param prefix the indentation put before each line
	 */
	public final void write(ConfigSection pss, Writer out, String prefix) {
		try {
			// Written form is "key=value", or "[key", then the section indented one more space,
			// then "]". readSection parses this back.
			for(Iterator i = pss.entryIterator(); i.hasNext();) {
				Map.Entry<String, Object> e = (Map.Entry<String, Object>) i.next();
				String key = e.getKey();
				Object value;
				if((value = e.getValue()) instanceof List) {
					for(Object o : (List) value) {
						if(o instanceof ConfigSection) {
							out.write(prefix + "[" + key + "\n");
							write((ConfigSection) o, out, prefix + " ");
							out.write(prefix + "]\n");
						}else{
							out.write(prefix + key + "=" + lines(o, prefix) + "\n");
						}
					}
				}else if(value instanceof ConfigSection) {
					out.write(prefix + "[" + key + "\n");
					write((ConfigSection) value, out, prefix + " ");
					out.write(prefix + "]\n");
				}else{
					out.write(prefix + key + "=" + lines(value, prefix) + "\n");
				}
			}
		}catch(Throwable t) {
			// Rethrows the checked IOException unchanged, without declaring or wrapping it.
			throw sneakyThrow(t);
		}
	}
	// A value containing newlines is written as "key=[", one indented line each,
	// then "]". StringTokenizer drops empty lines.
	private static Object lines(Object value, String prefix) {
		if(!(value instanceof String) || ((String) value).indexOf('\n') == -1)
			return value;
		StringBuilder sb = new StringBuilder("[\n");
		StringTokenizer st = new StringTokenizer((String) value, "\n");
		while(st.hasMoreTokens()) sb.append(prefix).append(' ').append(st.nextToken()).append('\n');
		sb.append(prefix).append(']');
		return sb.toString();
	}
	private ConfigSection readSection(BufferedReader in, int mapType) {
		ConfigSection out = new ConfigSection(mapType);
		try {
			// Any exception stops reading silently, and the entries read so far are returned.
			for(String line; (line = in.readLine()) != null;) {
				int len = (line = line.trim()).length();
				// Defaulting to '#' sends empty lines down the comment path.
				char start = '#';
				// At top level a ']' line also ends reading, leaving the rest of the input unread.
				if(len > 0 && (start = line.charAt(0)) == ']') return out;
				// Sections of the same name accumulate into a list, since distinct sections never
				// compare equal.
				if(len >= 2 && start == '[') out.addValue(line.substring(1).trim(), readSection(in, mapType));
				else if(len < 3 || start == '#') {
					if(start != '#' && strict) continue;
					continue;
				}else {
					int i;
					// Searching from index 1 keeps the key non-empty. A line with no '=' after its
					// first char is dropped.
					if((i = line.indexOf('=', 1)) > 0) {
						String key = line.substring(0, i).trim(), value = line.substring(i+1);
						// Only an exact "[" starts the multi-line form, so "key= [" stores the
						// text " [" trimmed to "[".
						if("[".equals(value)) {
							// multi-line value up to a closing ']'; a trailing backslash joins lines
							StringBuilder sb = new StringBuilder(1000);
							int j;
							String line2;
							// If the input ends before ']', value stays "[" and is stored as such.
							while((line2 = in.readLine()) != null) {
								String trimmed = line2.trim();
								if("]".equals(trimmed)) {
									value = sb.toString();
									break;
								}else{
									if(trimmed.startsWith("#")) continue;
									// Text after any '#' is dropped, and there is no escape for a
									// literal '#'.
									if((j = line2.indexOf('#')) != -1) trimmed = (line2 = line2.substring(0, j)).trim();
									// " a\" then " b" yields " a  b\n". Indentation is kept, and
									// the final newline stays in the value.
									if(trimmed.endsWith("\\")) sb.append(line2, 0, line2.lastIndexOf('\\')).append(' ');
									else sb.append(line2).append('\n');
								}
							}
						}else{
							value = value.trim();
						}
						// Empty values are never stored, so "key=" creates no entry.
						if(value.isEmpty()) {
							if(strict) continue;
						}else {
							out.addValue(key, value);
						}
					}else{
						if(strict) continue;
					}
				}
			}
		}catch(Exception e) {
		}
		return out;
	}
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

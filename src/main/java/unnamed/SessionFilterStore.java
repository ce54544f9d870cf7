package unnamed;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

/**
 * Speichert und liest die Session-Filter in "config/filter/session/&lt;name&gt;.filter".
 */
public final class SessionFilterStore extends ConfigFile implements Archivable {

	public static final File sessionDir = new File(AppConfig.INSTANCE.dataDir, "config/filter/session/");

	/**
	 * Speichert die Filter-Daten. Der vorherige Inhalt der Datei wird gelesen und
	 * mit dem neuen Inhalt an {@code backupIfChanged} übergeben.
	 */
	public final void saveSessionFilter(final String param, final List list) {
		// The file name is param plus ".filter", for example "abc" gives "abc.filter".
		final var file = new StringBuilder(20).append(param).append(".filter").toString();

		// The old bytes are read before saveFile overwrites the file, so backupIfChanged can
		// compare old and new content.
		final var preBuffer = readBytes(sessionDir, file);

		final var postBuffer =
			saveFile(
				sessionDir,
				file,
				"MM3-WebAssistant Filter-Session ",
				2, // TYPE_FILTER_SESSION
				list);

		backupIfChanged(sessionDir, param, postBuffer, preBuffer);
	}

	/**
	 * Liest die Einträge "session" in die Liste.
	 *
	 */
	@Override
	public final void load(final ConfigSection source, final Object data) {
		final List handler; // erhält die Daten aus der Datei
		final List entries; // die aus der Datei gelesenen Einträge

		// A null list, or no session sections, adds nothing.
		if (((handler = (List) data) != null) &&
			((entries = source.getList("session")) != null))

			for (final OptionMap map: (List<OptionMap>) entries)
				if (version == 1) {
					// Version 1: Modi ab 3 sind um eins verschoben
					int mode = indexOfChoice(map.findString("mode"), sessionModesV1, 2);

					// Version 1 lacks today's mode 3, so V1 index 3 becomes 4 and higher indexes
					// shift too. An unknown mode falls back to 2 and stays 2.
					if (mode >= 3) ++mode;
					handler.add(new UrlRule2(map.findString("url"), mode, map.findString("session")));
				} else
					handler.add(new UrlRule2(
								map.findString("url"),
								indexOfChoice(
									map.findString("mode"),
									sessionModes,
									2),
								map.findString("session")));
	}

	// --------------- schreiben/speichern ---------------

	/**
	 * Schreibt die Session-Einträge als Config-Bereiche in den Puffer.
	 *
	 */
	@Override
	protected final void appendTo(final StringBuilder target, final Object data) {
		final List source; // Quelle

		// Null data writes nothing. Every element must be a UrlRule2, or the cast in the lambda
		// throws.
		if ((source = (List) data) != null)
			source.forEach((Consumer<UrlRule2>) (final var time) -> {
				target.append("[session").append("\r\n");
				appendField(target, "url",   time.describe());
				appendIndexed(target, "mode", time.type, sessionModes);
				appendField(target, "session", time.toPatternString2());
				target.append("]").append("\r\n");
			});
	}

} // class SessionFilterStore

package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Thread-safe traffic recording for online and offline use.
 */
public final class TrafficLog {

	/**
	 * File names are the literal prefix d_, w_ or m_ followed by the date fields of the pattern.
	 */
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("'d'_yyyy.MM.dd", Locale.ENGLISH);
	private static final SimpleDateFormat weekFormat = new SimpleDateFormat("'w'_YYYY.ww", Locale.ENGLISH);
	private static final SimpleDateFormat monthFormat = new SimpleDateFormat("'m'_yyyy.MM", Locale.ENGLISH);
	@SuppressWarnings("unused")
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss\t", Locale.ENGLISH);

	public static File onlineLogFile, offlineWorkFile, notFoundFile;

	private static final AppConfig config = AppConfig.INSTANCE;
	private static final MainWindow2 service = AppHolder.app;

	/**
	 * Creating the instance sets the log files and starts the rotator, which sets them again on
	 * its own thread at each rotation.
	 */
	public static final TrafficLog instance = new TrafficLog();

	private TrafficLog() {
		setupLogFiles();
		new MidnightRotator(this, "").start();
	}

	/**
	 * Creates the directory report/history/ with its subdirectories online/ and offline/
	 * and sets the log files. The online log file is named after the current day,
	 * week or month, depending on the configured rotation.
	 */
	public static void setupLogFiles() {
		File reportDir = new File(config.dataDir, "report/history/");
		try {
			// mkdirs reports failure by returning false, and only thrown exceptions are logged
			// here.
			reportDir.mkdirs();
		} catch (Exception e) {
			if (config.strictMode) service.log(new StringBuilder(100)
					.append(Messages.getString(1068)).append(reportDir).append(' ').append(e).append('\n').toString());
		}
		File onlineDir = new File(reportDir, "online/");
		try {
			onlineDir.mkdirs();
		} catch (Exception e) {
			if (config.strictMode) service.log(new StringBuilder(100)
					.append(Messages.getString(1068)).append(onlineDir).append(' ').append(e).append('\n').toString());
		}
		SimpleDateFormat dateFormat;
		// Rotation 1 is weekly, 2 is monthly, and any other value is daily.
		switch (config.historyOnlineNew) {
		case 1: dateFormat = weekFormat; break;
		case 2: dateFormat = monthFormat; break;
		default: dateFormat = dayFormat;
		}
		// The name comes from the current date, so a later call after a boundary switches to a new
		// file and leaves older ones in place.
		onlineLogFile = new File(onlineDir, dateFormat.format(new Date()));
		File offlineDir = new File(reportDir, "offline/");
		try {
			offlineDir.mkdirs();
		} catch (Exception e) {
			if (config.strictMode) service.log(new StringBuilder(100)
					.append(Messages.getString(1068)).append(offlineDir).append(' ').append(e).append('\n').toString());
		}
		offlineWorkFile = new File(reportDir, "offline.work");
		notFoundFile = new File(reportDir, "fileNotFound");
	}

	/**
	 * Appends the request and the response of a session, or a 503 status
	 * where there is no response, to the fileNotFound file.
	 */
	final synchronized void logNotFound(ClientSession session) {
		// Synchronized on the instance so that entries from concurrent sessions do not interleave.
		try {
			try (FileOutputStream fileStream = new FileOutputStream(notFoundFile, true)) {
				// With neither request nor url present, the file is opened and nothing is written.
				if (session.request != null) {
					session.request.writeTo(fileStream);
					if (session.response != null) {
						session.response.writeTo(fileStream);
					} else {
						fileStream.write("HTTP/1.0 503 Service Unavailable\n\n".getBytes());
					}
				} else if (session.url != null) {
					StringBuilder out = new StringBuilder(200);
					byte[] postData = session.url.postData;
					if (postData != null) {
						out.append("POST ").append(session.url.spec)
							.append("\nContent-Length:").append(postData.length).append("\n\n");
						fileStream.write(out.toString().getBytes());
						fileStream.write(postData);
						fileStream.write(new byte[] {'\n','\n'}, 0, 2);
						fileStream.write("HTTP/1.0 503 Service Unavailable\n\n".getBytes());
					} else {
						out.append("GET ").append(session.url.spec)
							.append("\n\nHTTP/1.0 503 Service Unavailable\n\n");
						fileStream.write(out.toString().getBytes());
					}
				}
				fileStream.flush();
			}
		} catch (Exception e) {
			if (config.strictMode) session.logMessage("", new StringBuilder(50)
					.append(Messages.getString(1066)).append("fileNotFound").toString());
		}
	}

	/**
	 * Appends a GET or POST request to the online log file.
	 */
	final synchronized void logOnline(HttpRequest request) {
		int method = request.method;
		// Only methods 1 and 2 are logged; others are ignored.
		if (method == 1 || method == 2) { //GET or POST
			Url url = request.url;
			writeEntry(onlineLogFile, (method == 1) ? "GET " : "POST ", url.spec,
					null, url.postData);
		}
	}

	/**
	 * Appends a GET or POST request with its referer to the offline work file.
	 */
	final synchronized void logOffline(HttpRequest request) {
		int method = request.method;
		if (method == 1 || method == 2) { //GET or POST
			Url url = request.url;
			writeEntry(offlineWorkFile, (method == 1) ? "GET " : "POST ", url.spec,
				request.getValue("Referer"), url.postData);
		}
	}

	/**
	 * Appends a GET entry for the URL to the offline work file.
	 */
	final synchronized void logOfflineUrl(String url) {
		writeEntry(offlineWorkFile, "GET ", url, null, null);
	}

	/**
	 * Only called from synchronized instance methods, which keeps entries whole.
	 */
	private static void writeEntry(File logFile, String method,
			String spec, String referer, byte[] postData) {
		StringBuilder out = new StringBuilder(300)
			.append(method).append(spec).append('\n');
		if (referer != null) {
			out.append("Referer:").append(referer).append('\n');
		}
		int length;
		// Empty post data counts as none: no Content-Length line and no body.
		if (postData != null && (length = postData.length) > 0) {
			out.append("Content-Length:").append(length).append('\n');
		} else {
			postData = null;
		}
		// A blank line ends the header. A body is followed by two newlines to separate it from the
		// next entry.
		out.append('\n'); // end of header
		String str = out.toString();
		byte[] data;
		try {
			data = str.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			data = str.getBytes();
		}
		// Append mode, opened once per entry, and write failures are dropped.
		try (FileOutputStream fileStream = new FileOutputStream(logFile, true)) {
			fileStream.write(data);
			if (postData != null) {
				fileStream.write(postData);
				fileStream.write(new byte[] {'\n','\n'}, 0, 2);
			}
			fileStream.flush();
		} catch (Exception e) {
		}
	}
}

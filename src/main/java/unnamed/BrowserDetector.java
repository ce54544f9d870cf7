/*
 * Runs as a background thread that checks, with the `which` command, which of three browser
 * commands can be found. It stores the choice in UnixBrowserLauncher.browserIndex.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

final class BrowserDetector extends Thread {
	BrowserDetector() {
		super("");
	}
	@Override
	public final void run() {
		// Checks firefox, then mozilla, then konqueror, and the first one found sets 1, 2 or 3.
		// The value 4 means none was found.
		UnixBrowserLauncher.browserIndex = isCommandAvailable("firefox") ? 1 : (isCommandAvailable("mozilla") ? 2 : (isCommandAvailable("konqueror") ? 3 : 4));
	}
	private static boolean isCommandAvailable(String command) {
		boolean out = false;
		try {
			Process p = Runtime.getRuntime().exec(new String[] {"which", command});
			try {
				OutputStream os = p.getOutputStream();
				if(os != null) {os.flush(); os.close();}
			}catch(Throwable ex) {}
			try {
				InputStream is = p.getInputStream();
				if(is != null) {
					// Any byte above space, such as a printed path, counts as found. Output of
					// only whitespace, or none at all, leaves false.
					for(int i; (i = is.read()) != -1;) if(i > 32) {
						out = true;
						break;
					}
					is.close();
				}
			}catch(Throwable ex) {}
			try {
				InputStream is = p.getErrorStream();
				if(is != null) is.close();
			}catch(Throwable ex) {}
			try {
				p.waitFor();
				p.exitValue();
			}catch(Throwable ex) {}
		}catch(Throwable ex) {
		}
		return out;
	}
}

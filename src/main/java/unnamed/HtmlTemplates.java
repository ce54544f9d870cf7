/*
 * Loads the HTML page templates into string constants once, when the class is initialized. The
 * template directory is resolved first, under AppConfig.INSTANCE.rootDir, because every
 * loadTemplate call reads from it. Each template is read as UTF-8 from '<name>.html'. A missing or
 * unreadable file leaves its constant null, so code that uses these constants must handle null.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class HtmlTemplates {
	
	private static File templateDir;
	
	public static final String accessDeniedHtml;
	public static final String fileNotFoundHtml;
	public static final String filterHtml;
	public static final String notImplementedHtml;
	public static final String noSupportedSslHtml;
	public static final String loginAuthorizationHtml;
	public static final String lsHtml;
	public static final String historyHtml;
	public static final String searchHtml;
	public static final String mirrorHtml;
	public static final String updateHtml;
	public static final String bookmarkHtml;
	public static final String htmlValidatorHtml;
	
	static {
		File templateDir0 = new File(AppConfig.INSTANCE.rootDir, "config/template/html/");
		// config/template/html is preferred. config/templet/html is used only when the first is
		// absent and the second exists. Otherwise the first path is kept even though it does not
		// exist, which makes every template null.
		if (!templateDir0.isDirectory()) {
			File templateDir1 = new File(AppConfig.INSTANCE.rootDir, "config/templet/html/");
			templateDir = (templateDir1.isDirectory()) ? templateDir1 : templateDir0;
		} else
			templateDir = templateDir0;
		accessDeniedHtml = loadTemplate("accessDenied");
		fileNotFoundHtml = loadTemplate("fileNotFound");
		filterHtml = loadTemplate("filter");
		notImplementedHtml = loadTemplate("notImplemented");
		noSupportedSslHtml = loadTemplate("noSupportetSSL");
		loginAuthorizationHtml = loadTemplate("LoginAuthorization");
		lsHtml = loadTemplate("ls");
		historyHtml = loadTemplate("history");
		searchHtml = loadTemplate("search");
		mirrorHtml = loadTemplate("mirror");
		updateHtml = loadTemplate("update");
		bookmarkHtml = loadTemplate("bookmark");
		htmlValidatorHtml = loadTemplate("htmlValidator");
	}
	
	private static String loadTemplate(final String fileName)
	{
		File f;
		if(!(f = new File(templateDir, fileName+".html")).isFile())
			return null;	
		try (InputStream in = Files.newInputStream(f.toPath())) {
			byte[] buffer;
			// The buffer is sized from the file length before reading. If the stream ends early,
			// the bytes not read stay zero.
			int s = (int)f.length();
			int offset = 0;
			int read;
			buffer = new byte[s];
			while (s > 0 && (read = in.read(buffer, offset, s)) != -1) {
				offset += read;
				s -= read;
			}
			in.close();
			return new String(buffer, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
	
}

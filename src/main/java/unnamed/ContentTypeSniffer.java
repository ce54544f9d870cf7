package unnamed;

public final class ContentTypeSniffer {

	/** guess the MIME type from the lower-cased start of the data, or null if unknown */
	public static String detectContentType(final String startData){

		if (startData.startsWith("gif8")) {
			return "image/gif";
		} else if (startData.indexOf("png", 1) == 1) {
			return "image/png";
		} else if (startData.startsWith("pk") || startData.startsWith("\u001f\u008b\b")) {
			return "application/zip";
		} else if (startData.startsWith("fws")) {
			return "application/futuresplash";
		} else if (startData.startsWith("mscf")) {
			return "application/x-tar"; //cab
		} else if (startData.startsWith("\u00ff\u00f8\u00ff") || startData.contains("jfif")) {
			return "image/jpeg";
		} else if (startData.startsWith("\u00ea\u00fe\u00ba\u00be")) {
			return "application/java";
		} else if (startData.contains("**ace**")) {
			return "application/zip";
		} else if (startData.startsWith("%pdf-")) {
			return "application/pdf";
		} else if (startData.startsWith("mz")) {
			return "application/octet-stream";
		} else if (startData.startsWith("bm")) {
			return "image/bmp";
		} else if (startData.startsWith("cws")) {
			return "application/x-shockwave-flash";
		} else if (startData.startsWith("riff")) {
			return "audio/wav";
		} else if (startData.startsWith("bzh91")) {
			return "application/x-bzip2";
		} else if (startData.startsWith("mthd")) {
			return "audio/mid";
		} else if (startData.startsWith("rar!\u001a\u0007")) {
			return "application/x-rar-compressed";
		} else {
			return null;
		}
	}
}

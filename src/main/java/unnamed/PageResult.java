package unnamed;

import java.io.File;

public final class PageResult extends UrlEntry {

	PageResult(TimestampedRequest request) {
		super(request);
	}
	
	public File file2;
	
	// text length, used for the match ratio
	int totalLength = 1;
	// characters of the words that are not excluded
	int matchedLength = 0;
}

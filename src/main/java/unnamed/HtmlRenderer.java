/*
 * Appends HTML fragments for listing files to a caller-owned StringBuilder, on top of the URL
 * rendering in UrlRenderer. The fragments are a bracketed label for a numeric type code and a
 * file's modification date and size. Sizes below 1000 print in bytes; larger sizes are divided by
 * 1024 into K, and again into M. appendFileDetail right-aligns the size in a fixed column, while
 * appendSize and appendSizeAndDate print it without padding.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class HtmlRenderer extends UrlRenderer {
    
    protected final StringBuilder out;

    HtmlRenderer (StringBuilder writer, final UrlRule2[] rules, boolean highlight) {
        super(rules, highlight);
        this.out = writer;
    }
        
    
    /**
     * Codes 1 to 4 map to labels; any other code appends nothing.
     */
    protected final void appendTypeTag(int type) {
        switch (type) {
            case 1:
                out.append("<dfn>[PDF]</dfn> ");
                break;
            case 2:
                out.append("<dfn>[TXT]</dfn> ");
                break;
            case 3:
                out.append("<dfn>[IMG]</dfn> ");
                break;
            case 4:
                out.append("<dfn>[ZIP]</dfn> ");
                break;
        }
    }
    
    /**
     * A single static formatter, shared by every instance, that prints day, abbreviated month and
     * two-digit year in the locale from AppConfig.
     */
    private static SimpleDateFormat dateFormat =
    	new SimpleDateFormat("dd MMM yy", ((AbstractConfig)AppConfig.INSTANCE).locale);
    	
	/**
	 * The date is followed directly by the size, with no separator. The number is padded to four
	 * characters and then a unit character follows, which is a space for bytes. An empty file gets
	 * five spaces instead.
	 */
	final void appendFileDetail(final File f) {
		out.append(dateFormat.format(new Date(f.lastModified())));
		long length = f.length();
		if(0 == length) {
			out.append("     ");
			return;
		}
		if(length < 1000) {
			if(length < 10)
				out.append("   ");
			else if(length < 100)
				out.append("  ");
			else
				out.append(' ');
			out.append(length).append(' ');
			return;
		}
		// Example: 5000 bytes gives 5000/1024 = 4, printed as "   4K". The max(1, ...) turns 1000
		// to 1023 bytes, which would give 0, into 1K.
		length = Math.max(1, (int)(length/1024));
		if(length < 1000) {
			if(length < 10)
				out.append("   ");
			else if(length < 100)
				out.append("  ");
			else
				out.append(' ');
			out.append(length).append('K');
			return;
		}
		// Values of 1000 M or more get no padding and make the column wider.
		length = Math.max(1, (int)(length/1024));
		if(length < 10)
			out.append("   ");
		else if(length < 100)
			out.append("  ");
		else
			out.append(' ');
		out.append(length).append('M');
	}
	
	final void appendSizeAndDate(File f) {
		appendSize(f);
		out.append(" - ").append(dateFormat.format(new Date(f.lastModified())));
	}
    
    /**
     * Unpadded form of the same scale. For example, 2500000 bytes gives 2441, which is not below
     * 1000, so it is divided again to print "2M". A zero-length file appends nothing.
     */
    protected final void appendSize(final File f) {
	    long length = f.length();
	    if(0 == length)
	    	return;
		else if(length < 1000)
			out.append(length);
		else {
			length = Math.max(1, (int)(length/1024));
			if(length < 1000)
				out.append(length).append('K');
			else
				out.append(Math.max(1, (int)(length/1024))).append('M');
		}
    }
}

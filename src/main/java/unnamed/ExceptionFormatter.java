package unnamed;

public final class ExceptionFormatter {
	
	public static String describe(final Throwable e)
	{
		String descr = e.getMessage();
		if (descr != null)
			if ((descr = descr.trim()).isEmpty())
				descr = null;
		String name = e.getClass().toString();
		int name_begin = name.lastIndexOf('.')+1;
		if (name_begin == 0)
			return (descr == null) ? "" : descr;
		// "java.io.IOException" with message "x" gives "IO: x". A class name ending in neither
		// suffix, or being just the suffix, gives the message alone, or "" when there is none.
		int name_end = name.lastIndexOf("Exception");
		if (name_end == -1)
			name_end = name.lastIndexOf("Error");
		return (name_begin < name_end) ? (name.substring(name_begin, name_end)+((descr == null) ? "" : (": "+descr))) : ((descr == null) ? "" : descr);
	}

}

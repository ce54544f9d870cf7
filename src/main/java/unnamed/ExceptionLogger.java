/*
 * Formats a throwable and its chain of causes as a compact text report and prints it to System.err
 * in one call.
 */
package unnamed;

public final class ExceptionLogger
{
	@Override
	protected final void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
	 * t must be non-null, since the do-while reads it before any test; each cause gets a header
	 * line, one line per frame and a blank line, all ended with CRLF.
	 */
	public static void logException(String s, Throwable t)
	{
		StringBuilder builder = new StringBuilder().append(s).append(' ');
		Throwable current = t;
		do
		{
			builder.append(current.getClass().getName());
			String errorMessage = current.getLocalizedMessage();
			if (errorMessage != null)
				builder.append(": ").append(errorMessage);
			builder.append("\r\n");
			for (StackTraceElement stackTraceElement : current.getStackTrace())
			{
				String nextClassName = stackTraceElement.getClassName();
				int lineNumber = stackTraceElement.getLineNumber();
				// Negative line numbers (unknown or native frames) fall back to the qualified
				// class name and method.
				if (lineNumber >= 0)
				{
					int classNameLength = nextClassName.lastIndexOf('.');
					if (classNameLength != -1)
						builder.append(nextClassName.substring(0, classNameLength)).append(' ');
					builder.append(stackTraceElement.getFileName()).append(':').append(lineNumber).append(' ')
							.append(stackTraceElement.getMethodName());
				} else
					builder.append(nextClassName).append('.').append(stackTraceElement.getMethodName());
				builder.append("\r\n");
			}
			builder.append("\r\n");
		} while ((current = current.getCause()) != null);
		System.err.println(builder);
	}
}

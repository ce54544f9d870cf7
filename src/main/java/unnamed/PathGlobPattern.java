/*
 * Splits a "package/class" glob at its first '/' into two parts. Each part is either match-any
 * (flags 1, null name) or a literal with flags for a leading or trailing '*'. matches lower-cases
 * its input, splits it at the last '/', and checks each side with matchByOperator; appendTo writes
 * the glob back with '*' for a match-any side.
 */
package unnamed;

final class PathGlobPattern extends PatternRule
{
	final String packageName;
	final int packageFlags;
	public final String className;
	final int classFlags;
	
	// Flags: 1 = any, 2 = leading '*', 4 = trailing '*'.
	PathGlobPattern(final String pattern)
	{
		final int slashIndex;
		// The pattern must contain a '/': without one, indexOf gives -1 and substring(0, -1)
		// throws. A slash at the very start means any package.
		if ((slashIndex = pattern.indexOf('/')) == 0) {
			this.packageName = null;
			this.packageFlags = 1;
		}
		else {
			final String pkg;
			if ("*".equals(pkg = pattern.substring(0, slashIndex))) {
				this.packageName = null;
				this.packageFlags = 1;
			} else {
				int flags = 0;
				final StringBuilder builder = new StringBuilder(pkg);
				final int pkgLen = pkg.length();
				// The package text is non-empty and is not a lone "*" here, so both charAt calls
				// stay in range. For example, "*util*" yields "util" with flags 6.
				if (builder.charAt(pkgLen - 1) == '*') {
					builder.deleteCharAt(pkgLen - 1);
					flags = 4;
				}
				if (builder.charAt(0) == '*') {
					builder.deleteCharAt(0);
					flags |= 2;
				}
				this.packageName = builder.toString();
				this.packageFlags = flags;
			}
		}
		final int clsLen;
		final String cls;
		// Everything after the first '/' is the class part, further slashes included; an empty
		// part as in "java/", or a lone "*", means any class.
		if (((clsLen = (cls = pattern.substring(slashIndex + 1)).length())  
				== 0) || "*".equals(cls)) 
		{
			this.className = null;
			this.classFlags = 1;
		} else {
			final StringBuilder builder = new StringBuilder(cls);
			int flags = 0;
			if (builder.charAt(clsLen - 1) == '*') {
				builder.deleteCharAt(clsLen - 1);
				flags = 4;
			}
			if (builder.charAt(0) == '*') {
				builder.deleteCharAt(0);
				flags |= 2;
			}
			this.className = builder.toString();
			this.classFlags = flags;
		}
	}
	
	public final boolean matches(final String pattern)
	{
		if (pattern == null) {
			if ((this.packageFlags == 1) && (this.classFlags == 1)) {
				return true;
			}
			return false;
		}
		final String lowerPattern;
		final int separatorPos;
		final String className;
		final String packageName;
		// For example, "Java/util/Map" becomes "java/util/map" and splits into package "java/util"
		// and class "map". Input without a slash is all package, and a slash at either end leaves
		// that side missing.
		if ((separatorPos = (lowerPattern = pattern.toLowerCase()).lastIndexOf('/')) == -1) {
			packageName = lowerPattern;
			className = null;
		} else {
			packageName = (separatorPos == 0) ? null : lowerPattern.substring(0, separatorPos);
			className = (separatorPos + 1 == lowerPattern.length()) ? null : lowerPattern.substring(separatorPos + 1);
		}
		if (packageName == null) {
			if (this.packageFlags != 1) {
				return false;
			}
		} else if (!matchByOperator(this.packageFlags, this.packageName, packageName)) {
			return false;
		}
		if (className == null) {
			if (this.classFlags == 1) {
				return true;
			}
			return false;
		}
		return matchByOperator(this.classFlags, this.className, className);
	}
	
	@Override
	public final void appendTo(final StringBuilder builder)
	{
		if (this.packageName == null) {
			builder.append('*');
		} else {
			if ((this.packageFlags & 0x2) > 0) {
				builder.append('*');
			}
			builder.append(this.packageName);
			if ((this.packageFlags & 0x4) > 0) {
				builder.append('*');
			}
		}
		builder.append('/');
		if (this.className == null) {
			builder.append('*');
		} else {
			if ((this.classFlags & 0x2) > 0) {
				builder.append('*');
			}
			builder.append(this.className);
			if ((this.classFlags & 0x4) > 0) {
				builder.append('*');
			}
		}
	}
}

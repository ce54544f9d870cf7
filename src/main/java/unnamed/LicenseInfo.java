/*
 * Holds the fields of one license and converts them between raw property values and the text forms
 * used to save and verify it. Setters trim input through trimToNull, or clean it with the
 * sanitizer for email, so absent fields are stored as null, while the getters return "" for them.
 * The edition is kept as an int: setEditionFromName parses it from the license name and
 * getLicenseName rebuilds that name, so the two must stay in step. toLicenseText writes the saved
 * file body, getSignatureData builds the string compared with a decrypted key, and reset clears
 * the fields before each reload.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LicenseInfo {

	public String company;
	public int addressType = 0;
	public String firstName;
	public String lastName;
	public String email;
	public int language = 0;

	/**
	 * Edition code: -2 for no recognised edition, -1 for evaluation, 0 for single, and a positive
	 * value for the multi count. isEdition and getLicenseName read it with this meaning.
	 */
	protected int editionType = -2;
	private boolean updateFlag = false;

	public long 	registerDate = 0;
	public long	updateDate = 0;
	public String message;
	public String coupon;

	/**
	 * Package-private because the manager reads the raw key directly to sign its first four
	 * characters and decrypt it.
	 */
	String key;

	/**
	 * One shared instance; parseDate switches it to non-lenient, and that setting stays in force
	 * for every later format and parse call.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);

	public final void setCompany(String value) {
		company = trimToNull(value);
	}

	public final String getAddress() {
		return addressType==1?"":"";
	}

	public final boolean isAddressPresent() {
		return addressType==0;
	}

	public final void setFirstName(String value) {
		firstName = trimToNull(value);
	}

	public final String getFirstName() {
		return firstName != null?firstName:"";
	}

	public final void setLastName(String value) {
		lastName = trimToNull(value);
	}

	public final String getLastName() {
		return lastName != null?lastName:"";
	}

	/**
	 * Joins both names with one space only when both are present; otherwise it returns whichever
	 * one exists, or "".
	 */
	public final String getFullName() {
		if (firstName!=null && lastName!=null) return new StringBuilder(100).append(firstName).append(' ').append(lastName).toString();
		else if (firstName!=null) return firstName;
		else if (lastName!=null) return lastName;
		else return "";
	}

	public final boolean hasName() {
		return firstName!=null || lastName!=null;
	}

	public final void setEmail(String value) {
		StringBuilder sb = new InputSanitizer().sanitize(value);
		// An input that sanitizes to nothing is stored as null, so hasEmail treats it as absent.
		email = sb.length()>0?sb.toString():null;
	}

	public final String getEmail() {
		return email != null ? email : "";
	}

	public final boolean hasEmail() {
		return email!=null;
	}

	public final String getLanguage() {
		return language==1?"":"";
	}

	public final void setKey(String value) {
		key = trimToNull(value);
	}

	final boolean hasKey() {
		return key != null;
	}

	public final void setRegisterDate(String date) {
		// A blank or unparseable date becomes 0, which hasRegisterDate and getRegisterDate treat
		// as no date.
		registerDate = parseDate(date);
	}

	final String getRegisterDate() {
		if (registerDate > 0) return DATE_FORMAT.format(new Date(registerDate));
		return "";
	}

	final boolean hasRegisterDate() {
		return registerDate > 0;
	}

	final String getUpdateDate() {
		if (updateDate > 0) return DATE_FORMAT.format(new Date(updateDate));
		return "";
	}

	private boolean hasUpdateDate() {
		return updateDate > 0;
	}

	/**
	 * Keywords are checked in order: Evaluation, then Single, then Multi, and anything else gives
	 * -2. A blank name falls back to "Professional", which has no keyword, so it also gives -2.
	 * "Update" anywhere in the name sets updateFlag on its own.
	 */
	public final void setEditionFromName(String name) {
		name = trimToNull(name);
		if (name == null) name = "Professional";
		updateFlag = name.contains("Update");
		if (name.contains("Evaluation")) editionType = -1;
		else if (name.contains("Single")) editionType = 0;
		else if (name.contains("Multi")) {
			try {
				// Takes the text after the last space, minus the final character, e.g.
				// "(Multi-Update 12)" gives "12" and so 12. A parse failure gives 1.
				editionType = Integer.parseInt(name.substring(name.lastIndexOf(' ') + 1, name.length() - 1).trim());
			} catch (Exception e) {
				editionType = 1;
			}
		} else editionType = -2;
	}

	/**
	 * Reverses setEditionFromName. -2 gives the bare base name, -1 adds "(Evaluation)", 0 adds
	 * "(Single)" or "(Single-Update)", and n>0 adds "(Multi n)" or "(Multi-Update n)". So "(Multi
	 * 5)" parses to 5 and is rebuilt as "(Multi 5)".
	 */
	public final String getLicenseName() {
		boolean update = updateFlag;
		int edition = editionType;
		StringBuilder sb = new StringBuilder(48).append("MM3-WebAssistant Professional");
		if (edition >= -1) {
			sb.append(" (")
				.append(-1==edition?"Evaluation":(
				edition==0?new StringBuilder("Single").append(update?"-Update":"").toString():(
				edition>0?new StringBuilder("Multi").append(update?"-Update ":" ").append(edition).toString():"")))
				.append(')');
		}
		return sb.toString();
	}

	final boolean isEdition(int edition) {
		return this.editionType==edition;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder(500);
		toLicenseText(sb);
		return sb.toString();
	}

	/**
	 * Appends CRLF-terminated property lines after whatever sb already holds, such as a header,
	 * and returns all of it. The dates and the key are written only when a key is present. Company
	 * is escaped as a property, names, message and coupon get non-Latin-1 escaping, and email is
	 * written as-is.
	 */
	final String toLicenseText(StringBuilder sb) {
		if (company != null) {
			sb.append("company=").append(TextUtils.escapeProperty(company)).append("\r\n");
		}
		if (hasName()) appendAddress(sb);
		if (hasEmail()) sb.append("email=").append(email).append("\r\n");
		sb.append("language=").append(getLanguage()).append("\r\nlicense=").append(getLicenseName()).append("\r\n");
		if (message != null) sb.append("message=").append(TextUtils.escapeNonLatin1(message)).append("\r\n");
		if (coupon != null) sb.append("coupon=").append(TextUtils.escapeNonLatin1(coupon)).append("\r\n");
		if (hasKey()) {
			if (hasRegisterDate()) sb.append("registerDate=").append(getRegisterDate()).append("\r\n");
			if (hasUpdateDate()) sb.append("updateDate=").append(getUpdateDate()).append("\r\n");
			sb.append("key=").append(key).append("\r\n");
		}
		return sb.toString();
	}

	private void appendAddress(StringBuilder sb) {
		sb.append("address=").append(getAddress()).append("\r\n");
		if (firstName != null) sb.append("firstName=").append(TextUtils.escapeNonLatin1(firstName)).append("\r\n");
		if (lastName != null) sb.append("lastName=").append(TextUtils.escapeNonLatin1(lastName)).append("\r\n");
	}

	public final String getSignatureData() {
		// The fields and their order must match the text that was encrypted into an evaluation
		// key, since isCryptoLicenseValid compares the two exactly.
		StringBuilder sb = new StringBuilder(500).append(getLicenseName()).append(getRegisterDate()).append(email);
		if (company!=null) sb.append(TextUtils.escapeProperty(company));
		if (hasName()) {
			sb.append(getAddress());
			if (firstName != null) sb.append(TextUtils.escapeNonLatin1(firstName));
			if (lastName != null) sb.append(TextUtils.escapeNonLatin1(lastName));
		}
		return sb.toString();
	}

	/**
	 * Filters the key to the Base64 alphabet and decodes its first four characters into three
	 * bytes. These are combined big-endian into a 24-bit value, e.g. bytes 1,2,3 give 65536+512+3
	 * = 66051. It returns -1 for a key shorter than four characters or when decoding fails.
	 */
	final int getKeyPrefixValue() {
		if (key == null || key.length() < 4) return -1;
		try {
			byte decoded[] = Base64Codec.decode(Base64Codec.filterAlphabet(key).substring(0, 4));
			return ((decoded[0] & 255) << 16) | ((decoded[1] & 255) << 8) | (decoded[2] & 255);
		} catch (Exception e) {
			return -1;
		}
	}

	public final void reset() {
		// The register date and the key survive only for an evaluation record that has an email, a
		// register date and a key. Every other field is always cleared.
		if (email==null || !isEdition(-1) || !hasRegisterDate() || !hasKey()) {
			registerDate = 0;
			key = null;
		}
		company = null;
		addressType = 0;
		firstName = null;
		lastName = null;
		email = null;
		language = 0;
		updateFlag = false;
		editionType = -2;
		updateDate = 0;
		message = null;
		coupon = null;
	}

	/**
	 * Returns null for null or whitespace-only input, and the trimmed text otherwise.
	 */
	static String trimToNull(String value) {
		String trimmed;
		if (value==null || (trimmed=value.trim()).isEmpty()) return null;
		return trimmed;
	}

	/**
	 * Parses strictly as year.month.day to midnight in the default time zone, and returns 0 for
	 * null, blank or malformed input.
	 */
	static long parseDate(String date) {
		String trimmed;
		if ((trimmed=trimToNull(date))!=null) {
			try {
				DATE_FORMAT.setLenient(false);
				return DATE_FORMAT.parse(trimmed).getTime();
			} catch (Exception e) {
			}
		}
		return 0;
	}

}

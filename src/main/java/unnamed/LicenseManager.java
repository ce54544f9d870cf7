/*
 * Loads, verifies, stores and imports the license held in the shared LicenseInfo. Building the
 * singleton calls loadLicense, which picks the first existing license file, reads it with
 * loadLicenseText and hands the text to applyLicense. applyLicense fills the info from key=value
 * lines and checks a DSA signature over its fields, falling back to a DES-encrypted evaluation
 * key. It records the outcome in static verificationFlags, which hasFlag, isFullyLicensed and
 * showLicenseError read. Valid licenses read from older formats, or imported, are rewritten by
 * saveLicenseFile with the current header version. importRegisterFile runs the same path from a
 * file chooser and asks for a password when the file is encrypted.
 */
package unnamed;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public final class LicenseManager {

    /**
     * Starting folder of the import chooser; importRegisterFile updates it after each use of the
     * dialog.
     */
    private File activeWorkingDirectory = config.rootDir;

    public static final byte[] PUBLIC_KEY_BYTES = Base64Codec.decodeLengthPrefixed(""); //$NON-NLS-1$

    // Bit flags: 1 = no language entry, 2 = valid e-mail, 4 = license valid, 8 = evaluation, 16 = expired
    private static int verificationFlags = 0;

    public static final LicenseInfo info = new LicenseInfo();

    public static final AppConfig config = AppConfig.INSTANCE;

    // Singleton instance
    public static final LicenseManager instance = new LicenseManager();

    /**
     * Runs during static initialization, so info and config must stay declared before instance; if
     * instance were moved above them, they would still be null here.
     */
    private LicenseManager() {
        // Initialize by loading from disk
        loadLicense();
    }

    /**
     * Candidates are tried in order, and the last one is used even if it is missing. In that case
     * reading fails and loadLicenseText supplies the built-in evaluation text.
     */
    public static void loadLicense() {
        File file = new File(config.rootDir, "config/license/MM3-WebAssistant.license"); //$NON-NLS-1$
        if (!file.isFile()) {
            file = new File(config.rootDir, "config/license/fallback.license"); //$NON-NLS-1$
            if (!file.isFile()) {
                file = new File(config.rootDir, "config/license/MM3-WebAssistant.key"); //$NON-NLS-1$
                if (!file.isFile()) {
                    file = new File(config.rootDir, "config/MM3-WebAssistant.key"); //$NON-NLS-1$
                }
            }
        }

        applyLicense(loadLicenseText(file), false);
    }

    /**
     * Signs the fields in a fixed order: license name, register date, the first four key
     * characters, update date, email, company, address and names, message, coupon. They are
     * encoded as ISO-8859-1, and the key from its fifth character on holds the signature. Any
     * exception counts as a failed check.
     */
    private static boolean verifySignature() {
        try {
            Signature sig = Signature.getInstance(""); //$NON-NLS-1$
            KeyFactory kf = KeyFactory.getInstance("DSA"); //$NON-NLS-1$
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(PUBLIC_KEY_BYTES);
            sig.initVerify(kf.generatePublic(keySpec));

            LicenseInfo i = info;

            StringBuilder sb = new StringBuilder(500);
            sb.append(i.getLicenseName()).append(i.getRegisterDate());
            // The key prefix is part of the signed message, and the rest of the key carries the
            // signature bytes.
            if (i.key != null && i.key.length() >= 4) {
                sb.append(i.key, 0, 4);
            }
            // getUpdateDate formats only the day, so moving the update date to the end of the day
            // in applyLicense does not change the signed text.
            sb.append(i.getUpdateDate());
            if (i.hasEmail()) {
                sb.append(i.email);
            }
            if (i.company != null) {
                sb.append(TextUtils.escapeProperty(i.company));
            }
            if (i.hasName()) {
                sb.append(i.getAddress());
                if (i.firstName != null) {
                    sb.append(TextUtils.escapeNonLatin1(i.firstName));
                }
                if (i.lastName != null) {
                    sb.append(TextUtils.escapeNonLatin1(i.lastName));
                }
            }
            if (i.message != null) {
                sb.append(TextUtils.escapeNonLatin1(i.message));
            }
            if (i.coupon != null) {
                sb.append(TextUtils.escapeNonLatin1(i.coupon));
            }

            sig.update(sb.toString().getBytes(StandardCharsets.ISO_8859_1));

            String keyVal = i.key != null && i.key.length() > 4 ? i.key.substring(4) : ""; //$NON-NLS-1$
            return sig.verify(Base64Codec.decodeLengthPrefixed(Base64Codec.filterAlphabet(keyVal)));
        } catch (Exception unused) {
            return false;
        }
    }
    /**
     * Replaces the shared info with the parsed text and recomputes verificationFlags. It returns
     * true only when bit 4 (valid) ends up set.
     */
    private static boolean applyLicense(String licenseString, boolean write) {
        LicenseInfo i = info;
        i.reset();

        SimpleOptionMap m = new SimpleOptionMap();
        int version = parseLicenseText(licenseString, m);

        i.setCompany(m.findString("company")); //$NON-NLS-1$
        i.addressType = "".equals(LicenseInfo.trimToNull(m.findString("address"))) ? 1 : 0;//$NON-NLS-1$
        i.setFirstName(m.findString("firstName")); //$NON-NLS-1$
        i.setLastName(m.findString("lastName")); //$NON-NLS-1$
        // Underscore key names are accepted as alternatives when the camel-case names are absent.
        if (i.firstName == null) {
            i.setFirstName(m.findString("first_name")); //$NON-NLS-1$
        }
        if (i.lastName == null) {
            i.setLastName(m.findString("last_name")); //$NON-NLS-1$
        }
        i.setEmail(m.findString("email")); //$NON-NLS-1$
        i.language = AppConfig.parseLanguage(m.findString("language")); //$NON-NLS-1$
        i.setEditionFromName(m.findString("license")); //$NON-NLS-1$
        i.setRegisterDate(m.findString("registerDate")); //$NON-NLS-1$
        i.updateDate = LicenseInfo.parseDate(m.findString("updateDate")); //$NON-NLS-1$

        // Pushing the update date to the end of its day keeps the license counted as valid through
        // the whole final day.
        if (i.updateDate > 0) {
            try {
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setLenient(true);
                calendar.setTimeInMillis(i.updateDate);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);

                // Move the update date to the last millisecond of that day
                i.updateDate = calendar.getTimeInMillis();
            } catch (Exception ignored) {
            }
        }

        i.message = LicenseInfo.trimToNull(m.findString("message")); //$NON-NLS-1$
        i.coupon = LicenseInfo.trimToNull(m.findString("coupon")); //$NON-NLS-1$
        i.setKey(m.findString("key")); //$NON-NLS-1$
        // A plain assignment, not an OR, so flags left from an earlier load are cleared. Bit 1
        // records a missing language entry.
        verificationFlags = !m.containsKey("language") ? 1 : 0; //$NON-NLS-1$

        if (verifySignature()) {
            // The file is rewritten when the caller asks, or when the header version is below 5.
            // Only after a successful save is the legacy key file for that version deleted: the
            // config folder copy for version 3 or lower, and the license folder copy for version
            // 4.
            if ((write || version < 5) && saveLicenseFile()) {
                try {
                    if (version <= 3) {
                        new File(config.rootDir, "config/MM3-WebAssistant.key").delete(); //$NON-NLS-1$
                    } else if (version == 4) {
                        new File(config.rootDir, "config/license/MM3-WebAssistant.key").delete(); //$NON-NLS-1$
                    }
                } catch (Exception ignored) {
                }
            }

            long updateDate = i.updateDate;
            if (i.isEdition(-1))
            {
                long now = System.currentTimeMillis();
                // Bit 8 is always set for an evaluation. Bit 4 is set only while now lies between
                // the fixed lower bound and the update date, both inclusive; otherwise bit 16 is
                // set.
                verificationFlags |= 8 | (1710540000063L <= now && now <= updateDate ? 4 : 16);
            } else {
                boolean bad = false;
                long prefix = i.getKeyPrefixValue();
                // Listed edition and key-prefix pairs are turned into an expired evaluation.
                // setEditionFromName("Professional") clears the update flag before the edition is
                // forced to -1.
                if (i.isEdition(10) && prefix == 168 ||
                    i.isEdition(0) && prefix == 193)
                {
                    bad = true;
                }

                if (bad) {
                    i.setEditionFromName("Professional"); //$NON-NLS-1$
                    i.editionType = -1;
                    verificationFlags |= 8 | 16;
                } else {
                    // Other editions are valid only when the update date is at or after the fixed
                    // threshold. A missing update date is 0, so it counts as expired.
                    verificationFlags |= updateDate >= 1713132000063L ? 4 : 16;
                }
            }
        } else
        {
            // Reached when the signature fails. Only an evaluation key whose decryption matches
            // can pass, and only before the renewal date, which also replaces the update date.
            // After that date, neither bit 4 nor bit 16 is set, so showLicenseError shows nothing.
            if (isCryptoLicenseValid()) {
                long now = System.currentTimeMillis();
                // four days after registration
                long renewalDate = i.registerDate + 345600000;
                if (now < renewalDate) {
                    verificationFlags |= 8 | 4;
                    i.updateDate = renewalDate;
                }
            }
        }

        return (verificationFlags & 4) == 4;
    }

    private static boolean isCryptoLicenseValid() {
        // Bit 2 is set for any valid email, even when the checks below then reject the key.
        if (new InputSanitizer().isValidEmail(info.getEmail())) {
            verificationFlags |= 2;

            LicenseInfo i = info;
            if (!i.isEdition(-1) || !i.hasRegisterDate() || !i.hasKey()) {
                return false;
            }

            try {
                String s = i.getSignatureData();
                Cipher cipher = Cipher.getInstance("DES"); //$NON-NLS-1$
                SecretKeyFactory skf = SecretKeyFactory.getInstance("DES"); //$NON-NLS-1$
                DESKeySpec desKeySpec = new DESKeySpec("".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
                cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(desKeySpec));

                String keyVal = i.key != null ? i.key : ""; //$NON-NLS-1$
                byte[] decoded = Base64Codec.decodeLengthPrefixed(keyVal);
                // The whole key, prefix included, is decrypted, and the result must equal
                // getSignatureData exactly.
                String decryptedString = new String(cipher.doFinal(decoded), StandardCharsets.ISO_8859_1);

                return decryptedString.equals(s);
            } catch (Exception unused) {
                return false;
            }
        }
        return false;
    }
    /**
     * The first line must start with the register header, or nothing is parsed and 0 is returned.
     * Blank lines, lines of two characters or fewer, and # lines are skipped. A line without '='
     * is stored with a null value. Any exception stops parsing but keeps the entries already
     * stored.
     */
    private static int parseLicenseText(String licenseString, SimpleOptionMap m) {
        int version = 0;
        try {
            StringTokenizer st = new StringTokenizer(licenseString, "\n"); //$NON-NLS-1$
            if (st.hasMoreTokens()) {
                String s = st.nextToken();
                if (s.startsWith("MM3-WebAssistant Register ")) //$NON-NLS-1$
                {
                    // 26 is the length of the header prefix checked above, so the remainder is the
                    // version, e.g. " 5" gives 5.
                    version = Integer.parseInt(s.substring(26).trim());

                    while (st.hasMoreTokens()) {
                        s = st.nextToken().trim();
                        if (s.length() <= 2 || s.charAt(0) == '#') {
                            continue;
                        }

                        int i = s.indexOf('=');
                        if (i == -1) {
                            m.put(s, null);
                        } else {
                            m.put(s.substring(0, i).trim(), TextUtils.unescapeJava(s.substring(i + 1).trim()));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return version;
    }

    /**
     * Splits on CR and LF, trims each line, drops blank and # lines, and joins the rest with '\n'.
     * The comment line written by createRegisterHeader is therefore lost here. On a read failure,
     * or text without the product prefix, it returns a built-in evaluation license with no key.
     */
    private static String loadLicenseText(File file) {
        try {
            StringBuilder sb = new StringBuilder(1000);
            StringTokenizer st = new StringTokenizer(readFileText(file), "\n\r"); //$NON-NLS-1$

            while (st.hasMoreTokens()) {
                String s = st.nextToken().trim();
                if (!s.isEmpty() && s.charAt(0) != '#') {
                    sb.append(s).append('\n');
                }
            }

            String s = sb.toString();
            if (!s.startsWith("MM3-WebAssistant ")) //$NON-NLS-1$
            {
                return "MM3-WebAssistant Register 5\r\nlicense=" + "MM3-WebAssistant Professional (Evaluation)"; //$NON-NLS-1$
            }
            return s;
        } catch (Exception ignored) {
            return "MM3-WebAssistant Register 5\r\nlicense=" + "MM3-WebAssistant Professional (Evaluation)"; //$NON-NLS-1$
        }
    }

    /**
     * Accepts the first charset whose decoding re-encodes to exactly the same bytes and starts
     * with the product prefix. ISO-8859-1 re-encodes any bytes unchanged, so later charsets matter
     * only when the prefix test fails under it, e.g. for UTF-16 text. The platform default
     * decoding is the last resort.
     */
    private static String readFileText(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String s;

        if ((s = decodeLicenseText(bytes, StandardCharsets.ISO_8859_1)) != null) {
            return s;
        }
        if ((s = decodeLicenseText(bytes, StandardCharsets.US_ASCII)) != null) {
            return s;
        }
        // Charset.forName throws when the runtime lacks this charset, so that case simply moves
        // on.
        try {
            if ((s = decodeLicenseText(bytes, Charset.forName("ISO-8859-15"))) != null) { //$NON-NLS-1$
                return s;
            }
        } catch (Exception ignored) {
        }
        if ((s = decodeLicenseText(bytes, StandardCharsets.UTF_8)) != null) {
            return s;
        }
        if ((s = decodeLicenseText(bytes, StandardCharsets.UTF_16)) != null) {
            return s;
        }

        return new String(bytes);
    }

    private static String decodeLicenseText(byte[] bytes, Charset charset) {
        try {
            // Returns null whenever the round trip differs, the prefix is missing or decoding
            // throws.
            String source = new String(bytes, charset);
            if (Arrays.equals(bytes, source.getBytes(charset))) {
                source = source.trim();
                if (source.startsWith("MM3-WebAssistant ")) //$NON-NLS-1$
                {
                    return source;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Writes a fresh header and the current fields in ISO-8859-1. For non-evaluation licenses it
     * first tries a timestamped backup in a BackUp subfolder, and a failed backup is ignored. Only
     * a failure of the main write returns false.
     */
    public static boolean saveLicenseFile() {
        StringBuilder sb = createRegisterHeader("MM3-WebAssistant Register ", 5); //$NON-NLS-1$
        byte[] bytes = info.toLicenseText(sb).getBytes(StandardCharsets.ISO_8859_1);

        try {
            File dir = new File(config.rootDir, "config/license/"); //$NON-NLS-1$
            dir.mkdirs();
            try {
                if (!info.isEdition(-1)) {
                    File backupDir = dir;
                    try {
                        backupDir = new File(backupDir, "/BackUp/"); //$NON-NLS-1$
                        backupDir.mkdirs();
                    } catch (Exception ignored) {
                    }
                    String backupName = new StringBuilder(100).append("Professional ") //$NON-NLS-1$
                            .append(new SimpleDateFormat("yyyy.MM.dd-HH.mm", Locale.ENGLISH).format(new Date())).toString(); //$NON-NLS-1$
                    Files.write(new File(backupDir, backupName).toPath(), bytes);
                }
            } catch (Exception ignored) {
            }
            Files.write(new File(dir, "MM3-WebAssistant.license").toPath(), bytes); //$NON-NLS-1$
            return true;
        } catch (Exception unused) {
            return false;
        }
    }
    /**
     * Returns true only when the chosen file applies as valid and showLicenseError finds no
     * expiry. Cancelling the dialog or the password prompt returns false.
     */
    public final boolean importRegisterFile(Window frame) {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(Messages.getString(527));
        jfc.setDialogType(JFileChooser.OPEN_DIALOG);
        jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        jfc.setMultiSelectionEnabled(false);
        jfc.setCurrentDirectory(activeWorkingDirectory);
        jfc.setSelectedFile(new File(activeWorkingDirectory, "MM3-WebAssistantRegister.txt")); //$NON-NLS-1$
        jfc.addChoosableFileFilter(new RegisterFileFilter());

        int result = jfc.showOpenDialog(frame);

        File parent;
        // The last directory is remembered even when the dialog was cancelled
        if ((parent = jfc.getSelectedFile()) != null && (parent = parent.getParentFile()) != null) {
            activeWorkingDirectory = parent;
        }

        if (result == JFileChooser.APPROVE_OPTION) {
            String source = loadLicenseText(jfc.getSelectedFile());

            if (!source.isEmpty()) {
                boolean shouldApply = true;

                int i = source.indexOf('\n');
                // An encrypted file keeps Base64 ciphertext after its first line. The loop asks
                // again for the password until decryption succeeds, so a wrong password just
                // re-prompts, and it ends with failure only when the user cancels.
                if (i != -1 && source.substring(0, i).startsWith("MM3-WebAssistant Register Crypto ")) //$NON-NLS-1$
                {
                    JTextField passwordField = SwingHelper.createTextField(new AlphanumericFilter(), null, 10);
                    String[] options = {Messages.getString(980), Messages.getString(971)};
                    boolean decryptSuccess;

                    do {
                        try {
                            if (!SwingHelper.confirmOption(frame, 526, new Object[]{Messages.getString(525), passwordField}, options)) {
                                decryptSuccess = false;
                                break;
                            }

                            String s_part2 = source.substring(i);
                            // The password is reduced to alphanumerics. DESKeySpec throws on fewer
                            // than eight bytes, which also leads to a new prompt.
                            String filteredKey = new AlphanumericFilter().filter(SwingHelper.getFieldText(passwordField)).append("").toString();

                            Cipher cipher = Cipher.getInstance("DES");
                            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(filteredKey.getBytes(StandardCharsets.ISO_8859_1))));
                            source = new String(cipher.doFinal(Base64Codec.decodeLengthPrefixed(Base64Codec.filterAlphabet(s_part2))), StandardCharsets.ISO_8859_1);
                            decryptSuccess = true;
                        } catch (Exception e) {
                            decryptSuccess = false;
                        }
                    } while (!decryptSuccess);
                    shouldApply = decryptSuccess;
                }

                // write=true forces the imported license to be saved even when its header version
                // is current.
                if (shouldApply && applyLicense(source, true)) {
                    if (!showLicenseError(frame)) {
                        return true;
                    }
                    return false;
                }
            }

            // When applying fails, the expiry dialog takes precedence; the generic error appears
            // only if no expiry was flagged.
            if (!showLicenseError(frame)) {
                JOptionPane.showMessageDialog(frame, Messages.getString(523), Messages.getString(524), JOptionPane.ERROR_MESSAGE);
            }
        }
        return false;
    }

    /**
     * Shows a dialog only when bit 16 is set, using the evaluation or the regular message pair
     * according to bit 8, and reports whether it was shown.
     */
    public static boolean showLicenseError(Window frame) {
        if (hasFlag(16)) {
            int titleRes;
            int msgRes;
            if (hasFlag(8)) {
                titleRes = 555;
                msgRes = 554;
            } else {
                titleRes = 553;
                msgRes = 552;
            }

            JOptionPane.showMessageDialog(frame, Messages.getString(msgRes), Messages.getString(titleRes), JOptionPane.ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    public static String getEditionName() {
        int strId = info.language == 1 ? 690 : 689;
        return Messages.getString(strId);
    }

    public static boolean hasFlag(int flag) {
        // True when any bit of the given mask is set.
        return (verificationFlags & flag) > 0;
    }

    public static boolean isFullyLicensed() {
        // Requires both bit 1 (no language entry) and bit 4 (valid).
        return (verificationFlags & 5) == 5;
    }

    /**
     * The timestamp goes on a # line, which loadLicenseText drops, so it never affects parsing.
     */
    public static StringBuilder createRegisterHeader(String prefix, int version) {
        return new StringBuilder(1000)
                .append(prefix)
                .append(version)
                .append("\r\n#") //$NON-NLS-1$
                .append(new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.ENGLISH)
                        .format(new Date())) //$NON-NLS-1$
                .append(" - Professional 2024/160\r\n\r\n"); //$NON-NLS-1$
    }
}

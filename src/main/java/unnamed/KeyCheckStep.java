package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wizard step 7, the purchase choice of screen 4: loads a register file through the licence
 * manager, which verifies it, and hands the result to 16. Also checks whether strong keys work.
 */
final class KeyCheckStep implements Step {
	private final ScreenFlow session;

	KeyCheckStep(ScreenFlow session) {
		this.session = session;
	}

	@Override
	public final void execute() {
		LicenseManager.instance.importRegisterFile(this.session.controller != null ? this.session.controller.window : this.session.window);
		this.session.advance(nextState());
	}

	@Override
	public final int nextState() {
		return 16;
	}

	@Override
	public final int errorState() {
		return -2;
	}

	/**
	 * Encrypts a random block with a random 256-bit AES key and decrypts it again. True when that
	 * gives the block back, i.e. this Java runtime allows strong cryptographic keys.
	 */
	static boolean checkCipherRoundTrip() {
		try {
			SecureRandom random = new SecureRandom();
			byte[] key = new byte[32];
			byte[] block = new byte[16];
			random.nextBytes(key);
			random.nextBytes(block);
			SecretKeySpec spec = new SecretKeySpec(key, "AES"); //$NON-NLS-1$
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding"); //$NON-NLS-1$
			cipher.init(Cipher.ENCRYPT_MODE, spec);
			byte[] encrypted = cipher.doFinal(block);
			cipher.init(Cipher.DECRYPT_MODE, spec);
			return Arrays.equals(block, cipher.doFinal(encrypted));
		} catch (Exception e) {
			return false;
		}
	}
}

package com.dalterel.BookStore.Helper;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of short texts kept in preferences (owned-book list, passcode, PayPal
 * items). AES-128 with a key taken from the SHA-256 of the seed, so the same seed always gives
 * the same key across runs; the cipher text is written as hex so it is safe to store as text.
 * decrypt(seed, encrypt(seed, text)) returns text. A text that is not such hex (for example "")
 * or was made with another seed throws.
 */
public class SimpleCrypto {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String HEX = "0123456789ABCDEF";

	public static String encrypt(String seed, String cleartext) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		return toHex(cipher.doFinal(cleartext.getBytes("UTF-8")));
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] enc = toByte(encrypted);
		if (enc.length == 0) {
			throw new IllegalArgumentException("nothing to decrypt");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
		return new String(cipher.doFinal(enc), "UTF-8");
	}

	private static SecretKeySpec getKey(String seed) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		byte[] key = new byte[16];
		System.arraycopy(digest, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			result.append(HEX.charAt((buf[i] >> 4) & 0x0f)).append(HEX.charAt(buf[i] & 0x0f));
		}
		return result.toString();
	}

	private static byte[] toByte(String hexString) {
		if (hexString.length() % 2 != 0) {
			throw new IllegalArgumentException("not a hex text");
		}
		byte[] result = new byte[hexString.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int hi = Character.digit(hexString.charAt(2 * i), 16);
			int lo = Character.digit(hexString.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex text");
			}
			result[i] = (byte) ((hi << 4) | lo);
		}
		return result;
	}
}

package com.fenrovio.bookmark;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable (the TOCs store an ArrayList of String) into a plain text string that fits
 * in SharedPreferences, and back. The text is the Java serialization bytes written as lower-case
 * hex, two characters per byte. A stream error (IOException, or an unknown class on reading) comes
 * back as a RuntimeException that carries it as the cause, so callers may call these without a
 * try block.
 */
public class ObjectSerializer {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String serialize(Serializable obj) {
		if (obj == null) return "";
		try {
			ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
			ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
			objStream.writeObject(obj);
			objStream.close();
			byte[] bytes = serialObj.toByteArray();
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				sb.append(HEX[(bytes[i] >> 4) & 0xF]);
				sb.append(HEX[bytes[i] & 0xF]);
			}
			return sb.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * An empty or null string gives null, as serialize writes "" for null.
	 */
	public static Object deserialize(String str) {
		if (str == null || str.length() == 0) return null;
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(str.charAt(2 * i), 16) << 4) + Character.digit(str.charAt(2 * i + 1), 16));
		}
		try {
			ObjectInputStream objStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
			return objStream.readObject();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}

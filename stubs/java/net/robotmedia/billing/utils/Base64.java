/*
 * Stand-in for the robotmedia Android Billing Library's net.robotmedia.billing.utils.Base64: the
 * standard alphabet with padding and no line breaks, handed on to java.util.Base64.
 */
package net.robotmedia.billing.utils;

public class Base64 {

	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}

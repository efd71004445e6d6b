package com.evvator.pad.apps.erge;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 digests: of a string's UTF-8 bytes, which names every downloaded file, and of
 * a file's bytes.
 */
public class MD5Util {

	/**
	 * A null string throws NullPointerException. The result is always 32 hex characters, two for
	 * each of MD5's 16 bytes.
	 */
	public static String MD5(String s) {
		return toHex(getDigest().digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Gives "" when the file cannot be read.
	 */
	public static String md5sum(String fileName) {
		MessageDigest md = getDigest();
		byte[] buffer = new byte[8192];
		int read;
		try {
			InputStream in = new FileInputStream(fileName);
			while ((read = in.read(buffer)) > 0) {
				md.update(buffer, 0, read);
			}
			in.close();
		} catch (IOException e) {
			return "";
		}
		return toHex(md.digest());
	}

	private static MessageDigest getDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking makes each byte an int from 0 to 255, printed as two digits: -1 gives "ff"
			// and 10 gives "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

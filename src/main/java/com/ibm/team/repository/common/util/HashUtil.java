package com.ibm.team.repository.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Short hashes (SHA-1, in hex) that stand for longer texts: to name a file after a text, or to
 * recognize a stack trace seen before.
 */
public final class HashUtil {

	private static final String ALGORITHM = "SHA-1"; //$NON-NLS-1$

	private static final char[] HEX = "0123456789abcdef".toCharArray(); //$NON-NLS-1$

	private HashUtil() {
		// static methods only
	}

	/**
	 * @return the hash of the text (of its UTF-8 bytes), in hex
	 */
	public static String getHashValue(String text) {
		MessageDigest digest = newDigest();
		try {
			return toHex(digest.digest(text.getBytes("UTF-8"))); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The hash of where a throwable was thrown: the classes of it and of its causes and their
	 * stack frames, not their messages; so two failures at the same place get the same hash.
	 *
	 * @return the hash in hex, or null for no throwable
	 */
	public static String getStacktraceHash(Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		StringBuilder trace = new StringBuilder();
		Map<Throwable, Boolean> seen = new IdentityHashMap<Throwable, Boolean>();
		for (Throwable t = throwable; t != null && !seen.containsKey(t); t = t.getCause()) {
			seen.put(t, Boolean.TRUE);
			trace.append(t.getClass().getName()).append('\n');
			for (StackTraceElement frame : t.getStackTrace()) {
				trace.append(frame).append('\n');
			}
		}
		return getHashValue(trace.toString());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
			chars[2 * i + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(chars);
	}
}

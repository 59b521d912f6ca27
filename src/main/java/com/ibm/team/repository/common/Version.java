package com.ibm.team.repository.common;

import java.util.Arrays;

/**
 * A version such as <code>4.0.5</code>: segments separated by dots. Versions are compared segment
 * by segment, numbers as numbers and other segments as text (a number before a text); a missing
 * segment counts as 0, so 4.0 and 4.0.0 are equal.
 */
public final class Version implements Comparable<Version> {

	private final String text;

	private final String[] segments;

	public Version(String version) {
		if (version == null) {
			throw new IllegalArgumentException("version must not be null"); //$NON-NLS-1$
		}
		this.text = version.trim();
		this.segments = text.length() == 0 ? new String[0] : text.split("\\."); //$NON-NLS-1$
	}

	/**
	 * @return the version of the text, or null for null
	 */
	public static Version getVersion(String version) {
		return version == null ? null : new Version(version);
	}

	public int compareTo(Version other) {
		int length = Math.max(segments.length, other.segments.length);
		for (int i = 0; i < length; i++) {
			int c = compareSegments(segment(i), other.segment(i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private String segment(int i) {
		return i < segments.length ? segments[i] : "0"; //$NON-NLS-1$
	}

	private static int compareSegments(String a, String b) {
		boolean aNumber = isNumber(a);
		boolean bNumber = isNumber(b);
		if (aNumber && bNumber) {
			return new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
		}
		if (aNumber != bNumber) {
			return aNumber ? -1 : 1;
		}
		return a.compareTo(b);
	}

	private static boolean isNumber(String s) {
		if (s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return whether this version comes after the other
	 */
	public boolean isGreaterThan(Version other) {
		return compareTo(other) > 0;
	}

	/**
	 * @return whether this version is the other or comes after it
	 */
	public boolean isAtLeast(Version other) {
		return compareTo(other) >= 0;
	}

	/**
	 * @return whether this version is major.minor.micro or comes after it
	 */
	public boolean isAtLeast(int major, int minor, int micro) {
		return isAtLeast(new Version(major + "." + minor + "." + micro)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Version && compareTo((Version) obj) == 0;
	}

	@Override
	public int hashCode() {
		// trailing zero segments do not count, as in compareTo
		int end = segments.length;
		while (end > 0 && isNumber(segments[end - 1]) && new java.math.BigInteger(segments[end - 1]).signum() == 0) {
			end--;
		}
		String[] significant = Arrays.copyOf(segments, end);
		for (int i = 0; i < significant.length; i++) {
			if (isNumber(significant[i])) {
				significant[i] = new java.math.BigInteger(significant[i]).toString();
			}
		}
		return Arrays.hashCode(significant);
	}

	@Override
	public String toString() {
		return text;
	}
}

package com.ibm.team.repository.common.internal.util;

import java.util.Comparator;

/**
 * Orders version strings made of dot-separated numbers (such as "5.0.2") by their numbers, from
 * the left; a missing number counts as 0, so "5.0" equals "5.0.0".
 */
public class VersionStringComparator implements Comparator<String> {

	public int compare(String version1, String version2) {
		String[] parts1 = version1.split("\\."); //$NON-NLS-1$
		String[] parts2 = version2.split("\\."); //$NON-NLS-1$
		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			long n1 = i < parts1.length ? number(parts1[i]) : 0;
			long n2 = i < parts2.length ? number(parts2[i]) : 0;
			if (n1 != n2) {
				return n1 < n2 ? -1 : 1;
			}
		}
		return 0;
	}

	private static long number(String part) {
		String trimmed = part.trim();
		return trimmed.length() == 0 ? 0 : Long.parseLong(trimmed);
	}
}

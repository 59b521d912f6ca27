/*
 * Pulls an "At::path::line" location from the last line of a test's detail text and splits it into
 * a file path and a line number. The line number falls back to 1 when it is missing or not
 * numeric.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

public class UntiTestLocationUtils {

	private static String LOC_PREFIX = "At::"; //$NON-NLS-1$
	private static String LOC_DELIM = "::"; //$NON-NLS-1$

	public static String getLocationInfo(String detailText) {
		if (detailText == null)
			return null;
		int index = detailText.lastIndexOf('\n');
		if (index < 0)
			return null;
		String locString = detailText.substring(index);
		if (locString != null && locString.trim().startsWith(LOC_PREFIX)) {
			return locString.trim();
		}
		return null;
	}
	
	public static String getFilePath(String locationInfo) {
		if (locationInfo != null) {
			String[] parts = locationInfo.split(LOC_DELIM);
			if (parts.length == 3 && parts[1] != null) {
				return parts[1].trim();
			}
		}
		return null;
	}

	public static int getLineLocation(String locationInfo) {
		if (locationInfo != null) {
			String[] parts = locationInfo.split(LOC_DELIM);
			if (parts.length == 3 && parts[2] != null) {
				try {
					return Integer.parseInt(parts[2].trim());
				} catch (NumberFormatException e) {
					return 1;
				}
			}
		}
		return 1;
	}
}

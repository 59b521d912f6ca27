package com.ibm.team.repotools.command.internal.util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the repository tools commands.
 */
public class Util {

	private static final long KILOBYTE = 1024L;

	private static final String[] FILE_SIZE_UNITS = { "bytes", "KB", "MB", "GB", "TB", "PB", "EB" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private Util() {
		super();
	}

	/**
	 * Returns a new list holding each string of the given list lower-cased with
	 * {@link Locale#ROOT}, in the same order. A null element stays null.
	 * 
	 * @param list
	 *            the strings to lower-case. Cannot be null.
	 * @return a new list of the lower-cased strings.
	 */
	public static List<String> toLowerCase(List<String> list) {
		List<String> result = new ArrayList<String>(list.size());
		for (String value : list) {
			result.add(value == null ? null : value.toLowerCase(Locale.ROOT));
		}
		return result;
	}

	/**
	 * Converts a number of bytes into a display string in the largest unit (of 1024 bytes each)
	 * that keeps the value at 1 or more, with at most one decimal: 512 gives "512 bytes", 1536
	 * gives "1.5 KB", 5242880 gives "5 MB". Numbers are formatted for the default locale.
	 * 
	 * @param fileSize
	 *            a byte value.
	 * @return the display string.
	 */
	public static String toFormattedReadableFileSize(long fileSize) {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(1);
		long magnitude = Math.abs(fileSize);
		if (magnitude < KILOBYTE) {
			return format.format(fileSize) + ' ' + FILE_SIZE_UNITS[0];
		}
		double value = fileSize;
		int unit = 0;
		while (Math.abs(value) >= KILOBYTE && unit < FILE_SIZE_UNITS.length - 1) {
			value /= KILOBYTE;
			unit++;
		}
		return format.format(value) + ' ' + FILE_SIZE_UNITS[unit];
	}
}

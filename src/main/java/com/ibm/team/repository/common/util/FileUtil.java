package com.ibm.team.repository.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for file paths.
 */
public final class FileUtil {

	private FileUtil() {
		// static helpers only
	}

	/**
	 * Finds the deepest directory that holds (or is) every one of the paths.
	 *
	 * @param paths canonical paths, their names separated by <code>separator</code>
	 * @param separator the separator of the names in the paths
	 * @return the common directory; the root (the separator alone) if the paths share only that;
	 *         <code>null</code> if they share nothing (such as paths on different drives), or if
	 *         there are no paths
	 */
	public static String getCommonParentDirectory(List<String> paths, char separator) {
		if (paths == null || paths.isEmpty()) {
			return null;
		}
		String sep = String.valueOf(separator);
		String[] common = null;
		int commonLength = 0;
		boolean allRooted = true;
		for (String path : paths) {
			allRooted &= path.startsWith(sep);
			String[] names = split(path, separator);
			if (common == null) {
				common = names;
				commonLength = names.length;
				continue;
			}
			int i = 0;
			while (i < commonLength && i < names.length && common[i].equals(names[i])) {
				i++;
			}
			commonLength = i;
		}
		if (commonLength == 0) {
			return allRooted ? sep : null;
		}
		StringBuilder result = new StringBuilder();
		if (allRooted) {
			result.append(separator);
		}
		for (int i = 0; i < commonLength; i++) {
			if (i > 0) {
				result.append(separator);
			}
			result.append(common[i]);
		}
		return result.toString();
	}

	/**
	 * @return the names of the path, without empty ones
	 */
	private static String[] split(String path, char separator) {
		ArrayList<String> names = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i <= path.length(); i++) {
			if (i == path.length() || path.charAt(i) == separator) {
				if (i > start) {
					names.add(path.substring(start, i));
				}
				start = i + 1;
			}
		}
		return names.toArray(new String[names.size()]);
	}
}

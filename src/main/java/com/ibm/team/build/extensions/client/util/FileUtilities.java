package com.ibm.team.build.extensions.client.util;

/**
 * Utility class to provide convenience methods to determine the name and type
 * of a file.
 */
public class FileUtilities {

	/**
	 * Determines if the item has no file type, that is it contains no '.' or
	 * begins with a '.'.
	 * It is assumed that only a single item is passed to this method
	 * 
	 * @param aPath
	 *            of item to be evaluated
	 * @return boolean
	 */
	public static boolean hasNoType(final String aPath) {
		boolean doesHaveNoType = false;
		// A null path gives false. A leading dot counts as no type even when more dots follow, so
		// ".a.txt" gives true.
		if ((aPath != null) && ((!aPath.contains(".") || aPath.startsWith(".")))){
			doesHaveNoType = true;
		}
		return doesHaveNoType;
	}

	/**
	 * Determines if the directory name is hidden, that is it begins with a '.'.
	 * It is assumed that only a single item is passed to this method
	 * 
	 * @param aPath
	 *            of item to be evaluated
	 * @return boolean
	 */
	public static boolean isDirHidden(final String aPath) {
		boolean isDirectoryHidden = false;
		// A null path is never hidden. Only the first character is checked, so "a/.git" is not
		// hidden.
		if ((aPath != null) && (aPath.startsWith("."))) {
			isDirectoryHidden = true;
		}
		return isDirectoryHidden;
	}

	/**
	 * Determines if the filename, or directory name, is hidden.
	 * 
	 * It is assumed that only a single item is passed to this method
	 * 
	 * @param anItem
	 *            to be evaluated
	 * @return boolean
	 */
	public static boolean isHidden(final String anItem) {
		boolean isHidden = false;
		if ((anItem != null) && (anItem.startsWith("."))) {
			isHidden = true;
		}
		return isHidden;
	}

	/**
	 * Determines if there is no file extension in the path. Files
	 * in the path beginning with a "." are included. It is assumed that
	 * only a single item is passed to this method
	 * 
	 * @param aPath
	 *            of item to be evaluated
	 * @return boolean
	 */
	public static boolean isNoType(final String aPath) {
		boolean isNoType = false;
		// Same rule as hasNoType; the two should stay in step.
		if ((aPath != null) && ((!aPath.contains(".") || aPath.startsWith(".")))){
			isNoType = true;
		}
		return isNoType;
	}

	/**
	 * Returns the filename without the file type. It is assumed that only a
	 * single item is passed to this method
	 * 
	 * @param aFullName
	 *            to be evaluated
	 * @return String
	 */
	public static String toFileName(final String aFullName) {
		String fileName = aFullName;
		if (aFullName != null) {
			// Only the text before the first dot is kept: "a.b.c" gives "a" and ".profile" gives
			// an empty string. A null name comes back as null.
			fileName = aFullName.split("\\.")[0];
		}
		return fileName;
	}

	/**
	 * Returns the filename, in lowercase, without the file type. It is assumed
	 * that only a single item is passed to this method
	 * 
	 * @param aFullName
	 *            to be evaluated
	 * @return String
	 */
	public static String toFileNameLowerCase(final String aFullName) {
		String fileName = aFullName;
		if (aFullName != null) {
			fileName = aFullName.split("\\.")[0].toLowerCase();
		}
		return fileName;
	}

	/**
	 * Returns the filename, in uppercase, without the file type. It is assumed
	 * that only a single item is passed to this method
	 * 
	 * @param aFullName
	 *            to be evaluated
	 * @return String
	 */
	public static String toFileNameUpperCase(final String aFullName) {
		String fileName = aFullName;
		if (aFullName != null) {
			fileName = aFullName.split("\\.")[0].toUpperCase();
		}
		return fileName;
	}

	/**
	 * Returns the file type, or an empty string if there is none.
	 * 
	 * @param aFullName
	 *            to be evaluated
	 * @return String
	 */
	public static String toFileType(final String aFullName) {
		String fileType = "";
		if ((aFullName != null) && (aFullName.contains("."))) {
			// The dot is escaped because split takes a regex. Trailing empty strings are dropped,
			// so "file." yields one part and the type stays empty. For "a.b.c" the type is "b",
			// the part after the first dot, not "c".
			String[] parts = aFullName.split("\\.");
			// A leading dot leaves an empty first part, so ".profile" gives "profile".
			if (parts.length > 1) {
				fileType = parts[1];
			}
		}
		return fileType;

	}

	/**
	 * Returns the file type in lowercase, or an empty string if there is none.
	 * 
	 * @param aFullName
	 *            to be evaluated
	 * @return String
	 */
	public static String toFileTypeLowerCase(final String aFullName) {
		String fileType = "";
		if ((aFullName != null) && (aFullName.contains("."))) {
			String[] parts = aFullName.split("\\.");
			if (parts.length > 1) {
				fileType = parts[1].toLowerCase();
			}
		}
		return fileType;

	}

	/**
	 * Returns the file type in uppercase, or an empty string if there is none.
	 * 
	 * @param aFullName
	 *            to be evaluated
	 * @return String
	 */
	public static String toFileTypeUpperCase(final String aFullName) {
		String fileType = "";
		if ((aFullName != null) && (aFullName.contains("."))) {
			String[] parts = aFullName.split("\\.");
			if (parts.length > 1) {
				fileType = parts[1].toUpperCase();
			}
		}
		return fileType;

	}
}

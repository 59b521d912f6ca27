package com.ibm.team.build.extensions.common.util;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Helpers for file paths and file names. A name that starts with a period is hidden; the type of a
 * file is the part of its name after the last period (a hidden name's leading period doesn't count).
 */
public class FileUtilities {

	private static final String	EMPTY	= ""; //$NON-NLS-1$
	private static final char	PERIOD	= '.';

	private FileUtilities() {
	}

	/**
	 * @return whether the path is relative (not absolute)
	 */
	public static boolean isRelative(final String path) {
		return !new File(path).isAbsolute();
	}

	/**
	 * @return the file, resolved against the base folder where it is relative, in canonical form
	 */
	public static File getCanonicalFile(final String basedir, final String file) throws IOException {
		final File path = new File(file);
		return (path.isAbsolute() ? path : new File(basedir, file)).getCanonicalFile();
	}

	/**
	 * @return the path of the file, resolved against the base folder where it is relative, in
	 *         canonical form
	 */
	public static String getCanonicalPath(final String basedir, final String file) throws IOException {
		return getCanonicalFile(basedir, file).getPath();
	}

	/**
	 * @return whether the file name is that of a hidden file
	 */
	public static boolean isHidden(final String name) {
		return (name != null) && (name.length() > 0) && (name.charAt(0) == PERIOD);
	}

	/**
	 * @return whether the folder name is that of a hidden folder
	 */
	public static boolean isDirHidden(final String name) {
		return isHidden(name);
	}

	/**
	 * @return whether the file name has no file type
	 */
	public static boolean isNoType(final String name) {
		return typeIndex(name) < 0;
	}

	/**
	 * @return the file name without its file type
	 */
	public static String toFileName(final String name) {
		final int index = typeIndex(name);
		return (index < 0) ? name : name.substring(0, index);
	}

	/**
	 * @return the file name without its file type, in upper case
	 */
	public static String toFileNameUpperCase(final String name) {
		final String fileName = toFileName(name);
		return (fileName == null) ? null : fileName.toUpperCase(Locale.ROOT);
	}

	/**
	 * @return the file type of the file name in upper case, or an empty text where it has none
	 */
	public static String toFileTypeUpperCase(final String name) {
		final int index = typeIndex(name);
		return (index < 0) ? EMPTY : name.substring(index + 1).toUpperCase(Locale.ROOT);
	}

	/*
	 * The index of the period that starts the file type, or -1.
	 */
	private static int typeIndex(final String name) {
		if (name == null) {
			return -1;
		}
		final int index = name.lastIndexOf(PERIOD);
		return (index > 0) ? index : -1;
	}
}

package com.ibm.team.build.extensions.common.util;

import java.io.File;
import java.io.IOException;

/**
 * Helpers for file paths and file names. The file name helpers are those of the client's
 * {@link com.ibm.team.build.extensions.client.util.FileUtilities}.
 */
public class FileUtilities {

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
		return com.ibm.team.build.extensions.client.util.FileUtilities.isHidden(name);
	}

	/**
	 * @return whether the folder name is that of a hidden folder
	 */
	public static boolean isDirHidden(final String name) {
		return com.ibm.team.build.extensions.client.util.FileUtilities.isDirHidden(name);
	}

	/**
	 * @return whether the file name has no file type
	 */
	public static boolean isNoType(final String name) {
		return com.ibm.team.build.extensions.client.util.FileUtilities.isNoType(name);
	}

	/**
	 * @return the file name without its file type
	 */
	public static String toFileName(final String name) {
		return com.ibm.team.build.extensions.client.util.FileUtilities.toFileName(name);
	}

	/**
	 * @return the file name without its file type, in upper case
	 */
	public static String toFileNameUpperCase(final String name) {
		return com.ibm.team.build.extensions.client.util.FileUtilities.toFileNameUpperCase(name);
	}

	/**
	 * @return the file type of the file name in upper case, or an empty text where it has none
	 */
	public static String toFileTypeUpperCase(final String name) {
		return com.ibm.team.build.extensions.client.util.FileUtilities.toFileTypeUpperCase(name);
	}
}

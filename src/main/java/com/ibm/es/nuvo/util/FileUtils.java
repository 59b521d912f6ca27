package com.ibm.es.nuvo.util;

import java.io.File;
import java.util.Vector;

/**
 * File operations the search engine shares.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Deletes the directory with all it holds (or the file, when it is one). What cannot be
	 * deleted stays.
	 *
	 * @return the paths of the files and directories that are left; empty when all is gone or
	 *         nothing was there
	 */
	public static Vector<String> removeDirectory(File directory) {
		Vector<String> left = new Vector<String>();
		remove(directory, left);
		return left;
	}

	private static void remove(File file, Vector<String> left) {
		if (!file.exists()) {
			return;
		}
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				remove(child, left);
			}
		}
		if (!file.delete() && file.exists()) {
			left.add(file.getPath());
		}
	}
}

package com.ibm.team.build.internal.common.helper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Helpers for the files that builds write and publish: log files and the like.
 */
public class FileHelper {

	/**
	 * Whether the file's name ends with one of the suffixes (compared without regard to case).
	 */
	public static boolean hasFileSuffix(File file, String[] suffixes) {
		return hasFileSuffix(file.getName(), suffixes);
	}

	/**
	 * Whether the name ends with one of the suffixes (compared without regard to case).
	 */
	public static boolean hasFileSuffix(String fileName, String[] suffixes) {
		for (String suffix : suffixes) {
			if (fileName.regionMatches(true, fileName.length() - suffix.length(), suffix, 0, suffix.length())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the whole file, in the platform's encoding (the one the build tools write their logs in).
	 */
	public static String fileToString(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
	}

	/**
	 * Reads the whole file at the path, in the platform's encoding.
	 */
	public static String fileToString(String filePath) throws IOException {
		return fileToString(new File(filePath));
	}
}

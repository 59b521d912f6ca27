package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

import java.io.File;
import java.io.IOException;

/**
 * Helpers that the filesystem commands share to build their options and to read paths given on
 * the command line.
 */
public class SubcommandUtil {

	/**
	 * Adds the options that say which repository a command works with and who logs in to it: the
	 * repository URI, the user name and the password.
	 */
	public static void addRepoLocationToOptions(Options options) throws ConflictingOptionException {
		options.addOption(CommonOptions.OPT_URI, CommonOptions.OPT_URI_HELP);
		options.addOption(CommonOptions.OPT_USERNAME, CommonOptions.OPT_USERNAME_HELP);
		options.addOption(CommonOptions.OPT_PASSWORD, CommonOptions.OPT_PASSWORD_HELP);
	}

	/**
	 * @param cwd the directory a relative path is taken from
	 * @param path a path as the user gave it, absolute or relative to <code>cwd</code>
	 * @return the absolute location the path names, with "." and ".." segments and links resolved
	 * @throws FileSystemException if the file system cannot resolve the path
	 */
	public static ILocation makeAbsolutePath(String cwd, String path) throws FileSystemException {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(cwd, path);
		}
		try {
			return new PathLocation(file.getCanonicalPath());
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}

	private SubcommandUtil() {
	}
}

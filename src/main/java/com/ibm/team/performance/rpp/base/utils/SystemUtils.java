package com.ibm.team.performance.rpp.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs programs of the operating system for the tools and their tests.
 */
public class SystemUtils {

	/**
	 * Runs command with its arguments in the working directory given and waits for it to end. The
	 * result is what it wrote to standard output and standard error, merged in the order written,
	 * whatever its exit code (diff, for one, exits with 1 when it finds differences).
	 */
	public static String systemCommand(String workingDirectory, String command, String[] arguments) throws Exception {
		List<String> commandLine = new ArrayList<String>();
		commandLine.add(command);
		if (arguments != null) {
			commandLine.addAll(Arrays.asList(arguments));
		}
		ProcessBuilder builder = new ProcessBuilder(commandLine);
		builder.directory(new File(workingDirectory));
		builder.redirectErrorStream(true);
		Process process = builder.start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				output.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		process.waitFor();
		return output.toString();
	}
}

/*
 * Starts a class's main method in a new JVM, using the running JVM's java binary and class path
 * and a chosen working folder, and returns its exit code and output once it ends.
 */
package com.ibm.rational.rcpr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a program's main class in its own JVM, in a given folder, as the README's commands do. */
public class ProgramRun {

	public final int exitCode;
	public final String output;

	private ProgramRun(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	public static ProgramRun run(File folder, Class<?> main, String... argsAndProperties) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		List<String> args = new ArrayList<String>();
		// Arguments starting with -D go before the class name as system properties, the rest after
		// it in their order: ("-Dx=1", "a") runs java -cp … -Dx=1 Main a.
		for (String a : argsAndProperties) {
			(a.startsWith("-D") ? command : args).add(a);
		}
		command.add(main.getName());
		command.addAll(args);
		File log = File.createTempFile("run", ".log");
		Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).redirectOutput(log).start();
		// A run past 120 seconds is killed and fails the test rather than hanging it.
		if (!process.waitFor(120, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError(Arrays.toString(argsAndProperties) + " did not end");
		}
		return new ProgramRun(process.exitValue(), new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}
}

/*
 * Runs GenerateShellScript as a separate program through ProgramRun. Its arguments are a plugins
 * folder holding the listed jars plus older versions of two of them, an output folder, a script
 * name, a daemon name and a Java path. The test checks the three scripts it writes: a Unix sh
 * script, a Mac variant, and a Windows batch file.
 */
package com.ibm.team.filesystem.cli.minimal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class GenerateShellScriptTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * This order is the classpath order expected in every script, and it holds only the newest
	 * version of each plugin.
	 */
	private static final String[] PLUGINS = { "com.ibm.team.filesystem.cli.minimal_1.0.jar", "com.ibm.team.rtc.cli.infrastructure_1.0.jar",
			"com.ibm.team.filesystem.cli.core_1.0.jar", "com.ibm.team.filesystem.client.daemon_1.0.jar", "org.eclipse.equinox.common_3.9.jar",
			"com.ibm.team.filesystem.client_1.1.jar", "org.eclipse.osgi_3.12.jar", "com.ibm.team.repository.common_1.0.jar" };

	private String read(File out, String name) throws Exception {
		return new String(Files.readAllBytes(new File(out, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writesLaunchScriptsWithTheNewestPlugins() throws Exception {
		File plugins = folder.newFolder("plugins");
		for (String plugin : PLUGINS) {
			new File(plugins, plugin).createNewFile();
		}
		// Older versions of the client and osgi jars sit beside the newer ones; the expected
		// classpaths list only versions 1.1 and 3.12.
		new File(plugins, "com.ibm.team.filesystem.client_1.0.jar").createNewFile();
		new File(plugins, "org.eclipse.osgi_3.11.jar").createNewFile();
		File out = folder.newFolder("out");

		ProgramRun run = ProgramRun.run(folder.getRoot(), GenerateShellScript.class, plugins.getPath(), out.getPath(), "lscm", "scm", "/opt/jre/bin/java");
		// run.output is used as the failure message, so a nonzero exit shows what the program
		// printed.
		assertEquals(run.output, 0, run.exitCode);

		// Each jar is prefixed with ${PRGPATH}/plugins/ and the entries are joined with colons,
		// for example ${PRGPATH}/plugins/a.jar:${PRGPATH}/plugins/b.jar.
		String unixPath = "${PRGPATH}/plugins/" + String.join(":${PRGPATH}/plugins/", PLUGINS);
		String sh = read(out, "lscm");
		assertTrue(sh, sh.startsWith("#!/bin/sh\n"));
		assertTrue(sh, sh.contains("SCM_DAEMON_PATH=\"${PRGPATH}/scm\"\n"));
		assertTrue(sh, sh.contains("\n    /opt/jre/bin/java $EXTRA_JAVA_OPTS -classpath \"" + unixPath
				+ "\" com.ibm.team.filesystem.cli.minimal.client.FrontEndClient \"$0\" \"$@\"\nfi\n"));
		String mac = read(out, "lscm.sh.mac");
		// The Mac script calls plain java rather than the given path, and passes no
		// EXTRA_JAVA_OPTS.
		assertTrue(mac, mac.contains("\n    java -classpath \"" + unixPath + "\" com.ibm.team.filesystem.cli.minimal.client.FrontEndClient"));
		String bat = read(out, "lscm.bat");
		// The batch file drops the leading slash of the Java path and turns slashes into
		// backslashes, and its lines end in CRLF. Its classpath is joined with semicolons, it adds
		// -Xquickstart -Xshareclasses, and it passes "lscm" before %*.
		assertTrue(bat, bat.contains("SET JAVA=\"opt\\jre\\bin\\java\"\r\n"));
		assertTrue(bat, bat.contains("%JAVA% -Xquickstart -Xshareclasses -classpath \"%PRGPATH%\\plugins\\"
				+ String.join(";%PRGPATH%\\plugins\\", PLUGINS) + "\" com.ibm.team.filesystem.cli.minimal.client.FrontEndClient \"lscm\" %*\r\n"));
	}
}

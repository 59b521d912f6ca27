/*
 * Runs SortMessagesProperties.main in a class loader whose first entry is plugin/bin, which holds
 * a messages.properties. The tool must rewrite the copy under plugin/src beside it, sorted and
 * without repeated lines, and leave the bin copy as it was.
 */
package com.ibm.team.internal.filesystem.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SortMessagesPropertiesTest {

	private static final String BUNDLE = "com/ibm/team/internal/filesystem/ui/messages.properties";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes text at the bundle's package path under root, creating the folders it needs first.
	 */
	private static File write(File root, String text) throws Exception {
		File file = new File(root, BUNDLE);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Run as from a plug-in's bin/ output folder: the source copy in src/ beside it is rewritten. */
	@Test
	public void sortsTheSourceBundleAndDropsRepeatedLines() throws Exception {
		File built = write(folder.newFolder("plugin", "bin"), "a=1\n");
		File source = write(folder.newFolder("plugin", "src"), "b=2\n# messages\na=1\nb=2\nc=3\na=1\n");
		URL classes = SortMessagesProperties.class.getProtectionDomain().getCodeSource().getLocation();
		// With a null parent, only these two URLs are searched. plugin/bin comes first so the
		// bundle lookup finds that copy, and the tool's own classes come from its code source. The
		// trailing slash makes URLClassLoader treat the URL as a folder.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { folder.getRoot().toPath().resolve("plugin/bin/").toUri().toURL(), classes }, null)) {
			// main is found by reflection because the class comes from the new loader; the
			// (Object) cast passes the empty array as the single argument.
			loader.loadClass(SortMessagesProperties.class.getName()).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		}
		// The comment line stays first, and the repeated b=2 and a=1 lines remain once each,
		// giving # messages, a=1, b=2, c=3.
		assertEquals("# messages\na=1\nb=2\nc=3\n", new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
		assertEquals("a=1\n", new String(Files.readAllBytes(built.toPath()), StandardCharsets.UTF_8));
	}
}

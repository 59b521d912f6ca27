/*
 * Runs the manifest post-processor as a program on a manifest and a generic manifest written to a
 * temporary folder, and checks the merged file. A generic container is placed after the manifest's
 * own containers, just before its closing tag. A container named with _DELETE makes the run exit
 * with 1 and an error message.
 */
package com.ibm.torrotix.zos.deploytoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class PackageManifestPostProcessorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The manifests are read as EBCDIC (code page 037), as they come from z/OS. */
	private String ebcdic(String name, String xml) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), xml.getBytes(Charset.forName("CP037")));
		return file.getPath();
	}

	private ProgramRun merge(String genericContainer) throws Exception {
		String manifest = ebcdic("manifest.xml", "<manifest><container name=\"bin\"><file name=\"a\"/></container></manifest>");
		String generic = ebcdic("generic.xml", "<manifest type=\"generic\"><container name=\"" + genericContainer
				+ "\"><file name=\"s\"/></container></manifest>");
		// The options -m, -g and -nm pass the manifest, the generic manifest and the path of the
		// merged file to write.
		return ProgramRun.run(folder.getRoot(), PackageManifestPostProcessor.class, "-m", manifest, "-g", generic, "-nm",
				new File(folder.getRoot(), "new.xml").getPath());
	}

	@Test
	public void genericContainersAreAddedBeforeTheManifestsEnd() throws Exception {
		ProgramRun run = merge("service");
		assertEquals(run.output, 0, run.exitCode);
		String merged = new String(Files.readAllBytes(new File(folder.getRoot(), "new.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(merged, merged.endsWith("<manifest><container name=\"bin\"><file name=\"a\"/></container>"
				+ "<container name=\"service\"><file name=\"s\"/></container></manifest>"));

		// Recreating the folder empties it, so the second merge can create manifest.xml and
		// generic.xml again. newFile fails on a file that already exists.
		folder.delete();
		folder.create();
		run = merge("old_DELETE");
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("_DELETE can not be processed"));
	}
}

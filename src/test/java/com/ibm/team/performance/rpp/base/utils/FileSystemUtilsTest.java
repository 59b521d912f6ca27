package com.ibm.team.performance.rpp.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aZipFileGivesBackTheTextAndLinesWrittenToIt() throws Exception {
		StringBuffer every7BitCharacter = new StringBuffer();
		for (char c = 0; c < 128; c++) {
			every7BitCharacter.append(c);
		}
		String text = every7BitCharacter.toString() + "\nlast line without an end";
		String zip = new File(folder.getRoot(), "data.zip").getPath();

		FileSystemUtils.writeZipFile(zip, "data.html", text, 0);
		assertEquals(text, FileSystemUtils.readZipFileString(zip));

		ArrayList<String> lines = StringUtils.convertStringToArrayListString(text);
		assertEquals(3, lines.size());
		assertEquals("\u000b\u000c\r\u000e", lines.get(1).substring(0, 4));
		FileSystemUtils.writeZipFile(zip, "data.html", lines, System.currentTimeMillis());
		assertEquals("", StringUtils.compareArrayListStrings(lines, FileSystemUtils.readZipFile(zip), 10));
	}

	@Test
	public void movingIntoAnExistingDirectoryKeepsTheName() throws Exception {
		File alt = folder.newFolder("altDir");
		assertTrue(new File(alt, "out.txt").createNewFile());
		File run = folder.newFolder("run");

		FileSystemUtils.moveFile(alt, run);

		assertFalse(alt.exists());
		assertTrue(new File(run, "altDir/out.txt").isFile());
	}
}

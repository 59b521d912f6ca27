package com.ibm.team.performance.rpp.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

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
	public void comparisonsListTheDifferencesUpToTheLimit() {
		assertEquals("Character 1: 98 vs 120\nCharacter 3: 100 vs 121\nLengths: 5 vs 4\n",
				StringUtils.compareStrings("abcde", "axcy", 10));
		assertEquals("Character 1: 98 vs 120\n", StringUtils.compareStrings("abcd", "axcy", 1));
		assertEquals("Line 1:\n< b\n> c\nLine counts: 2 vs 3\n", StringUtils.compareArrayListStrings(
				new ArrayList<String>(Arrays.asList("a", "b")), new ArrayList<String>(Arrays.asList("a", "c", "d")), 10));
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

	@Test
	public void aCommandsOutputComesBackWhateverItsExitCode() throws Exception {
		File one = folder.newFile("one.txt");
		File two = folder.newFile("two.txt");
		FileSystemUtils.writeFile(one.getPath(), "a\n");
		FileSystemUtils.writeFile(two.getPath(), "b\n");

		assertEquals("1c1\n< a\n---\n> b\n",
				SystemUtils.systemCommand(folder.getRoot().getPath(), "diff", new String[] { "one.txt", "two.txt" }));
	}
}

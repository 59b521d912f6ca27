/*
 * Runs LinuxNotesIniPathFixTool on a folder holding notes.ini and a data subfolder, and expects
 * Directory and SPELL_DIR to point to that data folder while the other lines stay as they were.
 */
package com.ibm.supa.notes;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class LinuxNotesIniPathFixToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointsDirectoryAndSpellDirAtTheDataFolder() throws Exception {
		File notes = folder.newFolder("notes");
		// The expected value uses the canonical path, which can differ from getPath where the
		// temporary folder lies behind a symbolic link.
		String data = folder.newFolder("notes", "data").getCanonicalPath();
		File ini = new File(notes, "notes.ini");
		Files.write(ini.toPath(), "[Notes]\nDirectory=/opt/old/notes/data\nKeyFilename=user.id\nSPELL_DIR=/opt/old/notes/data\n"
				.getBytes(StandardCharsets.UTF_8));

		ProgramRun run = ProgramRun.run(folder.getRoot(), LinuxNotesIniPathFixTool.class, notes.getPath());
		assertEquals(run.output, 0, run.exitCode);
		assertEquals("[Notes]\nDirectory=" + data + "\nKeyFilename=user.id\nSPELL_DIR=" + data + "\n",
				new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8));
	}
}

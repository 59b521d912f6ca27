/*
 * Runs the tool on a tree of two files in nested folders, with an English locale so sizes print
 * with comma grouping, and checks its header and one row.
 */
package com.ibm.team.performance.rpp.base.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class DirectorySizeToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void printsTheFoldersFilesAndSizesOfEachTree() throws Exception {
		File a = folder.newFolder("tree", "a");
		Files.write(new File(a, "x.txt").toPath(), new byte[6]);
		new File(a, "b").mkdir();
		Files.write(new File(a, "b/y.bin").toPath(), new byte[1000]);

		ProgramRun run = ProgramRun.run(folder.getRoot(), DirectorySizeTool.class, "-Duser.language=en", "-Duser.country=US", "tree");
		assertEquals(run.output, 0, run.exitCode);
		// Folders 3 counts tree, a and b; files of 6 and 1000 bytes give a total of 1,006, an
		// average of 503 and a maximum of 1,000.
		assertEquals("DirName\tFolders\tFiles\tAvgSize\tTotalSize\tMaxSize\ntree\t3\t2\t503\t1,006\t1,000\n", run.output);
	}
}

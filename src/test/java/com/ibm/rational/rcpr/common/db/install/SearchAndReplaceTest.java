/*
 * Runs SearchAndReplace as its own process against a small SQL file with three occurrences of
 * @SCHEMA@. With a replacement it writes the text with every occurrence replaced into the target
 * file; with only a search text it prints the matching line; the exit code is 1 when the text is
 * found and 0 when it isn't.
 */
package com.ibm.rational.rcpr.common.db.install;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class SearchAndReplaceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void replacesEveryMatchAndExitsWithOneWhenFound() throws Exception {
		File source = folder.newFile("in.sql");
		Files.write(source.toPath(), "CREATE TABLE @SCHEMA@.T (A INT);\nGRANT ALL ON @SCHEMA@.T TO @SCHEMA@;\nCOMMIT;\n".getBytes(StandardCharsets.UTF_8));
		File target = new File(folder.getRoot(), "out.sql");

		ProgramRun run = ProgramRun.run(folder.getRoot(), SearchAndReplace.class, "@SCHEMA@", "RIDW", source.getPath(), target.getPath());
		assertEquals(1, run.exitCode);
		// Line separators are normalised to \n so the comparison holds on any platform.
		assertEquals("CREATE TABLE RIDW.T (A INT);\nGRANT ALL ON RIDW.T TO RIDW;\nCOMMIT;\n",
				new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));

		run = ProgramRun.run(folder.getRoot(), SearchAndReplace.class, "GRANT", source.getPath());
		assertEquals(1, run.exitCode);
		assertEquals("GRANT ALL ON @SCHEMA@.T TO @SCHEMA@;", run.output.trim());

		assertEquals(0, ProgramRun.run(folder.getRoot(), SearchAndReplace.class, "DROP", source.getPath()).exitCode);
	}
}

/*
 * Runs PopulateD_DATE and ExtendD_DATE as separate JVMs in a temporary folder and checks their
 * results in an embedded Derby database. The first test loads the generated script into the
 * database over its own connection, then shuts the database down so the ExtendD_DATE process can
 * open it, and shuts it down again after checking, before the next run.
 */
package com.ibm.rational.rcpr.dw.procedures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

/**
 * The date dimension: PopulateD_DATE writes the script that fills D_DATE, and ExtendD_DATE adds
 * the years next to those stored, both run as the README says, against an embedded Derby database.
 */
public class DateDimensionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The programs run in this folder with the message file copied into its lang subfolder; the
	 * source path is relative, so the test expects the project root as current directory.
	 */
	private File workFolder() throws Exception {
		File dir = folder.getRoot();
		new File(dir, "lang").mkdir();
		Files.copy(new File("src/main/dw/lang/cal_errors.properties").toPath(), new File(dir, "lang/cal_errors.properties").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return dir;
	}

	private Connection connect(File db, boolean create) throws SQLException {
		return DriverManager.getConnection("jdbc:derby:" + db.getPath() + (create ? ";create=true" : ""));
	}

	private void shutdown(File db) {
		try {
			DriverManager.getConnection("jdbc:derby:" + db.getPath() + ";shutdown=true");
		} catch (SQLException expected) {
			// Derby answers a shutdown with an exception.
		}
	}

	@Test
	public void scriptFillsTheTableAndExtendAddsTheNextYear() throws Exception {
		File dir = workFolder();
		ProgramRun run = ProgramRun.run(dir, PopulateD_DATE.class, "-Ddbms=Derby", "-Dschema=RIDW", "-Dstart=2020", "-Dend=2020",
				"-Duser.language=en", "-Duser.country=US");
		assertEquals(run.output, 0, run.exitCode);
		List<String> script = Files.readAllLines(new File(dir, "work_spc/scripts/initD_Date.sql").toPath(), StandardCharsets.UTF_8);

		File db = new File(dir, "dwdb");
		try (Connection con = connect(db, true); Statement s = con.createStatement()) {
			s.execute("CREATE SCHEMA RIDW");
			s.execute("SET SCHEMA RIDW");
			String ddl = new String(Files.readAllBytes(new File("src/main/dw/sql/D_DATE.sql").toPath()), StandardCharsets.UTF_8);
			// Comment lines are blanked and the trailing semicolon removed, since Derby's JDBC
			// execute rejects a statement ending in one.
			s.execute(ddl.replaceAll("(?m)^--.*$", "").trim().replaceAll(";$", ""));
			// Each non-blank script line is run as one statement without its semicolon, and a
			// COMMIT; line becomes a commit on the connection.
			for (String line : script) {
				if (line.trim().equals("COMMIT;")) {
					con.commit();
				} else if (line.trim().length() > 0) {
					s.execute(line.trim().replaceAll(";$", ""));
				}
			}
			try (ResultSet rs = s.executeQuery("SELECT COUNT(*), MIN(DATE_ID), MAX(DATE_ID) FROM D_DATE")) {
				rs.next();
				// 2020 is a leap year: one row per day gives 366 rows, and DATE_ID runs up to 366.
				assertEquals(366, rs.getInt(1));
				assertEquals(366, rs.getInt(3));
			}
			// 2020-01-01 was a Wednesday: day 4 counting from Sunday, 3 counting from Monday.
			try (ResultSet rs = s.executeQuery("SELECT DAY_OF_WEEK, DAY_OF_WEEK_ISO, DAY_NAME, WEEK_OF_YEAR_ISO FROM D_DATE WHERE DATE_ID = 1")) {
				rs.next();
				assertEquals(4, rs.getInt(1));
				assertEquals(3, rs.getInt(2));
				assertEquals("Wednesday", rs.getString(3));
				assertEquals(1, rs.getInt(4));
			}
		}
		shutdown(db);

		run = ProgramRun.run(dir, ExtendD_DATE.class, "-Ddbms=Derby", "-Dalias=" + db.getPath(), "-Dschema=RIDW", "-Dstart=2021",
				"-Dend=2021", "-Duser=", "-Dpasswd=", "-Duser.language=en", "-Duser.country=US");
		assertEquals(run.output, 0, run.exitCode);
		try (Connection con = connect(db, false); Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("SELECT COUNT(*), MAX(PERIOD_START_DATE), MAX(MONTH_NO) FROM RIDW.D_DATE")) {
			rs.next();
			// Adding 2021's 365 days gives 366 + 365 = 731 rows, the last period starting
			// 2021-12-31, and month numbers continuing from 12 up to 24.
			assertEquals(731, rs.getInt(1));
			assertEquals("2021-12-31", rs.getDate(2).toString());
			assertEquals(24, rs.getInt(3));
		}
		shutdown(db);

		// The stored years end at 2021, and 2025 starts after 2022, the year after that, so this
		// run is refused with message 4594.
		run = ProgramRun.run(dir, ExtendD_DATE.class, "-Ddbms=Derby", "-Dalias=" + db.getPath(), "-Dschema=RIDW", "-Dstart=2025",
				"-Dend=2026", "-Duser=", "-Dpasswd=", "-Duser.language=en");
		assertTrue(run.output, run.output.contains("4594:The requested years start after the year after the last year"));
	}

	@Test
	public void startAfterEndIsRefusedWithItsMessage() throws Exception {
		ProgramRun run = ProgramRun.run(workFolder(), PopulateD_DATE.class, "-Ddbms=DB2", "-Dschema=RIDW", "-Dstart=2021", "-Dend=2020",
				"-Duser.language=en");
		// The refusal must be the last output line, ending with the platform line separator.
		assertTrue(run.output, run.output.endsWith("\n4587:Specify a start year (-Dstart) that is not after the end year." + System.lineSeparator()));
	}
}

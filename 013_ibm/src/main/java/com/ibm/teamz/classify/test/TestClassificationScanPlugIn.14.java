/*
 * Runs the classification scan on single JCL members of one sample source directory and checks
 * each returned metadata string against a hand-written expectation. Every test follows the same
 * order. It sets the debug level on the classifier, calls getFilesMetadata with the directory path
 * and a member name, builds the expected JSON-shaped string, and passes both to
 * checkExpectedVsActual. The expectations take two shapes: members typed MAIN carry a jobCard
 * attribute and no logicalName, while members typed PROC or INCL carry a logicalName equal to
 * their member name. In every case recordCount equals commentLines plus nonCommentLines plus
 * blankLines.
 */
package com.ibm.teamz.classify.test;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;

import junit.framework.TestCase;

/**
 * Tests for scan plug-in.
 */

public class TestClassificationScanPlugIn extends TestCase {

	/**
	 * File.separator belongs to the JVM running the tests, "/" on Unix-like systems and "\" on
	 * Windows, so the test data path is built in the local form rather than hard-coded.
	 */
	static final String FS = File.separator; // treat as local file system
	/**
	 * Classifier under test; each test calls setDebug and then getFilesMetadata on it first thing,
	 * so it must be assigned before any test method runs.
	 */
	private ClassifyFileContent cfc;
	/**
	 * Copied into the classifier at the start of every test so that all scans run with the same
	 * debug setting.
	 */
	private int debug;

	/**
	 * The method suffix runs two ahead of the member number, so _05 checks DMHJCL03, a PROC with
	 * 72 records split 24 comment and 48 non-comment lines, no blanks, and execStmt and execPgm
	 * both 2.
	 */
	public void testSampleSourceDirectory_05()    {   // RAA
		cfc.setDebug(debug);
		// The path is pluginFolder followed by testData, RAA, sample and source joined with FS,
		// for example pluginFolder + "testData/RAA/sample/source" on Unix; the member name picks
		// one file there, and the third argument is null in every test in this class.
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL03", null);
		// Lists the member name, its language code, an ordered attrs array of type/value pairs
		// with every value quoted as a string, then fileTypeCd and logicalName; the tabs, newlines
		// and the space after each closing bracket are part of the literal and must match the
		// generator's layout.
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL03\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"72\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"24\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"48\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentAfter1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"2\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"2\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"PROC\",\n" + 
				"	\"logicalName\":\"DMHJCL03\"\n" + 
				"	}\n" + 
				"}";
		// Expected goes first and the scanner output second, the same argument order used by every
		// test here.
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL04 is another PROC with the same eight attributes in the same order as DMHJCL03.
	 */
	public void testSampleSourceDirectory_06()    {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL04", null);
		// Worked check: 52 records = 23 comment + 29 non-comment + 0 blank.
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL04\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"52\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"23\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"29\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentAfter1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"2\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"2\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"PROC\",\n" + 
				"	\"logicalName\":\"DMHJCL04\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL05 is the first MAIN case: a jobCard of 1 replaces the nonCommentBefore1st and
	 * nonCommentAfter1st entries, and the object ends at fileTypeCd with no logicalName.
	 */
	public void testSampleSourceDirectory_07()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL05", null);
		// 67 records = 30 comment + 37 non-comment + 0 blank, with three EXEC statements all
		// counted under execPgm.
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL05\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"67\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"30\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"37\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"3\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"3\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"MAIN\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL06 is a PROC with three EXEC statements; 77 = 34 + 43 + 0.
	 */
	public void testSampleSourceDirectory_08()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL06", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL06\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"77\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"34\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"43\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentAfter1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"3\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"3\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"PROC\",\n" + 
				"	\"logicalName\":\"DMHJCL06\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL07 is a MAIN member with a single EXEC statement; 64 = 20 + 44 + 0.
	 */
	public void testSampleSourceDirectory_09()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL07", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL07\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"64\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"20\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"44\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"1\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"MAIN\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL08 is the only member typed INCL; like the PROC cases it carries a logicalName, but
	 * its nonCommentBefore1st is 1 where every PROC expectation has 0.
	 */
	public void testSampleSourceDirectory_10()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL08", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL08\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"47\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"16\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"31\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"nonCommentAfter1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"3\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"3\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"INCL\",\n" + 
				"	\"logicalName\":\"DMHJCL08\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL09 combines a jobCard with nonCommentBefore1st 2 and nonCommentAfter1st 11, and is one
	 * of the two members whose execStmt (5) exceeds execPgm (2); only those two expectations
	 * include a references array.
	 */
	public void testSampleSourceDirectory_11()      {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL09", null);
		// The references array sits between attrs and fileTypeCd and holds one entry, a PROC named
		// COMPCOB2 that is itself typed PROC.
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL09\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"66\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"30\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"36\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"2\"},\n" + 
				"		{\"type\":\"nonCommentAfter1st\", \"value\":\"11\"},\n" + 
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"5\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"2\"}\n" + 
				"		], \n" + 
				"	\"references\": [\n" + 
				"		{\"type\":\"PROC\", \"name\":\"COMPCOB2\", \"fileTypeCd\":\"PROC\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"MAIN\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL10 has more comment than non-comment lines, 24 against 18, giving 42 records with one
	 * EXEC statement.
	 */
	public void testSampleSourceDirectory_12()    {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL10", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL10\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"42\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"24\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"18\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentAfter1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"1\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"PROC\",\n" + 
				"	\"logicalName\":\"DMHJCL10\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL11 is a PROC with two EXEC statements; 57 = 25 + 32 + 0.
	 */
	public void testSampleSourceDirectory_13()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL11", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL11\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"57\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"25\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"32\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentAfter1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"2\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"2\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"PROC\",\n" + 
				"	\"logicalName\":\"DMHJCL11\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL12 is a MAIN member; 83 = 26 + 57 + 0, with three EXEC statements.
	 */
	public void testSampleSourceDirectory_14()    {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL12", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL12\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"83\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"26\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"57\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"3\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"3\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"MAIN\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL13 follows the DMHJCL09 shape: execStmt 3 against execPgm 2, before and after counts
	 * of 2 and 9, and a single PROC reference to COMPPLIM.
	 */
	public void testSampleSourceDirectory_15()        {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL13", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL13\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"50\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"26\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"24\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"2\"},\n" + 
				"		{\"type\":\"nonCommentAfter1st\", \"value\":\"9\"},\n" + 
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"3\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"2\"}\n" + 
				"		], \n" + 
				"	\"references\": [\n" + 
				"		{\"type\":\"PROC\", \"name\":\"COMPPLIM\", \"fileTypeCd\":\"PROC\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"MAIN\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL14 and DMHJCL15 in the next test expect identical attributes, 84 records with 27
	 * comment and 57 non-comment lines, so their expectations differ only in name.
	 */
	public void testSampleSourceDirectory_16()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL14", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL14\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"84\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"27\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"57\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"3\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"3\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"MAIN\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * Any change to the DMHJCL14 numbers must be mirrored here, since both expect the same counts.
	 */
	public void testSampleSourceDirectory_17()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL15", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL15\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"84\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"27\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"57\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"3\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"3\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"MAIN\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL16 is the largest member and the first with blank lines: 312 = 62 + 245 + 5, with 20
	 * EXEC statements all counted under execPgm.
	 */
	public void testSampleSourceDirectory_18()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL16", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL16\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"312\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"62\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"245\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"5\"},\n" + 
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"20\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"20\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"MAIN\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL17 expects exactly the DMHJCL16 counts, 312 records and 20 EXEC statements, differing
	 * only in name.
	 */
	public void testSampleSourceDirectory_19()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL17", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL17\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"312\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"62\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"245\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"5\"},\n" + 
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"20\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"20\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"MAIN\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL18 is a PROC whose attrs list nonCommentBefore1st but no nonCommentAfter1st, so it has
	 * seven attributes where the other PROC expectations have eight.
	 */
	public void testSampleSourceDirectory_20()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL18", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL18\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"33\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"13\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"20\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"2\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"2\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"PROC\",\n" + 
				"	\"logicalName\":\"DMHJCL18\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * DMHJCL19 is a MAIN member with one job card and three EXEC statements; 59 = 21 + 38 + 0.
	 */
	public void testSampleSourceDirectory_21()     {   // RAA
		cfc.setDebug(debug);
		String actual =
				cfc.getFilesMetadata(pluginFolder	+ "testData" + FS + "RAA" + FS + "sample" + FS + "source", 
						"DMHJCL19", null);
		String expected =
				"{\n" + 
				"\"classify\": {\n" + 
				"	\"name\":\"DMHJCL19\",\n" + 
				"	\"languageCd\":\"JCL\",\n" + 
				"	\"attrs\": [\n" + 
				"		{\"type\":\"recordCount\", \"value\":\"59\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"21\"},\n" + 
				"		{\"type\":\"nonCommentLines\", \"value\":\"38\"},\n" + 
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" + 
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n" + 
				"		{\"type\":\"execStmt\", \"value\":\"3\"},\n" + 
				"		{\"type\":\"execPgm\", \"value\":\"3\"}\n" + 
				"		], \n" + 
				"	\"fileTypeCd\":\"MAIN\"\n" + 
				"	}\n" + 
				"}";
		checkExpectedVsActual(expected, actual);
	}

}

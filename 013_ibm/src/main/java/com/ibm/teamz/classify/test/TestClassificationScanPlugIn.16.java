/*
 * Checks the classifier's metadata output for sample JCL and COBOL members in one test-data
 * directory. Each test sets the debug level on the shared ClassifyFileContent, then asks
 * getFilesMetadata for one member by name from testData/RAA/sample/source under pluginFolder. It
 * hands the expected JSON and the returned text to checkExpectedVsActual. The expected strings
 * show how output varies by kind of member: MAIN, PROC and INCL entries carry different attribute
 * sets, and some also add controlTransfers, references or logicalName.
 */
package com.ibm.teamz.classify.test;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;

import junit.framework.TestCase;

// Test methods that scan a sample source directory and compare the generated metadata with
// the expected JSON.
public class TestClassificationScanPlugIn extends TestCase {

	/**
	 * Platform path separator, so the path to the sample directory is built correctly on both
	 * Windows and Unix hosts.
	 */
	static final String FS = File.separator;
	/**
	 * Shared classifier that every test calls. It must be set before any test runs, because each
	 * test dereferences it at once.
	 */
	private ClassifyFileContent cfc;
	/**
	 * Debug level copied into the classifier at the start of each test. Zero is the value kept
	 * here for normal runs.
	 */
	private int debug = 0;

	/**
	 * The numeric suffix on each test method runs separately from the member name it checks; here
	 * _39 checks DMHJCL37.
	 */
	public void testSampleSourceDirectory_39() {
		// Set at the start of every test rather than once, so each test runs at this class's debug
		// level whatever the shared classifier held before.
		cfc.setDebug(debug);
		String actual, expected;
		// The third argument is passed as null in every test here. The second argument is the bare
		// member name, and the result is expected to echo it in the name field.
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHJCL37", null);
		// The expected JSON includes its exact newlines and tabs. The line counts add up to the
		// record count: 13 comment + 13 non-comment + 0 blank = 26. A JCL member of type MAIN
		// carries jobCard alongside the exec counts.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHJCL37\",\n\t\"languageCd\":\"JCL\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"26\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"13\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"13\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n\t\t{\"type\":\"execStmt\", \"value\":\"1\"},\n\t\t{\"type\":\"execPgm\", \"value\":\"1\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_40() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHJCL38", null);
		// Same JCL MAIN shape as DMHJCL37, with fewer non-comment lines: 13 + 10 + 0 = 23 records.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHJCL38\",\n\t\"languageCd\":\"JCL\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"23\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"13\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"10\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n\t\t{\"type\":\"execStmt\", \"value\":\"1\"},\n\t\t{\"type\":\"execPgm\", \"value\":\"1\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_41() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHJCL40", null);
		// A larger JCL job with one job card and sixteen steps, where every exec statement is an
		// exec of a program (16 and 16). Its counts also sum: 56 + 184 + 3 = 243.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHJCL40\",\n\t\"languageCd\":\"JCL\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"243\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"56\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"184\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"3\"},\n\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n\t\t{\"type\":\"execStmt\", \"value\":\"16\"},\n\t\t{\"type\":\"execPgm\", \"value\":\"16\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_42() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHPSB", null);
		// JCL classified as PROC, not MAIN. In place of jobCard it reports nonCommentBefore1st,
		// and it adds a logicalName equal to the member name. Counts: 13 + 20 + 0 = 33.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHPSB\",\n\t\"languageCd\":\"JCL\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"33\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"13\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"20\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n\t\t{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n\t\t{\"type\":\"execStmt\", \"value\":\"2\"},\n\t\t{\"type\":\"execPgm\", \"value\":\"2\"}\n\t\t], \n\t\"fileTypeCd\":\"PROC\",\n\t\"logicalName\":\"DMHPSB\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}

	public void testSampleSourceDirectory_43() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSQL", null);
		// A COBOL member typed INCL reports only the four line counts (13 + 24 + 0 = 37) plus
		// logicalName. Unlike the MAIN programs, it has no division attributes and no
		// controlTransfers.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSQL\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"37\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"13\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"24\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSQL\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_44() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC01", null);
		// A COBOL MAIN program reports one of each division, a splittingNodes count and a
		// controlTransfers list, here a single CALL to COEFF. Its counts sum as 35 + 33 + 2 = 70.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC01\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"70\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"35\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"33\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"2\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"2\"}\n\t\t], \n\t\"controlTransfers\": [\n\t\t{\"type\":\"CALL\", \"target\":\"COEFF\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_45() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC02", null);
		// The largest sample. Its division counts differ (8 identification but only 4
		// environment), so the counts are not expected to match each other. Its seven CALL targets
		// are listed in ascending order, and its counts sum as 491 + 5917 + 112 = 6520.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC02\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"6520\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"491\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"5917\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"112\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"8\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"4\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"8\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"8\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"2471\"}\n\t\t], \n\t\"controlTransfers\": [\n\t\t{\"type\":\"CALL\", \"target\":\"900-FIL-REQ\"},\n\t\t{\"type\":\"CALL\", \"target\":\"920-TRACE-REQ\"},\n\t\t{\"type\":\"CALL\", \"target\":\"950-DATE\"},\n\t\t{\"type\":\"CALL\", \"target\":\"960-MNEM\"},\n\t\t{\"type\":\"CALL\", \"target\":\"970-LOG\"},\n\t\t{\"type\":\"CALL\", \"target\":\"980-BYTES\"},\n\t\t{\"type\":\"CALL\", \"target\":\"990-HEX\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_46() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC03", null);
		// A small INCL copybook: 13 comment lines, 6 non-comment lines and no blank lines, giving
		// 19 records. Its expected output is the same as DMHSRC07 apart from the name.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC03\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"19\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"13\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"6\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSRC03\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_47() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC04", null);
		// A MAIN program whose calls to CBLTDLI are counted as a separate callCBLTDLI attribute of
		// 3. The same target appears only once in controlTransfers. Its counts sum as 30 + 87 + 20
		// = 137.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC04\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"137\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"30\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"87\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"20\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"callCBLTDLI\", \"value\":\"3\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"3\"}\n\t\t], \n\t\"controlTransfers\": [\n\t\t{\"type\":\"CALL\", \"target\":\"CBLTDLI\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_48() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC05", null);
		// The only expected output here with a references section: a COPY of DMHSRC32 typed INCL.
		// execCICS is listed before the division attributes, so the order of attributes within
		// attrs is part of the expected text. Counts: 35 + 61 + 3 = 99.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC05\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"99\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"35\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"61\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"3\"},\n\t\t{\"type\":\"execCICS\", \"value\":\"1\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"7\"}\n\t\t], \n\t\"controlTransfers\": [\n\t\t{\"type\":\"CALL\", \"target\":\"COEFF\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC32\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_49() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC06", null);
		// An INCL member that is mostly comments: 29 of its 37 records, with 8 non-comment lines.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC06\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"37\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"29\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"8\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSRC06\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_50() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC07", null);
		// The same counts as DMHSRC03 (13 + 6 + 0 = 19), which shows that identical content
		// metrics can differ only in name and logicalName.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC07\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"19\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"13\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"6\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSRC07\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_51() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC08", null);
		// INCL member with 24 comment lines and 17 non-comment lines, giving 41 records and no
		// extra attributes.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC08\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"41\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"24\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"17\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSRC08\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_52() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC09", null);
		// An INCL member can still report an embedded statement count. Here execSQL is 1, and it
		// is appended after blankLines. Counts: 27 + 13 + 0 = 40.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC09\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"40\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"27\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"13\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n\t\t{\"type\":\"execSQL\", \"value\":\"1\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSRC09\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_53() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC10", null);
		// Same shape as DMHSRC09, with one execSQL; the counts are 25 + 11 + 0 = 36.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC10\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"36\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"25\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"11\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n\t\t{\"type\":\"execSQL\", \"value\":\"1\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSRC10\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_54() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC11", null);
		// INCL member with 24 comment lines, 5 non-comment lines and no blank lines, giving 29
		// records.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC11\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"29\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"24\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"5\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSRC11\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	public void testSampleSourceDirectory_55() {
		cfc.setDebug(debug);
		String actual, expected;
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source", "DMHSRC12", null);
		// The last INCL case. Non-comment lines outnumber comment lines here (53 against 14,
		// totalling 67), yet the member is still expected to be typed INCL with no division
		// attributes.
		expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC12\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"67\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"14\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"53\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSRC12\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
}

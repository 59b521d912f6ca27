/*
 * Regression tests for ClassifyFileContent.getFilesMetadata. Each of the eight tests scans one
 * sample file under a work-item folder of test data and compares the returned text with a
 * hand-written JSON-like string. The result holds a classify object with the file name, a language
 * code, line-count attributes, optional controlTransfers and references lists, a fileTypeCd and,
 * in these expectations, a logicalName only for INCL results. Every expectation keeps recordCount
 * equal to commentLines plus nonCommentLines plus blankLines. The strings spell out tabs, newlines
 * and key order, so they pin down the layout as well as the values, as far as
 * checkExpectedVsActual compares them.
 */
package com.ibm.teamz.classify.test;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;

import junit.framework.TestCase;

/**
 * JUnit 3 style test case: each public void method whose name starts with test runs as a separate
 * test, with no annotations needed.
 */
public class TestClassificationScanPlugIn extends TestCase {

    /**
     * Using File.separator keeps the built paths right on both Windows and Unix; on Unix, for
     * example, the folder argument ends in testData/workItem42805/SOURCE.
     */
    static final String FS = File.separator;
    /**
     * Scanner under test; every test calls getFilesMetadata on it, and two of them set its debug
     * level first.
     */
    private ClassifyFileContent cfc;

	/**
	 * Scans HISQ002 with no extension; the expected language is PLI, and the sixteen COPY
	 * references all have file type INCL.
	 */
	public void testWorkItem42805_01() {
		// pluginFolder is joined straight to testData with no separator in between, so it has to
		// end with a separator for the path to reach the test data.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem42805"+FS+"SOURCE",
				                             "HISQ002", null, null, null);
	    // The line counts add up: 113 comment plus 448 non-comment plus 69 blank lines give the
	    // recordCount of 630. Reference names run in ascending order, and the last entry of each
	    // array has no trailing comma.
	    final String expected = "{\n" +
				                  "\"classify\": {\n" +
	    		                  "\t\"name\":\"HISQ002\",\n" +
				                  "\t\"languageCd\":\"PLI\",\n"+
				                  "\t\"attrs\": [\n" +
	    		                  "\t\t{\"type\":\"recordCount\", \"value\":\"630\"},\n" +
				                  "\t\t{\"type\":\"commentLines\", \"value\":\"113\"},\n" +
				                  "\t\t{\"type\":\"nonCommentLines\", \"value\":\"448\"},\n" +
				                  "\t\t{\"type\":\"blankLines\", \"value\":\"69\"},\n" +
	    		                  "\t\t{\"type\":\"execSQL\", \"value\":\"3\"}\n" +
				                  "\t\t], \n" +
	    		                  "\t\"references\": [\n" +
				                  "\t\t{\"type\":\"COPY\", \"name\":\"HCREUUID\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HHISQI00\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HISQ002E\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HISQI00R\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HISQICTL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HISQIFEL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HUIDIVPR\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HYCKQU04\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HYCSQUBT\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"YCSQBUIL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"YCSQMDTF\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"YCSQVAL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"YCSQVSQL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"ZENQALL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"ZZZJ4PM\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"ZZZJ8PM\", \"fileTypeCd\":\"INCL\"}\n" +
	    		                  "\t\t], \n" +
	    		                  "\t\"fileTypeCd\":\"INCL\",\n" +
	    		                  "\t\"logicalName\":\"HISQ002\"\n" +
	                              "\t}\n" +
	    		                  "}";
	    // The hand-built expectation goes first and the scanner output second.
	    checkExpectedVsActual(expected, actual);
	}

	/**
	 * Same source as the previous test but named with a .pli extension, which checks that the
	 * extension leaves the language, counts and references unchanged.
	 */
	public void testWorkItem42805_02() {
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem42805"+FS+"SOURCE",
				                             "HISQ002.pli", null, null, null);
	    // Only name differs from the extensionless case: name echoes HISQ002.pli as passed, while
	    // logicalName is HISQ002 with the extension removed.
	    final String expected = "{\n" +
				                  "\"classify\": {\n" +
	    		                  "\t\"name\":\"HISQ002.pli\",\n" +
				                  "\t\"languageCd\":\"PLI\",\n"+
				                  "\t\"attrs\": [\n" +
	    		                  "\t\t{\"type\":\"recordCount\", \"value\":\"630\"},\n" +
				                  "\t\t{\"type\":\"commentLines\", \"value\":\"113\"},\n" +
				                  "\t\t{\"type\":\"nonCommentLines\", \"value\":\"448\"},\n" +
				                  "\t\t{\"type\":\"blankLines\", \"value\":\"69\"},\n" +
	    		                  "\t\t{\"type\":\"execSQL\", \"value\":\"3\"}\n" +
				                  "\t\t], \n" +
	    		                  "\t\"references\": [\n" +
				                  "\t\t{\"type\":\"COPY\", \"name\":\"HCREUUID\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HHISQI00\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HISQ002E\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HISQI00R\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HISQICTL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HISQIFEL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HUIDIVPR\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HYCKQU04\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"HYCSQUBT\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"YCSQBUIL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"YCSQMDTF\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"YCSQVAL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"YCSQVSQL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"ZENQALL\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"ZZZJ4PM\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"ZZZJ8PM\", \"fileTypeCd\":\"INCL\"}\n" +
	    		                  "\t\t], \n" +
	    		                  "\t\"fileTypeCd\":\"INCL\",\n" +
	    		                  "\t\"logicalName\":\"HISQ002\"\n" +
	                              "\t}\n" +
	    		                  "}";
	    checkExpectedVsActual(expected, actual);
	}

	/**
	 * The expected result is ISPF with fileTypeCd UNKN; it has no references or controlTransfers
	 * keys at all, rather than empty arrays, and no logicalName.
	 */
	public void testWorkItem42680() {
		// The three trailing arguments are null in every test here, so only the folder and the
		// file name vary between calls.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem42680"+FS+"SOURCE",
                							 "HIUXPPX.hisp", null, null, null);
	    // 5 comment plus 70 non-comment plus 10 blank lines give the recordCount of 85; blankLines
	    // is the last attribute, so it has no trailing comma before the closing bracket.
	    final String expected = "{\n" +
				                  "\"classify\": {\n" +
	    		                  "\t\"name\":\"HIUXPPX.hisp\",\n" +
				                  "\t\"languageCd\":\"ISPF\",\n"+
				                  "\t\"attrs\": [\n" +
	    		                  "\t\t{\"type\":\"recordCount\", \"value\":\"85\"},\n" +
				                  "\t\t{\"type\":\"commentLines\", \"value\":\"5\"},\n" +
				                  "\t\t{\"type\":\"nonCommentLines\", \"value\":\"70\"},\n" +
				                  "\t\t{\"type\":\"blankLines\", \"value\":\"10\"}\n" +
				                  "\t\t], \n" +
	    		                  "\t\"fileTypeCd\":\"UNKN\"\n" +
	                              "\t}\n" +
	    		                  "}";
	    checkExpectedVsActual(expected, actual);
	}

	/**
	 * The name ends in .txt but the expected language is still COB, so the language is expected to
	 * come from the content and not the extension; fileTypeCd is MAIN, and no logicalName is
	 * expected.
	 */
	public void testWorkItem42377() {
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem42377"+FS+"SOURCE",
                                             "FKBE07.txt", null, null, null);
	    // 886 plus 2875 plus 325 equals the recordCount of 4086. Besides the line counts, this
	    // result carries a count for each of the four divisions and for splittingNodes, a
	    // controlTransfers list with one CALL target placed before references, and 27 COPY
	    // references.
	    final String expected = "{\n" +
				                  "\"classify\": {\n" +
	    		                  "\t\"name\":\"FKBE07.txt\",\n" +
	    		                  "\t\"languageCd\":\"COB\",\n"+
				                  "\t\"attrs\": [\n" +
	    		                  "\t\t{\"type\":\"recordCount\", \"value\":\"4086\"},\n" +
				                  "\t\t{\"type\":\"commentLines\", \"value\":\"886\"},\n" +
				                  "\t\t{\"type\":\"nonCommentLines\", \"value\":\"2875\"},\n" +
				                  "\t\t{\"type\":\"blankLines\", \"value\":\"325\"},\n" +
	    		                  "\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n" +
	    		                  "\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n" +
	    		                  "\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n" +
	    		                  "\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n" +
	    		                  "\t\t{\"type\":\"splittingNodes\", \"value\":\"435\"}\n" +
				                  "\t\t], \n" +
	    		                  "\t\"controlTransfers\": [\n" +
	    		                  "\t\t{\"type\":\"CALL\", \"target\":\"ILBOABN0\"}\n" +
	                              "\t\t], \n" +
	    		                  "\t\"references\": [\n" +
				                  "\t\t{\"type\":\"COPY\", \"name\":\"DBFK044\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0C2\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0CC\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0CD\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D1\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D2\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D3\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D4\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D5\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D6\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FGW006\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FGW007\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FGW011\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKC001R\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKC009R\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKF000\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKF01CW\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKF01FW\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKF03EW\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKF03ZW\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKF04CW\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKW001W\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKWR18\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKWR37\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKWR38\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FKWR41\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"COPY\", \"name\":\"FRW004\", \"fileTypeCd\":\"INCL\"}\n" +
	    		                  "\t\t], \n" +
	    		                  "\t\"fileTypeCd\":\"MAIN\"\n" +
	                              "\t}\n" +
	    		                  "}";
	    checkExpectedVsActual(expected, actual);
	}
	
	/**
	 * A .prm file expected as PLI with three procedures counted.
	 */
	public void testWorkItem42222() {
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem42222"+FS+"SOURCE",
				                             "CCPCUX.prm", null, null, null);
	    // All 46 records are non-comment lines, so commentLines and blankLines are 0 but still
	    // printed; logicalName CCPCUX drops the .prm extension, as with HISQ002.pli.
	    final String expected = "{\n" +
				                  "\"classify\": {\n" +
	    		                  "\t\"name\":\"CCPCUX.prm\",\n" +
				                  "\t\"languageCd\":\"PLI\",\n"+
				                  "\t\"attrs\": [\n" +
	    		                  "\t\t{\"type\":\"recordCount\", \"value\":\"46\"},\n" +
				                  "\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n" +
				                  "\t\t{\"type\":\"nonCommentLines\", \"value\":\"46\"},\n" +
				                  "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
	    		                  "\t\t{\"type\":\"procedure\", \"value\":\"3\"}\n" +
				                  "\t\t], \n" +
	    		                  "\t\"fileTypeCd\":\"INCL\",\n" +
	    		                  "\t\"logicalName\":\"CCPCUX\"\n" +
	                              "\t}\n" +
	    		                  "}";
	    checkExpectedVsActual(expected, actual);
	}
	
	/**
	 * Extensionless COBOL file expected as INCL: only the four line-count attributes appear, with
	 * no division counts, controlTransfers or references.
	 */
	public void testWorkItem41958_01() {
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem41958"+FS+"SOURCE",
				                             "NBP3003H", null, null, null);
	    // 7 plus 19 plus 11 lines make the recordCount of 37; logicalName equals name because
	    // there is no extension to strip.
	    final String expected = "{\n" +
				                  "\"classify\": {\n" +
	    		                  "\t\"name\":\"NBP3003H\",\n" +
				                  "\t\"languageCd\":\"COB\",\n"+
				                  "\t\"attrs\": [\n" +
	    		                  "\t\t{\"type\":\"recordCount\", \"value\":\"37\"},\n" +
				                  "\t\t{\"type\":\"commentLines\", \"value\":\"7\"},\n" +
				                  "\t\t{\"type\":\"nonCommentLines\", \"value\":\"19\"},\n" +
				                  "\t\t{\"type\":\"blankLines\", \"value\":\"11\"}\n" +
				                  "\t\t], \n" +
	    		                  "\t\"fileTypeCd\":\"INCL\",\n" +
	    		                  "\t\"logicalName\":\"NBP3003H\"\n" +
	                              "\t}\n" +
	    		                  "}";
	    checkExpectedVsActual(expected, actual);
	}

	/**
	 * Second file from the same work-item folder as the previous test, again expected as an INCL
	 * COBOL file with only line counts.
	 */
	public void testWorkItem41958_02() {
		// The debug level is set before the scan so that it applies to this call.
		cfc.setDebug(0);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem41958"+FS+"SOURCE",
				                             "NBP3005H", null, null, null);
	    // 3 comment plus 15 non-comment plus 6 blank lines make the recordCount of 24.
	    final String expected = "{\n" +
				                  "\"classify\": {\n" +
	    		                  "\t\"name\":\"NBP3005H\",\n" +
				                  "\t\"languageCd\":\"COB\",\n"+
				                  "\t\"attrs\": [\n" +
	    		                  "\t\t{\"type\":\"recordCount\", \"value\":\"24\"},\n" +
				                  "\t\t{\"type\":\"commentLines\", \"value\":\"3\"},\n" +
				                  "\t\t{\"type\":\"nonCommentLines\", \"value\":\"15\"},\n" +
				                  "\t\t{\"type\":\"blankLines\", \"value\":\"6\"}\n" +
				                  "\t\t], \n" +
	    		                  "\t\"fileTypeCd\":\"INCL\",\n" +
	    		                  "\t\"logicalName\":\"NBP3005H\"\n" +
	                              "\t}\n" +
	    		                  "}";
	    checkExpectedVsActual(expected, actual);
	}

	/**
	 * Large C source expected as INCL, with one execSQL statement, an SQL include and many header
	 * references.
	 */
	public void testWorkItem41579_01a() {
		cfc.setDebug(0);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem41579"+FS+"SOURCE",
				                             "MAG0002", null, null, null);
	    // 7782 plus 11724 plus 685 equals the recordCount of 20191. References are grouped by
	    // type, with SQL INCLUDE first, then #include, then system #include, and within each group
	    // the names follow character-code order, so uppercase XAGSHMH.h comes before lowercase
	    // xag00qv.h. The entry XAGSHMC has no .h suffix in the expected name.
	    final String expected = "{\n" +
				                  "\"classify\": {\n" +
	    		                  "\t\"name\":\"MAG0002\",\n" +
				                  "\t\"languageCd\":\"C\",\n"+
				                  "\t\"attrs\": [\n" +
	    		                  "\t\t{\"type\":\"recordCount\", \"value\":\"20191\"},\n" +
				                  "\t\t{\"type\":\"commentLines\", \"value\":\"7782\"},\n" +
				                  "\t\t{\"type\":\"nonCommentLines\", \"value\":\"11724\"},\n" +
				                  "\t\t{\"type\":\"blankLines\", \"value\":\"685\"},\n" +
	    		                  "\t\t{\"type\":\"execSQL\", \"value\":\"1\"}\n" +
				                  "\t\t], \n" +
	    		                  "\t\"references\": [\n" +
				                  "\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"#include\", \"name\":\"IAG0002.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"#include\", \"name\":\"ILADESRV.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"#include\", \"name\":\"ILOG.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"#include\", \"name\":\"IPEMEKO.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"#include\", \"name\":\"IREFRESH.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"#include\", \"name\":\"ISHMREG.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"#include\", \"name\":\"XAG0SQL.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"#include\", \"name\":\"XAGSHMC\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"#include\", \"name\":\"XAGSHMH.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"#include\", \"name\":\"xag00qv.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"assert.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"ctest.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"ctype.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"decimal.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"errno.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"limits.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"math.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"setjmp.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"signal.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"stdarg.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"stdlib.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"},\n" +
	    		                  "\t\t{\"type\":\"system #include\", \"name\":\"time.h\", \"fileTypeCd\":\"INCL\"}\n" +
	    		                  "\t\t], \n" +
	    		                  "\t\"fileTypeCd\":\"INCL\",\n" +
	    		                  "\t\"logicalName\":\"MAG0002\"\n" +
	                              "\t}\n" +
	    		                  "}";
	    checkExpectedVsActual(expected, actual);
	}

}

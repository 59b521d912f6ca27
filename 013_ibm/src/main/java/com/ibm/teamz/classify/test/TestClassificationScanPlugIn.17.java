/*
 * Checks the scanner's classification output for twelve members of a sample source library whose
 * expected languageCd is COB, with one JUnit test per member. Each test sets the scanner's debug
 * level from the shared debug field. It then asks cfc for the metadata of one named member in the
 * testData, RAA, sample, source folder under pluginFolder. Finally it hands the expected and
 * actual JSON text to checkExpectedVsActual. The methods share the cfc and debug fields and the
 * same folder path, and differ only in the member name and the expected literal.
 */
package com.ibm.teamz.classify.test;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;

import junit.framework.TestCase;

/** 
 * This class tests a file's classification scan metadata against expected results
 *
 */
public class TestClassificationScanPlugIn extends TestCase {

	/**
	 * Platform path separator, so the folder path built in every test uses the native separator of
	 * the system running the tests.
	 */
	static final String FS = File.separator;
	/**
	 * Scanner under test, shared by every test method. Each test calls setDebug and then
	 * getFilesMetadata on this one instance, so it must be set before any test method runs.
	 */
	private ClassifyFileContent cfc;
	/**
	 * Debug level handed to the scanner at the start of each test. These methods only read it and
	 * never write it.
	 */
	private int debug;

	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_56() {
	    // Setting the level first in every test ties each scan to this field rather than to
	    // whatever an earlier call on the shared cfc left behind.
	    cfc.setDebug(debug);
		// The second argument names the member and the third is always null in these tests. Method
		// numbers run 56 to 67 while members run DMHSRC13 to DMHSRC24, so each test's member
		// number is its method number minus 43; for example, 56 maps to 13.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC13", null);
		// In this literal recordCount equals commentLines plus nonCommentLines plus blankLines: 47
		// + 325 + 29 = 401. The three COPY references appear in ascending name order and the
		// single CALL target comes before them. The literal also fixes the exact layout, including
		// tabs, newlines and the comma-space after each closing array bracket.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC13\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"401\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"47\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"325\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"29\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"copyReplacing\", \"value\":\"3\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"47\"}\n\t\t], \n\t\"controlTransfers\": [\n\t\t{\"type\":\"CALL\", \"target\":\"QAD09\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC06\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC07\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC11\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		// Expected text goes first and actual second; the test's outcome rests entirely on this
		// helper.
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_57() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC14", null);
		// Counts sum the same way: 36 + 309 + 53 = 398. The two CALL targets are separate objects
		// in controlTransfers, listed QAD06 before QAD08.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC14\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"398\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"36\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"309\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"53\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"copyReplacing\", \"value\":\"2\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"26\"}\n\t\t], \n\t\"controlTransfers\": [\n\t\t{\"type\":\"CALL\", \"target\":\"QAD06\"},\n\t\t{\"type\":\"CALL\", \"target\":\"QAD08\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC06\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC07\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_58() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC15", null);
		// 36 + 315 + 54 = 405. Apart from recordCount, nonCommentLines, blankLines and the first
		// CALL target, this expectation matches DMHSRC14's.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC15\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"405\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"36\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"315\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"54\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"copyReplacing\", \"value\":\"2\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"26\"}\n\t\t], \n\t\"controlTransfers\": [\n\t\t{\"type\":\"CALL\", \"target\":\"QAD07\"},\n\t\t{\"type\":\"CALL\", \"target\":\"QAD08\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC06\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC07\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_59() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC16", null);
		// The counts are identical to DMHSRC14's (398 records). The only difference in the
		// expected text is the second CALL target, QAD08A instead of QAD08, so the two cases
		// differ in that one target name.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC16\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"398\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"36\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"309\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"53\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"copyReplacing\", \"value\":\"2\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"26\"}\n\t\t], \n\t\"controlTransfers\": [\n\t\t{\"type\":\"CALL\", \"target\":\"QAD06\"},\n\t\t{\"type\":\"CALL\", \"target\":\"QAD08A\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC06\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC07\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_60() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC17", null);
		// 47 + 185 + 4 = 236. This literal adds an execCICS count of 13 after blankLines in attrs,
		// and a cicsMaps array holding one map set with one map, both typed literal. There is no
		// controlTransfers array. The cicsMaps array closes with a comma and no following space,
		// unlike the references array above it.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC17\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"236\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"47\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"185\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"4\"},\n\t\t{\"type\":\"execCICS\", \"value\":\"13\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"copyReplacing\", \"value\":\"2\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"30\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"COPY\", \"name\":\"DMHAID\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC06\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC08\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC12\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"cicsMaps\": [\n\t\t{\n\t\t\"mapSet\":\"STK0001\",\n\t\t\"mapSetType\":\"literal\",\n\t\t\"maps\": [\n\t\t\t{\"map\":\"MATDTL\", \"mapType\":\"literal\"}\n\t\t\t]\n\t\t}\n\t\t],\n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_61() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC18", null);
		// 53 + 230 + 7 = 290. Here execSQL 6 follows execCICS in attrs. The references mix types:
		// the four COPY entries come first, then the two SQL INCLUDE entries, each group in
		// ascending name order.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC18\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"290\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"53\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"230\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"7\"},\n\t\t{\"type\":\"execCICS\", \"value\":\"13\"},\n\t\t{\"type\":\"execSQL\", \"value\":\"6\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"copyReplacing\", \"value\":\"2\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"30\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"COPY\", \"name\":\"DMHAID\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC06\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC08\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC12\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"DMHSQL\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"DMHSRC10\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"cicsMaps\": [\n\t\t{\n\t\t\"mapSet\":\"STK0001\",\n\t\t\"mapSetType\":\"literal\",\n\t\t\"maps\": [\n\t\t\t{\"map\":\"MATDTL\", \"mapType\":\"literal\"}\n\t\t\t]\n\t\t}\n\t\t],\n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_62() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC19", null);
		// 36 + 124 + 4 = 164. With no calls, references or maps, the expected text has no such
		// arrays at all. The attrs array ends at splittingNodes with no copyReplacing entry, and
		// fileTypeCd follows it directly.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC19\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"164\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"36\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"124\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"4\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"16\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_63() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC20", null);
		// 70 + 258 + 9 = 337. The shape matches DMHSRC19's expectation, with only the attribute
		// values changed.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC20\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"337\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"70\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"258\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"9\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"30\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_64() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC21", null);
		// 22 + 108 + 8 = 138. A single COPY reference appears here alongside copyReplacing 1.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC21\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"138\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"22\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"108\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"8\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"copyReplacing\", \"value\":\"1\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"15\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"COPY\", \"name\":\"DMHSRC08\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_65() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC22", null);
		// 26 + 125 + 5 = 156. Only SQL INCLUDE references appear. execSQL sits between blankLines
		// and the division counts, and copyReplacing is absent.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC22\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"156\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"26\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"125\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"5\"},\n\t\t{\"type\":\"execSQL\", \"value\":\"8\"},\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n\t\t{\"type\":\"splittingNodes\", \"value\":\"4\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"DMHSQL\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"DMHSRC09\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"DMHSRC10\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"MAIN\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_66() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC23", null);
		// 24 + 8 + 0 = 32, and the zero blankLines count is still written out. This result has
		// fileTypeCd INCL instead of MAIN. Its attrs array carries only the four line counts, with
		// no division or splittingNodes entries. It also adds a logicalName equal to the member
		// name after fileTypeCd.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC23\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"32\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"24\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"8\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSRC23\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
	
	// Runs the scan on a sample source RAA library within this plugIn
	public void testSampleSourceDirectory_67() {
	    cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source", "DMHSRC24", null);
		// The expected text differs from DMHSRC23's only in the name and logicalName values; both
		// members read 32 records split 24, 8 and 0.
		String expected = "{\n\"classify\": {\n\t\"name\":\"DMHSRC24\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"32\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"24\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"8\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"DMHSRC24\"\n\t}\n}";
		checkExpectedVsActual( expected, actual );
	}
}

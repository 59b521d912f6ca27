/*
 * Checks the classifier's metadata scan against fixed expectations for sample source files in C,
 * COBOL, PL/I, assembler and PL/X. Each test builds a path to a SOURCE folder under pluginFolder
 * and asks the shared cfc instance for one file's metadata, passing the last three arguments as
 * null. It then writes out by hand the full JSON text it expects and gives both strings to
 * checkExpectedVsActual. The tests share no state beyond cfc and FS and need no set order, since
 * each reads its own data folder and builds its own expectation.
 */
package com.ibm.teamz.classify.test;

import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;

import junit.framework.TestCase;

/**
 * As a JUnit 3 TestCase, each public void method whose name starts with "test" runs as its own
 * test, so a new case only needs a method with that prefix.
 */
public class TestClassificationScanPlugIn extends TestCase {

	/**
	 * Joins the folder names of each data path with the platform separator, a backslash on Windows
	 * and a forward slash elsewhere, so the same string concatenation finds the test data on
	 * either.
	 */
	static final String FS = File.separator;
			
	/**
	 * The classifier under test; every test method goes through this one instance, calling
	 * getFilesMetadata with a folder and a bare file name rather than a full path.
	 */
	private ClassifyFileContent cfc; 
	
	// see workitem 44416
	public void testWorkItem44416_02() {
		// The folder and the file name are passed separately, so the folder ends at SOURCE with no
		// trailing separator and the name carries its own extension.
		String actual = cfc.getFilesMetadata(
				pluginFolder + "testData" + FS + "workItem44416" + FS + "SOURCE", "MAG1054.c", null, null, null);
		// In every expectation in this class recordCount equals the sum of the three line kinds:
		// here 851 comment plus 5515 non-comment plus 622 blank gives 6988. A change to how one
		// kind is counted must therefore move the others to keep the total. The .c file is
		// expected to be typed INCL, with logicalName MAG1054, its name without the extension.
		String expected = ""
				+ "{\n"
				+ "\"classify\": {\n"
				+ "\t\"name\":\"MAG1054.c\",\n"
				+ "\t\"languageCd\":\"C\",\n"
				+ "\t\"attrs\": [\n"
				+ "\t\t{\"type\":\"recordCount\", \"value\":\"6988\"},\n"
				+ "\t\t{\"type\":\"commentLines\", \"value\":\"851\"},\n"
				+ "\t\t{\"type\":\"nonCommentLines\", \"value\":\"5515\"},\n"
				+ "\t\t{\"type\":\"blankLines\", \"value\":\"622\"}\n"
				+ "\t\t], \n"
				+ "\t\"references\": [\n"
				+ "\t\t{\"type\":\"#include\", \"name\":\"XAG1020\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"#include\", \"name\":\"XAG1054\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"#include\", \"name\":\"XAG2002\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"#include\", \"name\":\"XAG2004\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"#include\", \"name\":\"XAG2032\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"#include\", \"name\":\"XAG2050\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"#include\", \"name\":\"XAG2052\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"limits.h\", "
				+ "\"fileTypeCd\":\"INCL\"}\n"
				+ "\t\t], \n"
				+ "\t\"fileTypeCd\":\"INCL\",\n"
				+ "\t\"logicalName\":\"MAG1054\"\n"
				+ "\t}\n"
				+ "}";
		// The expected and actual strings go in that order, so a failure report shows the
		// hand-written text as the expected side.
		checkExpectedVsActual(expected, actual);
	}
	
	// see workitem 44416
	public void testWorkItem44416_03() {
		// Same SOURCE folder as the previous test; only the file name changes.
		String actual = cfc.getFilesMetadata(
				pluginFolder + "testData" + FS + "workItem44416" + FS + "SOURCE", "PKQ2550.c", null, null, null);
		// Beyond the line counts (1073 + 2321 + 482 = 3876), this C file also expects an execSQL
		// count of 68 and an SQL INCLUDE reference. References are grouped by type, and within a
		// group names follow character-code order. So XAG0002 comes before XAG0SQL, and the
		// upper-case XKO names come before lower-case decimal and errno.
		String expected = ""
				+ "{\n"
				+ "\"classify\": {\n"
				+ "\t\"name\":\"PKQ2550.c\",\n"
				+ "\t\"languageCd\":\"C\",\n"
				+ "\t\"attrs\": [\n"
				+ "\t\t{\"type\":\"recordCount\", \"value\":\"3876\"},\n"
				+ "\t\t{\"type\":\"commentLines\", \"value\":\"1073\"},\n"
				+ "\t\t{\"type\":\"nonCommentLines\", \"value\":\"2321\"},\n"
				+ "\t\t{\"type\":\"blankLines\", \"value\":\"482\"},\n"
				+ "\t\t{\"type\":\"execSQL\", \"value\":\"68\"}\n"
				+ "\t\t], \n"
				+ "\t\"references\": [\n"
				+ "\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"#include\", \"name\":\"XAG0002\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"#include\", \"name\":\"XAG0SQL\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XBPTABAB\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XBPTABAR\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XBPTABVJ\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XBPTABVK\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XKO1500C\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XKO1518C\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XKO1571C\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XKO1580C\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XKO2500C\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XKO3130C\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"XKO5010C\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"decimal\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"system #include\", \"name\":\"errno\", "
				+ "\"fileTypeCd\":\"INCL\"}\n"
				+ "\t\t], \n"
				+ "\t\"fileTypeCd\":\"INCL\",\n"
				+ "\t\"logicalName\":\"PKQ2550\"\n"
				+ "\t}\n"
				+ "}";
		checkExpectedVsActual(expected, actual);
	}
	
	// see workitem 44380
	public void testWorkItem44380() {
		// Same folder layout as the other tests, but under workItem44380, whose data holds a COBOL
		// source ending in .cbl.
		String actual = cfc.getFilesMetadata(
				pluginFolder + "testData" + FS + "workItem44380" + FS + "SOURCE", "exceed72columns.cbl", null, null, null);
		// For this COBOL program the four division counts and splittingNodes are each expected to
		// be 1, and the line counts add up as 18 + 30 + 6 = 54. The file is typed MAIN and, unlike
		// the INCL files in this class, carries no logicalName entry. The -INC reference RRR
		// follows all eight COPY entries.
		String expected = ""
				+ "{\n"
				+ "\"classify\": {\n"
				+ "\t\"name\":\"exceed72columns.cbl\",\n"
				+ "\t\"languageCd\":\"COB\",\n"
				+ "\t\"attrs\": [\n"
				+ "\t\t{\"type\":\"recordCount\", \"value\":\"54\"},\n"
				+ "\t\t{\"type\":\"commentLines\", \"value\":\"18\"},\n"
				+ "\t\t{\"type\":\"nonCommentLines\", \"value\":\"30\"},\n"
				+ "\t\t{\"type\":\"blankLines\", \"value\":\"6\"},\n"
				+ "\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n"
				+ "\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n"
				+ "\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n"
				+ "\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n"
				+ "\t\t{\"type\":\"splittingNodes\", \"value\":\"1\"}\n"
				+ "\t\t], \n"
				+ "\t\"references\": [\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"ST000H\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"ST005F\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"ST00LV\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"ST00LY\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"ST0396\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"ST03DO\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"ST0433\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"ST0D7C\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"-INC\", \"name\":\"RRR\", "
				+ "\"fileTypeCd\":\"INCL\"}\n"
				+ "\t\t], \n"
				+ "\t\"fileTypeCd\":\"MAIN\"\n"
				+ "\t}\n"
				+ "}";
		checkExpectedVsActual(expected, actual);
	}
	
	// see workitem 44404
	public void testWorkItem44404() {
		// The file name MAG5002 has no extension, so the expected PLI language code cannot come
		// from an extension.
		String actual = cfc.getFilesMetadata(
				pluginFolder + "testData" + FS + "workItem44404" + FS + "SOURCE", "MAG5002", null, null, null);
		// A PL/I source expecting execSQL 2 and procedure 6 beside the line counts 112 + 178 + 48
		// = 338. The name $CICSIMS heads the COPY list because the dollar sign sorts before any
		// letter or digit.
		String expected = ""
				+ "{\n"
				+ "\"classify\": {\n"
				+ "\t\"name\":\"MAG5002\",\n"
				+ "\t\"languageCd\":\"PLI\",\n"
				+ "\t\"attrs\": [\n"
				+ "\t\t{\"type\":\"recordCount\", \"value\":\"338\"},\n"
				+ "\t\t{\"type\":\"commentLines\", \"value\":\"112\"},\n"
				+ "\t\t{\"type\":\"nonCommentLines\", \"value\":\"178\"},\n"
				+ "\t\t{\"type\":\"blankLines\", \"value\":\"48\"},\n"
				+ "\t\t{\"type\":\"execSQL\", \"value\":\"2\"},\n"
				+ "\t\t{\"type\":\"procedure\", \"value\":\"6\"}\n"
				+ "\t\t], \n"
				+ "\t\"references\": [\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"$CICSIMS\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"BUILTIN2\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"COMPTIME\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"DB2SQLCA\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"TAG5002\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"XAG5002M\", "
				+ "\"fileTypeCd\":\"INCL\"}\n"
				+ "\t\t], \n"
				+ "\t\"fileTypeCd\":\"INCL\",\n"
				+ "\t\"logicalName\":\"MAG5002\"\n"
				+ "\t}\n"
				+ "}";
		checkExpectedVsActual(expected, actual);
	}
	
	// see workitem 43982
	public void testWorkItem43982() {
		// Again the name P49003 has no extension, yet the expectation is the ASM language code.
		String actual = cfc.getFilesMetadata(
				pluginFolder + "testData" + FS + "workItem43982" + FS + "SOURCE", "P49003", null, null, null);
		// Assembler references split by kind: the one COPY entry has fileTypeCd INCL, while each
		// MACRO entry has MAC. The file itself is INCL with logicalName P49003, and its counts add
		// as 243 + 588 + 1 = 832. Within the MACRO group, P49ROUND and P49USING follow the
		// numbered names because digits sort before letters.
		String expected = ""
				+ "{\n"
				+ "\"classify\": {\n"
				+ "\t\"name\":\"P49003\",\n"
				+ "\t\"languageCd\":\"ASM\",\n"
				+ "\t\"attrs\": [\n"
				+ "\t\t{\"type\":\"recordCount\", \"value\":\"832\"},\n"
				+ "\t\t{\"type\":\"commentLines\", \"value\":\"243\"},\n"
				+ "\t\t{\"type\":\"nonCommentLines\", \"value\":\"588\"},\n"
				+ "\t\t{\"type\":\"blankLines\", \"value\":\"1\"}\n"
				+ "\t\t], \n"
				+ "\t\"references\": [\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"PEMSGLB\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49000\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49002E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49006E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49008E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49015E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49017E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49019E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49021E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49029E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49035E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49050E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49641E\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49ROUND\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"P49USING\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"PEMSCCB\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"PEMSCCBP\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"U49037E\", "
				+ "\"fileTypeCd\":\"MAC\"}\n"
				+ "\t\t], \n"
				+ "\t\"fileTypeCd\":\"INCL\",\n"
				+ "\t\"logicalName\":\"P49003\"\n"
				+ "\t}\n"
				+ "}";
		checkExpectedVsActual(expected, actual);
	}	
	
	// see workitem 43874
	public void testWorkItem43874_a() {
		String actual = cfc.getFilesMetadata(
				pluginFolder + "testData" + FS + "workItem43874" + FS + "SOURCE", "DSPRWA00.plx", null, null, null);
		// Six of the seven COPY entries carry a ddName of SYSLIB, while BPE64NOP has none; entries
		// with and without it still sort together by name in one group. The line counts add as 621
		// + 1514 + 171 = 2306, and as a MAIN file it has no logicalName.
		String expected = ""
				+ "{\n"
				+ "\"classify\": {\n"
				+ "\t\"name\":\"DSPRWA00.plx\",\n"
				+ "\t\"languageCd\":\"PLX\",\n"
				+ "\t\"attrs\": [\n"
				+ "\t\t{\"type\":\"recordCount\", \"value\":\"2306\"},\n"
				+ "\t\t{\"type\":\"commentLines\", \"value\":\"621\"},\n"
				+ "\t\t{\"type\":\"nonCommentLines\", \"value\":\"1514\"},\n"
				+ "\t\t{\"type\":\"blankLines\", \"value\":\"171\"}\n"
				+ "\t\t], \n"
				+ "\t\"references\": [\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"BPE64NOP\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"DFSRWAI\", \"ddName\":\"SYSLIB\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"DFSRWCR\", \"ddName\":\"SYSLIB\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"DSPGDB\", \"ddName\":\"SYSLIB\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"DSPIRCAR\", \"ddName\":\"SYSLIB\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"DSPLSTOR\", \"ddName\":\"SYSLIB\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"DTRPARMS\", \"ddName\":\"SYSLIB\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DFSBRLSB\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DSPDREG\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DSPMVCL\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DSPRCLOS\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DSPRINCL\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DSPRLOCT\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DSPROPEN\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DSPSTART\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DTRACE\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"EPILOG\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"STORAGE\", "
				+ "\"fileTypeCd\":\"MAC\"}\n"
				+ "\t\t], \n"
				+ "\t\"fileTypeCd\":\"MAIN\"\n"
				+ "\t}\n"
				+ "}";
		checkExpectedVsActual(expected, actual);
	}
	
	/**
	 * Belongs with the previous test, reading a second PL/X file from the same workItem43874
	 * SOURCE folder.
	 */
	public void testWorkItem43874_b() {
		String actual = cfc.getFilesMetadata(
				pluginFolder + "testData" + FS + "workItem43874" + FS + "SOURCE", "DSPRVURV.plx", null, null, null);
		// A shorter PL/X file whose references are all found in DSPRWA00's list: BPE64NOP again
		// without a ddName and DSPGDB with SYSLIB, followed by three MACRO entries. Its counts add
		// as 102 + 18 + 1 = 121.
		String expected = ""
				+ "{\n"
				+ "\"classify\": {\n"
				+ "\t\"name\":\"DSPRVURV.plx\",\n"
				+ "\t\"languageCd\":\"PLX\",\n"
				+ "\t\"attrs\": [\n"
				+ "\t\t{\"type\":\"recordCount\", \"value\":\"121\"},\n"
				+ "\t\t{\"type\":\"commentLines\", \"value\":\"102\"},\n"
				+ "\t\t{\"type\":\"nonCommentLines\", \"value\":\"18\"},\n"
				+ "\t\t{\"type\":\"blankLines\", \"value\":\"1\"}\n"
				+ "\t\t], \n"
				+ "\t\"references\": [\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"BPE64NOP\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"COPY\", \"name\":\"DSPGDB\", \"ddName\":\"SYSLIB\", "
				+ "\"fileTypeCd\":\"INCL\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DSPDREG\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"DSPSTART\", "
				+ "\"fileTypeCd\":\"MAC\"},\n"
				+ "\t\t{\"type\":\"MACRO\", \"name\":\"EPILOG\", "
				+ "\"fileTypeCd\":\"MAC\"}\n"
				+ "\t\t], \n"
				+ "\t\"fileTypeCd\":\"MAIN\"\n"
				+ "\t}\n"
				+ "}";
		checkExpectedVsActual(expected, actual);
	}
	
}

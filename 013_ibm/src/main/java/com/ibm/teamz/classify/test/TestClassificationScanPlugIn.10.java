/*
 * Checks the classifier's output for sample source files, through two entry points.
 * getFilesMetadata receives a folder and a file name and returns JSON text. scan receives only an
 * InputStream and a properties map and returns IScannerData, which is either rendered to text by a
 * helper or read field by field. Each test builds an expected string literal and hands it, with
 * the actual result, to checkExpectedVsActual. Many tests come in pairs that classify the same
 * content with and without a file extension and expect matching attributes, so the extension must
 * not change the outcome.
 */
package com.ibm.teamz.classify.test;
import com.ibm.team.enterprise.metadata.scanner.IDependencyData;
import com.ibm.team.enterprise.metadata.scanner.IScannerData;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Extends the JUnit 3 TestCase, so every public void method whose name starts with "test" runs as
 * a separate test case.
 */
public class TestClassificationScanPlugIn extends TestCase
{
	/**
	 * Uses the platform separator so the data paths resolve on any file system. pluginFolder is
	 * concatenated straight with "testData", so it must already end with a separator.
	 */
	static final String FS = File.separator;

	/**
	 * Shared classifier instance that every test calls. Each test relies on it being ready before
	 * the test body runs.
	 */
	private ClassifyFileContent cfc;
	/**
	 * Debug level passed to cfc.setDebug by the tests that do not force 0.
	 */
	private int debug;

	/**
	 * Classifies a large C source file that contains embedded SQL and many include directives.
	 */
	public void testWorkItem41579_01b()
	{
		cfc.setDebug(0);
		// The folder and the file name are passed as separate arguments. The "name" field of the
		// result echoes the name exactly as given, extension included. The three trailing
		// arguments are null in every call here.
		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem41579" + FS + "SOURCE", "MAG0002.c", null, null, null);
		// The attribute counts add up: 7782 comment lines plus 11724 non-comment lines plus 685
		// blank lines equals the recordCount of 20191. References are listed with SQL INCLUDE
		// first, then #include, then system #include, each group in character order, so
		// "xag00qv.h" sorts after "XAGSHMH.h". An extensionless include such as XAGSHMC appears
		// without a suffix.
		String expectedJson =
			"{\n"
			+"\"classify\": {\n"
			+"\t\"name\":\"MAG0002.c\",\n"
			+"\t\"languageCd\":\"C\",\n"
			+"\t\"attrs\": [\n"
			+"\t\t{\"type\":\"recordCount\", \"value\":\"20191\"},\n"
			+"\t\t{\"type\":\"commentLines\", \"value\":\"7782\"},\n"
			+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"11724\"},\n"
			+"\t\t{\"type\":\"blankLines\", \"value\":\"685\"},\n"
			+"\t\t{\"type\":\"execSQL\", \"value\":\"1\"}\n"
			+"\t\t], \n"
			+"\t\"references\": [\n"
			+"\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"#include\", \"name\":\"IAG0002.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"#include\", \"name\":\"ILADESRV.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"#include\", \"name\":\"ILOG.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"#include\", \"name\":\"IPEMEKO.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"#include\", \"name\":\"IREFRESH.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"#include\", \"name\":\"ISHMREG.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"#include\", \"name\":\"XAG0SQL.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"#include\", \"name\":\"XAGSHMC\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"#include\", \"name\":\"XAGSHMH.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"#include\", \"name\":\"xag00qv.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"assert.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"ctest.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"ctype.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"decimal.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"errno.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"limits.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"math.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"setjmp.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"signal.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"stdarg.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"stdlib.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"system #include\", \"name\":\"time.h\", \"fileTypeCd\":\"INCL\"}\n"
			+"\t\t], \n"
			+"\t\"fileTypeCd\":\"INCL\",\n"
			+"\t\"logicalName\":\"MAG0002\"\n"
			+"\t}\n"
			+"}";
		// The expected text carries exact tabs, newlines and a ", " after each closing bracket,
		// and the last array entry has no trailing comma. Edits to the expected literal must keep
		// that layout.
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Classifies a C include file with no extension. It expects the same attributes and
	 * logicalName as the ".c" variant in the next test; only "name" differs.
	 */
	public void testWorkItem41579_02a()
	{
		cfc.setDebug(0);
		// Counts check as 20 + 32 + 9 = 61 records. No "references" block is expected, so the JSON
		// goes straight from attrs to fileTypeCd.
		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem41579" + FS + "SOURCE", "XAG0SQL", null, null, null);
		String expectedJson =
				"{\n"
				+"\"classify\": {\n"
				+"\t\"name\":\"XAG0SQL\",\n"
				+"\t\"languageCd\":\"C\",\n"
				+"\t\"attrs\": [\n"
				+"\t\t{\"type\":\"recordCount\", \"value\":\"61\"},\n"
				+"\t\t{\"type\":\"commentLines\", \"value\":\"20\"},\n"
				+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"32\"},\n"
				+"\t\t{\"type\":\"blankLines\", \"value\":\"9\"}\n"
				+"\t\t], \n"
				+"\t\"fileTypeCd\":\"INCL\",\n"
				+"\t\"logicalName\":\"XAG0SQL\"\n"
				+"\t}\n"
				+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Same content as the previous test, but the file name carries a ".c" suffix.
	 */
	public void testWorkItem41579_02b()
	{
		// No setDebug call here, so this runs with whatever debug level cfc already holds. Despite
		// the ".c" extension, the expected fileTypeCd is INCL, which must come from the content.
		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem41579" + FS + "SOURCE", "XAG0SQL.c", null, null, null);
		String expectedJson =
				"{\n"
				+"\"classify\": {\n"
				+"\t\"name\":\"XAG0SQL.c\",\n"
				+"\t\"languageCd\":\"C\",\n"
				+"\t\"attrs\": [\n"
				+"\t\t{\"type\":\"recordCount\", \"value\":\"61\"},\n"
				+"\t\t{\"type\":\"commentLines\", \"value\":\"20\"},\n"
				+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"32\"},\n"
				+"\t\t{\"type\":\"blankLines\", \"value\":\"9\"}\n"
				+"\t\t], \n"
				+"\t\"fileTypeCd\":\"INCL\",\n"
				+"\t\"logicalName\":\"XAG0SQL\"\n"
				+"\t}\n"
				+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Scans a PL/I main program from a stream. Four COPY dependencies of file type INCL are
	 * expected, in character order.
	 */
	public void testWorkItem40908_01()
	{
		Map<String, String> properties = new HashMap<String, String>();
		// Only the resulting stream reaches scan. The file name, and so its ".pli" extension, is
		// never passed to the classifier.
		InputStream is = getInputStream(pluginFolder + "testData" + FS + "workItem40908" + FS + "SOURCE" + FS + "GAM0PMI.pli");
		// Passes an empty properties map. The expected "properties:" line is accordingly followed
		// by nothing.
		IScannerData scannerData = cfc.scan(is, properties);
		assertNotNull(scannerData);
		String actualScannerResult = getScannerDataAsString(scannerData);
		// logicalName and every dependency path are expected as null because scan gets no name or
		// location. The text layout comes from getScannerDataAsString, so its indentation must
		// match that helper.
		String expectedScannerResult =
				"    logicalName: null\n"
				+"    language: PLI\n"
				+"    fileType: MAIN\n"
				+"    properties:\n"
				+"    dependencies: \n"
				+"      fileType: INCL\n"
				+"      logicalName: DFHAID\n"
				+"      path: null\n"
				+"      referenceType: COPY\n"
				+"      fileType: INCL\n"
				+"      logicalName: GAM0IUB\n"
				+"      path: null\n"
				+"      referenceType: COPY\n"
				+"      fileType: INCL\n"
				+"      logicalName: GAM0MP1\n"
				+"      path: null\n"
				+"      referenceType: COPY\n"
				+"      fileType: INCL\n"
				+"      logicalName: GAM0MP2\n"
				+"      path: null\n"
				+"      referenceType: COPY\n";
		checkExpectedVsActual(expectedScannerResult, actualScannerResult);
	}

	/**
	 * Same content as the previous test, from a file with no extension. The expected text is
	 * identical because scan sees only the bytes.
	 */
	public void testWorkItem40908_02()
	{
		Map<String, String> properties = new HashMap<String, String>();
		InputStream is = getInputStream(pluginFolder + "testData" + FS + "workItem40908" + FS + "SOURCE" + FS + "GAM0PMI");
		IScannerData scannerData = cfc.scan(is, properties);
		assertNotNull(scannerData);
		String actualScannerResult = getScannerDataAsString(scannerData);
		String expectedScannerResult =
				"    logicalName: null\n"
				+"    language: PLI\n"
				+"    fileType: MAIN\n"
				+"    properties:\n"
				+"    dependencies: \n"
				+"      fileType: INCL\n"
				+"      logicalName: DFHAID\n"
				+"      path: null\n"
				+"      referenceType: COPY\n"
				+"      fileType: INCL\n"
				+"      logicalName: GAM0IUB\n"
				+"      path: null\n"
				+"      referenceType: COPY\n"
				+"      fileType: INCL\n"
				+"      logicalName: GAM0MP1\n"
				+"      path: null\n"
				+"      referenceType: COPY\n"
				+"      fileType: INCL\n"
				+"      logicalName: GAM0MP2\n"
				+"      path: null\n"
				+"      referenceType: COPY\n";
		checkExpectedVsActual(expectedScannerResult, actualScannerResult);
	}

	/**
	 * Classifies a PL/I include file. Counts check as 38 + 67 + 0 = 105, and one procedure
	 * attribute is expected.
	 */
	public void testWorkItem40492_01a()
	{
		// The ".inc" suffix is stripped from the expected logicalName ZAKQTRCT but kept in "name".
		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem40492" + FS + "SOURCE", "ZAKQTRCT.inc", null, null, null);
		String expectedJson =
			"{\n"
			+"\"classify\": {\n"
			+"\t\"name\":\"ZAKQTRCT.inc\",\n"
			+"\t\"languageCd\":\"PLI\",\n"
			+"\t\"attrs\": [\n"
			+"\t\t{\"type\":\"recordCount\", \"value\":\"105\"},\n"
			+"\t\t{\"type\":\"commentLines\", \"value\":\"38\"},\n"
			+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"67\"},\n"
			+"\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n"
			+"\t\t{\"type\":\"procedure\", \"value\":\"1\"}\n"
			+"\t\t], \n"
			+"\t\"fileTypeCd\":\"INCL\",\n"
			+"\t\"logicalName\":\"ZAKQTRCT\"\n"
			+"\t}\n"
			+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Extensionless twin of the previous test. Every expected field except "name" is the same.
	 */
	public void testWorkItem40492_01b()
	{
		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem40492" + FS + "SOURCE", "ZAKQTRCT", null, null, null);
		String expectedJson =
			"{\n"
			+"\"classify\": {\n"
			+"\t\"name\":\"ZAKQTRCT\",\n"
			+"\t\"languageCd\":\"PLI\",\n"
			+"\t\"attrs\": [\n"
			+"\t\t{\"type\":\"recordCount\", \"value\":\"105\"},\n"
			+"\t\t{\"type\":\"commentLines\", \"value\":\"38\"},\n"
			+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"67\"},\n"
			+"\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n"
			+"\t\t{\"type\":\"procedure\", \"value\":\"1\"}\n"
			+"\t\t], \n"
			+"\t\"fileTypeCd\":\"INCL\",\n"
			+"\t\"logicalName\":\"ZAKQTRCT\"\n"
			+"\t}\n"
			+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Scans the include file from a stream and reads the dependency data directly instead of
	 * through the text helper.
	 */
	public void testWorkItem40492_02a()
	{
		InputStream is = getInputStream(pluginFolder + "testData" + FS + "workItem40492" + FS + "SOURCE" + FS + "ZAKQTRCT.inc");
		Map<String, String> properties = new HashMap<String, String>();
		IScannerData scannerData = cfc.scan(is, properties);
		assertNotNull(scannerData);
		// Only file type, language, dependencies and properties are inspected. The other fields of
		// the dependency data are not checked.
		IDependencyData dd = scannerData.getDependencyData();
		// Java string concatenation renders a null reference as "null". The expected
		// "dependencies=null" therefore pins that a file without references yields a null list
		// rather than an empty one.
		String actualScannerResult =
				"type=" + dd.getFileType() + ", " + dd.getLanguage()
				+ "\ndependencies=" + dd.getDependencies()
				+ "\nproperties=" + dd.getProperties();
		// Expects the content to be recognised as a PL/I include even though scan was given no
		// name or extension.
		String expectedScannerResult =
				"type=INCL, PLI\n"
				+"dependencies=null\n"
				+"properties=null";
		checkExpectedVsActual(expectedScannerResult, actualScannerResult);
	}

	/**
	 * Extensionless twin of the previous test, with an identical expected result.
	 */
	public void testWorkItem40492_02b()
	{
		InputStream is = getInputStream(pluginFolder + "testData" + FS + "workItem40492" + FS + "SOURCE" + FS + "ZAKQTRCT");
		Map<String, String> properties = new HashMap<String, String>();
		IScannerData scannerData = cfc.scan(is, properties);
		assertNotNull(scannerData);
		IDependencyData dd = scannerData.getDependencyData();
		String actualScannerResult =
				"type=" + dd.getFileType() + ", " + dd.getLanguage()
				+ "\ndependencies=" + dd.getDependencies()
				+ "\nproperties=" + dd.getProperties();
		String expectedScannerResult =
				"type=INCL, PLI\n"
				+"dependencies=null\n"
				+"properties=null";
		checkExpectedVsActual(expectedScannerResult, actualScannerResult);
	}

	/**
	 * Classifies an assembler main program. Its macro and COPY references are listed with file
	 * types MAC and INCL.
	 */
	public void testWorkItem39809()
	{
		cfc.setDebug(debug);

		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem39809" + FS + "SOURCE", "BLZPASTK.asm", null, null, null);

		// Counts check as 115 + 177 + 10 = 302. For a MAIN file the expected JSON has no
		// logicalName entry, unlike the INCL cases where it follows fileTypeCd. ELSE and ENDIF are
		// expected as MACRO references.
		String expectedJson =
			"{\n"
			+"\"classify\": {\n"
			+"\t\"name\":\"BLZPASTK.asm\",\n"
			+"\t\"languageCd\":\"ASM\",\n"
			+"\t\"attrs\": [\n"
			+"\t\t{\"type\":\"recordCount\", \"value\":\"302\"},\n"
			+"\t\t{\"type\":\"commentLines\", \"value\":\"115\"},\n"
			+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"177\"},\n"
			+"\t\t{\"type\":\"blankLines\", \"value\":\"10\"},\n"
			+"\t\t{\"type\":\"CSECT\", \"value\":\"1\"}\n"
			+"\t\t], \n"
			+"\t\"references\": [\n"
			+"\t\t{\"type\":\"COPY\", \"name\":\"ASMMSP\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"MACRO\", \"name\":\"ASMMREL\", \"fileTypeCd\":\"MAC\"},\n"
			+"\t\t{\"type\":\"MACRO\", \"name\":\"DOEXIT\", \"fileTypeCd\":\"MAC\"},\n"
			+"\t\t{\"type\":\"MACRO\", \"name\":\"ELSE\", \"fileTypeCd\":\"MAC\"},\n"
			+"\t\t{\"type\":\"MACRO\", \"name\":\"ENDIF\", \"fileTypeCd\":\"MAC\"},\n"
			+"\t\t{\"type\":\"MACRO\", \"name\":\"IEABRCX\", \"fileTypeCd\":\"MAC\"},\n"
			+"\t\t{\"type\":\"MACRO\", \"name\":\"IHASAVER\", \"fileTypeCd\":\"MAC\"}\n"
			+"\t\t], \n"
			+"\t\"fileTypeCd\":\"MAIN\"\n"
			+"\t}\n"
			+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Classifies an assembler source that the classifier should type as MAP, marked by a DFHMSD
	 * attribute.
	 */
	public void testWorkItem39573_01a()
	{
		cfc.setDebug(debug);

		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem39573" + FS + "SOURCE", "CCRJ50M.asm", null, null, null);

		// Counts check as 1 + 149 + 0 = 150. Like the MAIN case, the MAP result carries no
		// logicalName.
		String expectedJson =
			"{\n"
			+"\"classify\": {\n"
			+"\t\"name\":\"CCRJ50M.asm\",\n"
			+"\t\"languageCd\":\"ASM\",\n"
			+"\t\"attrs\": [\n"
			+"\t\t{\"type\":\"recordCount\", \"value\":\"150\"},\n"
			+"\t\t{\"type\":\"commentLines\", \"value\":\"1\"},\n"
			+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"149\"},\n"
			+"\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n"
			+"\t\t{\"type\":\"DFHMSD\", \"value\":\"1\"}\n"
			+"\t\t], \n"
			+"\t\"references\": [\n"
			+"\t\t{\"type\":\"COPY\", \"name\":\"TEHDR2\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"COPY\", \"name\":\"TETRL3\", \"fileTypeCd\":\"INCL\"}\n"
			+"\t\t], \n"
			+"\t\"fileTypeCd\":\"MAP\"\n"
			+"\t}\n"
			+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Extensionless twin of the previous test. The expected result differs only in "name".
	 */
	public void testWorkItem39573_01b()
	{
		cfc.setDebug(debug);

		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem39573" + FS + "SOURCE", "CCRJ50M", null, null, null);

		String expectedJson =
			"{\n"
			+"\"classify\": {\n"
			+"\t\"name\":\"CCRJ50M\",\n"
			+"\t\"languageCd\":\"ASM\",\n"
			+"\t\"attrs\": [\n"
			+"\t\t{\"type\":\"recordCount\", \"value\":\"150\"},\n"
			+"\t\t{\"type\":\"commentLines\", \"value\":\"1\"},\n"
			+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"149\"},\n"
			+"\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n"
			+"\t\t{\"type\":\"DFHMSD\", \"value\":\"1\"}\n"
			+"\t\t], \n"
			+"\t\"references\": [\n"
			+"\t\t{\"type\":\"COPY\", \"name\":\"TEHDR2\", \"fileTypeCd\":\"INCL\"},\n"
			+"\t\t{\"type\":\"COPY\", \"name\":\"TETRL3\", \"fileTypeCd\":\"INCL\"}\n"
			+"\t\t], \n"
			+"\t\"fileTypeCd\":\"MAP\"\n"
			+"\t}\n"
			+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Classifies one of the copy members referenced by CCRJ50M as an assembler include.
	 */
	public void testWorkItem39573_02a()
	{
		cfc.setDebug(debug);

		// With a ".cpy" suffix, logicalName TEHDR2 is still expected without the extension, and
		// all 23 records count as non-comment.
		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem39573" + FS + "SOURCE", "TEHDR2.cpy", null, null, null);

		String expectedJson =
			"{\n"
			+"\"classify\": {\n"
			+"\t\"name\":\"TEHDR2.cpy\",\n"
			+"\t\"languageCd\":\"ASM\",\n"
			+"\t\"attrs\": [\n"
			+"\t\t{\"type\":\"recordCount\", \"value\":\"23\"},\n"
			+"\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n"
			+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"23\"},\n"
			+"\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n"
			+"\t\t], \n"
			+"\t\"fileTypeCd\":\"INCL\",\n"
			+"\t\"logicalName\":\"TEHDR2\"\n"
			+"\t}\n"
			+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Extensionless twin of the previous test.
	 */
	public void testWorkItem39573_02b()
	{
		cfc.setDebug(debug);

		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem39573" + FS + "SOURCE", "TEHDR2", null, null, null);

		String expectedJson =
			"{\n"
			+"\"classify\": {\n"
			+"\t\"name\":\"TEHDR2\",\n"
			+"\t\"languageCd\":\"ASM\",\n"
			+"\t\"attrs\": [\n"
			+"\t\t{\"type\":\"recordCount\", \"value\":\"23\"},\n"
			+"\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n"
			+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"23\"},\n"
			+"\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n"
			+"\t\t], \n"
			+"\t\"fileTypeCd\":\"INCL\",\n"
			+"\t\"logicalName\":\"TEHDR2\"\n"
			+"\t}\n"
			+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Classifies the second copy member referenced by CCRJ50M. All 19 of its records are expected
	 * as non-comment.
	 */
	public void testWorkItem39573_03a()
	{
		cfc.setDebug(debug);

		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem39573" + FS + "SOURCE", "TETRL3.cpy", null, null, null);

		String expectedJson =
			"{\n"
			+"\"classify\": {\n"
			+"\t\"name\":\"TETRL3.cpy\",\n"
			+"\t\"languageCd\":\"ASM\",\n"
			+"\t\"attrs\": [\n"
			+"\t\t{\"type\":\"recordCount\", \"value\":\"19\"},\n"
			+"\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n"
			+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"19\"},\n"
			+"\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n"
			+"\t\t], \n"
			+"\t\"fileTypeCd\":\"INCL\",\n"
			+"\t\"logicalName\":\"TETRL3\"\n"
			+"\t}\n"
			+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}

	/**
	 * Extensionless twin of the previous test. This closes the set of paired checks showing that
	 * naming does not change the classification.
	 */
	public void testWorkItem39573_03b()
	{
		cfc.setDebug(debug);

		String actualJson = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem39573" + FS + "SOURCE", "TETRL3", null, null, null);

		String expectedJson =
			"{\n"
			+"\"classify\": {\n"
			+"\t\"name\":\"TETRL3\",\n"
			+"\t\"languageCd\":\"ASM\",\n"
			+"\t\"attrs\": [\n"
			+"\t\t{\"type\":\"recordCount\", \"value\":\"19\"},\n"
			+"\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n"
			+"\t\t{\"type\":\"nonCommentLines\", \"value\":\"19\"},\n"
			+"\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n"
			+"\t\t], \n"
			+"\t\"fileTypeCd\":\"INCL\",\n"
			+"\t\"logicalName\":\"TETRL3\"\n"
			+"\t}\n"
			+"}";
		checkExpectedVsActual(expectedJson, actualJson);
	}
}

/*
 * Checks the classifier's output for five mainframe source files against hand-written expected
 * text. Each test builds a path from pluginFolder and FS. It then takes one of two routes. One
 * calls getFilesMetadata with a folder and a file name and gets a JSON string back. The other
 * opens the file as a stream, passes it to scan with an empty property map, and turns the returned
 * IScannerData into indented text through getScannerDataAsString. Both routes end in
 * checkExpectedVsActual, and every test uses the shared cfc field, so it must be assigned before
 * any test runs.
 */
package com.ibm.teamz.classify.test;
import com.ibm.team.enterprise.metadata.scanner.IScannerData;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * A JUnit 3 TestCase, so each public void method whose name starts with test is run as its own
 * test case, with no annotations needed.
 */
public class TestClassificationScanPlugIn extends TestCase {
	/**
	 * Paths are joined with the platform separator, so the same test data folder resolves on both
	 * Windows and Unix style file systems.
	 */
	static final String FS = File.separator;
	/**
	 * Read once when the class loads. Only testWorkItem44622_05 uses it, to pick which pair of
	 * comment and non-comment counts to expect.
	 */
	static final String defaultCS = Charset.defaultCharset().displayName();
	/**
	 * The classifier under test, shared by every test method. Each method calls it without a null
	 * check, so a test run before it is assigned fails with a NullPointerException.
	 */
	private ClassifyFileContent cfc;

	/**
	 * Classifies a C source file by folder and name. The four counts add up to the record count:
	 * 20 comment lines, 71 non-comment lines and 9 blank lines give 100.
	 */
	public void testWorkItem44622_01() {
		// No separator is added between pluginFolder and the literal, so pluginFolder must already
		// end with one.
		String folderPath = pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE";
		String fileName = "HKQ0065.c";
		// The three trailing arguments are passed as null. This test relies on getFilesMetadata
		// accepting null for them and still returning the full JSON.
		String actual = cfc.getFilesMetadata(folderPath, fileName, null, null, null);
		
		// The extended classification data is saved in json format
		String expected = 
				"{\n" +
				"\"classify\": {\n" +
				"	\"name\":\"HKQ0065.c\",\n" +
				"	\"languageCd\":\"C\",\n" +
				"	\"attrs\": [\n" +
				"		{\"type\":\"recordCount\", \"value\":\"100\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"20\"},\n" +
				"		{\"type\":\"nonCommentLines\", \"value\":\"71\"},\n" +
				"		{\"type\":\"blankLines\", \"value\":\"9\"},\n" +
				"		{\"type\":\"execSQL\", \"value\":\"4\"}\n" +
				"		], \n" +
				"	\"references\": [\n" +
				"		{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"#include\", \"name\":\"XAG0002\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"#include\", \"name\":\"XAG0SQL\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"#include\", \"name\":\"XKQ2013\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"#include\", \"name\":\"XKQ6593\", \"fileTypeCd\":\"INCL\"}\n" +
				"		], \n" +
				"	\"fileTypeCd\":\"INCL\",\n" +
				"	\"logicalName\":\"HKQ0065\"\n" +
				"	}\n" +
				"}";
		
		// The expected text mixes two reference types in one list, one SQL INCLUDE and four
		// #include, each marked as an INCL file type.
		checkExpectedVsActual(expected, actual);
	}
	
	/**
	 * JSON classification of a PL/I file with CICS and procedure counters. The line counts again
	 * sum to the record count: 189 + 158 + 38 = 385.
	 */
	public void testWorkItem44622_02a() {
		String folderPath = pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE";
		String fileName = "MKF1083.pli";
		String actual = cfc.getFilesMetadata(folderPath, fileName, null, null, null);
		
		// The extended classification data is saved in json format
		String expected = 
				"{\n" +
				"\"classify\": {\n" +
				"	\"name\":\"MKF1083.pli\",\n" +
				"	\"languageCd\":\"PLI\",\n" +
				"	\"attrs\": [\n" +
				"		{\"type\":\"recordCount\", \"value\":\"385\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"189\"},\n" +
				"		{\"type\":\"nonCommentLines\", \"value\":\"158\"},\n" +
				"		{\"type\":\"blankLines\", \"value\":\"38\"},\n" +
				"		{\"type\":\"execCICS\", \"value\":\"2\"},\n" +
				"		{\"type\":\"procedure\", \"value\":\"6\"}\n" +
				"		], \n" +
				"	\"references\": [\n" +
				"		{\"type\":\"COPY\", \"name\":\"$CICSIMS\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"BUILTIN2\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"COMPTIME\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DB2SQLCA\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"XCP5001P\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKF1083M\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKF4031P\", \"fileTypeCd\":\"INCL\"}\n" +
				"		], \n" +
				"	\"fileTypeCd\":\"INCL\",\n" +
				"	\"logicalName\":\"MKF1083\"\n" +
				"	}\n" +
				"}";
		
		checkExpectedVsActual(expected, actual);
	}
	
	/**
	 * Scans the same PL/I file as testWorkItem44622_02a, but through the stream entry point. The
	 * seven COPY dependencies must therefore match the seven JSON references of that test, name
	 * for name and in the same order.
	 */
	public void testWorkItem44622_02b() {
		String testFilePath = pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE" + FS + "MKF1083.pli";
		// The stream comes from the path alone, so the scanner receives no file name. That is why
		// logicalName is expected as null below.
		InputStream is = getInputStream(testFilePath);
		
        // An empty property map is passed. Anything the scanner might read from it is absent here,
        // so the expected properties section stays empty.
        Map<String, String> properties = new HashMap<String, String>();
		IScannerData scannerData = cfc.scan(is, properties);
		// Fails early with a clear assertion if scan returns nothing, before
		// getScannerDataAsString would be handed a null.
		assertNotNull(scannerData);
		
		// Each dependency is four lines in a fixed order: fileType, logicalName, path and
		// referenceType. Path is null for all seven because only the stream, not a location, was
		// given.
		String expected = 
				"    logicalName: null\n" +
				"    language: PLI\n" +
				"    fileType: INCL\n" +
				"    properties:\n" + 
				"    dependencies: \n" +
				"      fileType: INCL\n" +
				"      logicalName: $CICSIMS\n" + 
				"      path: null\n" + 
				"      referenceType: COPY\n" + 
				"      fileType: INCL\n" + 
				"      logicalName: BUILTIN2\n" + 
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: COMPTIME\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: DB2SQLCA\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: XCP5001P\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: XKF1083M\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: XKF4031P\n" +
				"      path: null\n" +
				"      referenceType: COPY\n";
				
		// Turns the IScannerData into the indented text form above, so it can be compared as plain
		// text with checkExpectedVsActual.
		String actual = getScannerDataAsString(scannerData);
		checkExpectedVsActual(expected, actual);
	}	

	
	/**
	 * JSON classification of a second PL/I file. 267 + 246 + 53 = 566 lines. It carries the same
	 * execCICS and procedure counts as testWorkItem44622_02a but a different set of seven COPY
	 * members.
	 */
	public void testWorkItem44622_03() {
		String folderPath = pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE";
		String fileName = "MKF1085.pli";
		String actual = cfc.getFilesMetadata(folderPath, fileName, null, null, null);
		
		// The extended classification data is saved in json format
		String expected = 
				"{\n" +
				"\"classify\": {\n" +
				"	\"name\":\"MKF1085.pli\",\n" +
				"	\"languageCd\":\"PLI\",\n" +
				"	\"attrs\": [\n" +
				"		{\"type\":\"recordCount\", \"value\":\"566\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"267\"},\n" +
				"		{\"type\":\"nonCommentLines\", \"value\":\"246\"},\n" +
				"		{\"type\":\"blankLines\", \"value\":\"53\"},\n" +
				"		{\"type\":\"execCICS\", \"value\":\"2\"},\n" +
				"		{\"type\":\"procedure\", \"value\":\"6\"}\n" +
				"		], \n" +
				"	\"references\": [\n" +
				"		{\"type\":\"COPY\", \"name\":\"$CICSIMS\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"BUILTIN2\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"COMPTIME\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKF0007\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKF1085M\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKF6016P\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKF6018P\", \"fileTypeCd\":\"INCL\"}\n" +
				"		], \n" +
				"	\"fileTypeCd\":\"INCL\",\n" +
				"	\"logicalName\":\"MKF1085\"\n" +
				"	}\n" +
				"}";
		
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * JSON classification of MKF1091.pli. 218 + 236 + 39 = 493 lines. It has three CICS blocks,
	 * where the two earlier PL/I files have two.
	 */
	public void testWorkItem44622_04a() {
		String folderPath = pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE";
		String fileName = "MKF1091.pli";
		String actual = cfc.getFilesMetadata(folderPath, fileName, null, null, null);
		
		// The extended classification data is saved in json format
		String expected = 
				"{\n" +
				"\"classify\": {\n" +
				"	\"name\":\"MKF1091.pli\",\n" +
				"	\"languageCd\":\"PLI\",\n" +
				"	\"attrs\": [\n" +
				"		{\"type\":\"recordCount\", \"value\":\"493\"},\n" + 
				"		{\"type\":\"commentLines\", \"value\":\"218\"},\n" +
				"		{\"type\":\"nonCommentLines\", \"value\":\"236\"},\n" +
				"		{\"type\":\"blankLines\", \"value\":\"39\"},\n" +
				"		{\"type\":\"execCICS\", \"value\":\"3\"},\n" +
				"		{\"type\":\"procedure\", \"value\":\"6\"}\n" +
				"		], \n" +
				"	\"references\": [\n" +
				"		{\"type\":\"COPY\", \"name\":\"$CICSIMS\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"BUILTIN2\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"COMPTIME\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKF1091M\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKF4054P\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKF4061P\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKF4062P\", \"fileTypeCd\":\"INCL\"}\n" +
				"		], \n" +
				"	\"fileTypeCd\":\"INCL\",\n" +
				"	\"logicalName\":\"MKF1091\"\n" +
				"	}\n" +
				"}";
		
		checkExpectedVsActual(expected, actual);
	}
	
	/**
	 * Stream-based counterpart of testWorkItem44622_04a. Its seven dependencies repeat that test's
	 * references in the same order, each with path null, because no location reaches the scanner.
	 */
	public void testWorkItem44622_04b() {
		String testFilePath = pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE" + FS + "MKF1091.pli";
		InputStream is = getInputStream(testFilePath);
		
        Map<String, String> properties = new HashMap<String, String>();
		// The map is created fresh per test, so nothing one scan might put into it carries over to
		// another test.
		IScannerData scannerData = cfc.scan(is, properties);
		assertNotNull(scannerData);
		
		String expected = 
				"    logicalName: null\n" +
				"    language: PLI\n" +
				"    fileType: INCL\n" +
				"    properties:\n" + 
				"    dependencies: \n" +
				"      fileType: INCL\n" +
				"      logicalName: $CICSIMS\n" + 
				"      path: null\n" + 
				"      referenceType: COPY\n" + 
				"      fileType: INCL\n" + 
				"      logicalName: BUILTIN2\n" + 
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: COMPTIME\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: XKF1091M\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: XKF4054P\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: XKF4061P\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: XKF4062P\n" +
				"      path: null\n" +
				"      referenceType: COPY\n";
				
		String actual = getScannerDataAsString(scannerData);
		checkExpectedVsActual(expected, actual);
	}
	
	/**
	 * Largest case: a PL/I file with both CICS and SQL counters and 49 COPY references. The
	 * expected text is built in pieces because two of its counts depend on the JVM default
	 * charset.
	 */
	public void testWorkItem44622_05() {
		String folderPath = pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE";

		String fileName = "MKI0201.pli";
		String actual = cfc.getFilesMetadata(folderPath, fileName, null, null, null);

		// Ends after the recordCount entry with a trailing comma, so each later append must start
		// with a newline to keep the layout of the single-literal tests.
		String expected = "{\n" +
				"\"classify\": {\n" +
				"	\"name\":\"MKI0201.pli\",\n" +
				"	\"languageCd\":\"PLI\",\n" +
				"	\"attrs\": [\n" +
				"		{\"type\":\"recordCount\", \"value\":\"2550\"},";
		// commentLines and nonCommentLines will be different depending on the default
		// encoding
		if (defaultCS.equalsIgnoreCase("UTF-8")) {
			// With a UTF-8 default, 585 + 1798 + 167 blank = 2550, matching the record count.
			expected += "\n" +
					"		{\"type\":\"commentLines\", \"value\":\"585\"},\n" +
					"		{\"type\":\"nonCommentLines\", \"value\":\"1798\"},";
		} else {
			// For any other default charset, 37 lines move from non-comment to comment: 622 + 1761
			// + 167 = 2550. The total and the blank count stay the same, only the split between
			// the two changes.
			expected += "\n" +
					"		{\"type\":\"commentLines\", \"value\":\"622\"},\n" +
					"		{\"type\":\"nonCommentLines\", \"value\":\"1761\"},";
		}

		// Blank lines are expected to be 167 under either charset, so this entry sits outside the
		// branch.
		expected += "\n" +
				"		{\"type\":\"blankLines\", \"value\":\"167\"},";
		expected += "\n" +
				"		{\"type\":\"execCICS\", \"value\":\"5\"},";
		expected += "\n" +
				"		{\"type\":\"execSQL\", \"value\":\"26\"},";
		// The last attribute has no trailing comma, and the closing bracket follows, so appending
		// another counter after procedure means moving that comma as well.
		expected += "\n" +
				"		{\"type\":\"procedure\", \"value\":\"44\"}" + "\n" +
				"		], " + "\n" +
				"	\"references\": [" + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"$CICSIMS\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"$KAVIC01\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"$KAVIC02\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"$KAVIS01\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"$KAVIS02\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"$KAVIS03\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"$KAVIS04\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"BUILTIN2\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"COMPTIME\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"DB2SQLCA\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"ILV0570P\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"KI201D\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"SDC003DC\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"SDC100DC\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"SDP110DC\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"SKI001KI\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"SKI001SP\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"SKI001ZB\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"SKI10000\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"SKI201TB\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"SZB001\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0020\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0028\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0041\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0042\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0054\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0070\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0072\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0075\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0115\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0116\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0117\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0118\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"TKI0119\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XAG0222K\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XDC0001M\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI0997\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI0998\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI1001\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI1003\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI1004\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI1016P\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI1030P\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI1300P\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI7002\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI7004\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI7005\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XKI8091\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XSE0001P\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XZB0011\", \"fileTypeCd\":\"INCL\"}," + "\n" +
				"		{\"type\":\"COPY\", \"name\":\"XZB0016P\", \"fileTypeCd\":\"INCL\"}" + "\n" +
				"		], " + "\n" +
				"	\"fileTypeCd\":\"INCL\"," + "\n" +
				"	\"logicalName\":\"MKI0201\"" + "\n" +
				"	}" + "\n" +
				"}";

		// Beyond the counts, this comparison also pins the order of all 49 references. In the
		// expected text, names starting with $ come first, then the rest in ascending order.
		checkExpectedVsActual(expected, actual);
	}
}

/*
 * Runs ClassifyFileContent.getFilesMetadata on COBOL and PL/I sources and checks the JSON-like
 * text it returns against expected strings built by hand. It covers two ways in: streams opened on
 * files under the test data folder, and calls that pass a container name, a file name and
 * in-memory content. Each test first hands the shared debug level to cfc through setDebug, then
 * asks for metadata, then passes expected and actual text to checkExpectedVsActual. The cfc,
 * containerName, fileName and debug fields are only read here, so they must hold usable values
 * before any test method runs.
 */
package com.ibm.teamz.classify.test;

import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.io.InputStream;

import junit.framework.TestCase;

/**
 * The "nls" token stops warnings about strings that are not externalized, since the expected
 * output is made almost entirely of literals.
 */
@SuppressWarnings("nls")
public class TestClassificationScanPlugIn extends TestCase {
	
	/**
	 * Paths to test data are joined with the platform separator, so the same path expressions
	 * resolve on systems that use either slash.
	 */
	static final String FS = File.separator;
	/**
	 * Object under test, shared by every test method; each test resets its debug level before
	 * calling getFilesMetadata.
	 */
	private ClassifyFileContent cfc;
	/**
	 * Passed unchanged as the first argument of the three-argument getFilesMetadata.
	 */
	private String containerName;
	/**
	 * Passed as the file name in testNameAndContent and testNameAndNoContent; both expect it back
	 * in the name entry as fileName.cbl.
	 */
	private String fileName;
	/**
	 * Level handed to cfc.setDebug at the start of every test.
	 */
	private int debug;
	
	/**
	 * Run external stream tests.
	 */
	public void testExternalStream_05() {
		
		cfc.setDebug(debug);
		InputStream is;
		is = is =  getInputStream(pluginFolder+"testData"+FS+"RTCz"+FS+"2009-Aug-07_cobolFileUnknown"+FS+"EPSCSMRD");
		// No file name goes along with a stream, and the expected output below has an empty name
		// entry to match.
		String actual = cfc.getFilesMetadata(is);
		// Built apart from the rest and spliced in after attrs: 17 CALL entries in ascending name
		// order, with no comma after the last. The block ends with "], " so that the fileTypeCd
		// line follows it directly.
		String controlTransfers =
			 "\"controlTransfers\": ["+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEE3SRP\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEECMI\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEEHDLR\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEEHDLU\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEEMGET\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEEMRCE\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEENCOD\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEESGL\"},"+"\n"+	
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRC\"},"+"\n"+	
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRI\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRJ\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRK\"}," +"\n"+	
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRL\"}," +"\n"+	
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRO\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRX\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"XCHRFLTR\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"XWSPFLTR\"}"+"\n"+
			 "		], "; 
		
		// The counts must add up: recordCount 4052 equals commentLines 166 plus nonCommentLines
		// 3886 plus blankLines 0. Expected output has no references array, and there are thirteen
		// of each division against a single division of each kind in the smaller tests.
		String expected ="{\n"+
			 "\"classify\": {"+"\n"+
			 "	\"name\":\"\","+"\n"+
			 "	\"languageCd\":\"COB\","+"\n"+
			 "	\"attrs\": ["+"\n"+
			 "		{\"type\":\"recordCount\", \"value\":\"4052\"},"+"\n"+
			 "		{\"type\":\"commentLines\", \"value\":\"166\"},"+"\n"+
			 "		{\"type\":\"nonCommentLines\", \"value\":\"3886\"},"+"\n"+
			 "		{\"type\":\"blankLines\", \"value\":\"0\"},"+"\n"+
			 "		{\"type\":\"execCICS\", \"value\":\"12\"},"+"\n"+
			 "		{\"type\":\"identificationDivision\", \"value\":\"13\"},"+"\n"+
			 "		{\"type\":\"dataDivision\", \"value\":\"13\"},"+"\n"+
			 "		{\"type\":\"procedureDivision\", \"value\":\"13\"},"+"\n"+
			 "		{\"type\":\"splittingNodes\", \"value\":\"247\"}"+"\n"+
			 "		], "+"\n"+
			 "	"+
			 controlTransfers+
			 "\n"+
			 "	\"fileTypeCd\":\"MAIN\""+"\n"+
			"	}"+"\n"+
			"}";

		// The whole text is compared, so any change in entry order, spacing or line breaks in the
		// output fails this test.
		checkExpectedVsActual(expected, actual);
	}	
	
	/**
	 * Run external stream tests.
	 */
	public void testExternalStream_06() {
		
		cfc.setDebug(debug);
		InputStream is;
		is = is =  getInputStream(pluginFolder+"testData"+FS+"RTCz"+FS+"2009-Aug-07_cobolFileUnknown"+FS+"EPSCSMRD.cbl-2");
		String actual = cfc.getFilesMetadata(is);
		String controlTransfers =
			 "\"controlTransfers\": ["+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEE3SRP\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEECMI\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEEHDLR\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEEHDLU\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEEMGET\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEEMRCE\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEENCOD\"},"+"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"CEESGL\"},"+"\n"+	
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRC\"},"+"\n"+	
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRI\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRJ\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRK\"}," +"\n"+	
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRL\"}," +"\n"+	
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRO\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"EPSCSMRX\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"XCHRFLTR\"}," +"\n"+
			 "		{\"type\":\"CALL\", \"target\":\"XWSPFLTR\"}"+"\n"+
			 "		], "; 
		
		String expected ="{\n"+
			 "\"classify\": {"+"\n"+
			 "	\"name\":\"\","+"\n"+
			 "	\"languageCd\":\"COB\","+"\n"+
			 "	\"attrs\": ["+"\n"+
			 "		{\"type\":\"recordCount\", \"value\":\"4052\"},"+"\n"+
			 "		{\"type\":\"commentLines\", \"value\":\"166\"},"+"\n"+
			 "		{\"type\":\"nonCommentLines\", \"value\":\"3886\"},"+"\n"+
			 "		{\"type\":\"blankLines\", \"value\":\"0\"},"+"\n"+
			 "		{\"type\":\"execCICS\", \"value\":\"12\"},"+"\n"+
			 "		{\"type\":\"identificationDivision\", \"value\":\"13\"},"+"\n"+
			 "		{\"type\":\"dataDivision\", \"value\":\"13\"},"+"\n"+
			 "		{\"type\":\"procedureDivision\", \"value\":\"13\"},"+"\n"+
			 "		{\"type\":\"splittingNodes\", \"value\":\"247\"}"+"\n"+
			 "		], "+"\n"+
			 "	"+
			 controlTransfers+
			 "\n"+
			 "	\"fileTypeCd\":\"MAIN\""+"\n"+
			"	}"+"\n"+
			"}";

		checkExpectedVsActual(expected, actual);
	}		
	
	/**
	 * Run external stream tests.
	 */
	public void testExternalStream_07() {
		
		cfc.setDebug(debug);
		// Stream input again, so name stays empty, yet here the output carries a references array
		// and no controlTransfers.
		InputStream is = getInputStream(pluginFolder+"testData"+FS+"RTCz"+FS+"SOURCE"+FS+"COBOL.test");
		String actual = cfc.getFilesMetadata(is);
		
		// recordCount 15 equals 1 comment line plus 14 non-comment lines. References are expected
		// in kind order, COPY then ++INCLUDE then -INC then SQL INCLUDE, and only the COPY ... IN
		// form carries a ddName.
		String expected ="{\n"+
			 "\"classify\": {"+"\n"+
			 "	\"name\":\"\","+"\n"+
			 "	\"languageCd\":\"COB\","+"\n"+
			 "	\"attrs\": ["+"\n"+
			 "		{\"type\":\"recordCount\", \"value\":\"15\"},"+"\n"+
			 "		{\"type\":\"commentLines\", \"value\":\"1\"},"+"\n"+
			 "		{\"type\":\"nonCommentLines\", \"value\":\"14\"},"+"\n"+
			 "		{\"type\":\"blankLines\", \"value\":\"0\"},"+"\n"+
			 "		{\"type\":\"execSQL\", \"value\":\"1\"},"+"\n"+
			 "		{\"type\":\"identificationDivision\", \"value\":\"1\"},"+"\n"+
			 "		{\"type\":\"dataDivision\", \"value\":\"1\"},"+"\n"+
			 "		{\"type\":\"procedureDivision\", \"value\":\"1\"},"+"\n"+
			 "		{\"type\":\"splittingNodes\", \"value\":\"1\"}"+"\n"+
			 "		], "+"\n"+
			 "	\"references\": ["+"\n"+
			 "		{\"type\":\"COPY\", \"name\":\"FILE0001\", \"fileTypeCd\":\"INCL\"},"+"\n"+
			 "		{\"type\":\"COPY\", \"name\":\"FILE_A\", \"ddName\":\"SYSDD01\", \"fileTypeCd\":\"INCL\"},"+"\n"+
			 "		{\"type\":\"++INCLUDE\", \"name\":\"FILE0002\", \"fileTypeCd\":\"INCL\"},"+"\n"+
			 "		{\"type\":\"-INC\", \"name\":\"FILE0004\", \"fileTypeCd\":\"INCL\"},"+"\n"+
			 "		{\"type\":\"-INC\", \"name\":\"FILE0005\", \"fileTypeCd\":\"INCL\"},"+"\n"+
			 "		{\"type\":\"-INC\", \"name\":\"FILE0006\", \"fileTypeCd\":\"INCL\"},"+"\n"+			 
			 "		{\"type\":\"SQL INCLUDE\", \"name\":\"FILE0003\", \"fileTypeCd\":\"INCL\"}"+"\n"+
			 "		], "+"\n"+
			 "	\"fileTypeCd\":\"MAIN\""+"\n"+
			"	}"+"\n"+
			"}";

		checkExpectedVsActual(expected, actual);
	}			
	
	/**
	 * Use both fileName AND fileContents, COB file.
	 */
	public void testNameAndContent() {
		
		// Nine records. Each begins with a six-digit sequence field before the statement text.
		StringBuffer fileContent = new StringBuffer();
		fileContent.append("000100 ID DIVISION."+"\n");
		fileContent.append("000200 DATA DIVISION."+"\n");
		fileContent.append("000300     COPY FILE0001."+"\n");
		fileContent.append("000400 ++INCLUDE FILE0002"+"\n");
		fileContent.append("000500 PROCEDURE DIVISION."+"\n");
		fileContent.append("000600     EXEC SQL INCLUDE FILE0003 END-EXEC"+"\n");
		fileContent.append("000700 -INC FILE0004"+"\n");
		// The IN clause is what produces the ddName SYSDD01 entry on this reference in the
		// expected output.
		fileContent.append("000800     COPY FILE_A IN SYSDD01"+"\n");
		fileContent.append("000900     GOBACK."+"\n");

		cfc.setDebug(debug);

		String actual = cfc.getFilesMetadata(containerName, fileName, fileContent.toString());
		// recordCount 9 equals 0 comment lines plus 9 non-comment lines. COPY FILE_A comes from
		// the eighth record but is expected right after COPY FILE0001, so references are grouped
		// by kind rather than kept in source order.
		String expected = "{\n" +
			"\"classify\": {"+"\n" +
			"	\"name\":\"fileName.cbl\","+"\n" +
			"	\"languageCd\":\"COB\","+"\n" +
			"	\"attrs\": ["+"\n" +
			"		{\"type\":\"recordCount\", \"value\":\"9\"},"+"\n" +
			"		{\"type\":\"commentLines\", \"value\":\"0\"},"+"\n" +
			"		{\"type\":\"nonCommentLines\", \"value\":\"9\"},"+"\n" +
			"		{\"type\":\"blankLines\", \"value\":\"0\"},"+"\n" +
			"		{\"type\":\"execSQL\", \"value\":\"1\"},"+"\n" +
			"		{\"type\":\"identificationDivision\", \"value\":\"1\"},"+"\n" +
			"		{\"type\":\"dataDivision\", \"value\":\"1\"},"+"\n" +
			"		{\"type\":\"procedureDivision\", \"value\":\"1\"},"+"\n" +
			"		{\"type\":\"splittingNodes\", \"value\":\"1\"}"+"\n" +
			"		], "+"\n" + 
			"	\"references\": ["+"\n" +
			"		{\"type\":\"COPY\", \"name\":\"FILE0001\", \"fileTypeCd\":\"INCL\"},"+"\n" +
			"		{\"type\":\"COPY\", \"name\":\"FILE_A\", \"ddName\":\"SYSDD01\", \"fileTypeCd\":\"INCL\"},"+"\n" +
			"		{\"type\":\"++INCLUDE\", \"name\":\"FILE0002\", \"fileTypeCd\":\"INCL\"},"+"\n" +
			"		{\"type\":\"-INC\", \"name\":\"FILE0004\", \"fileTypeCd\":\"INCL\"},"+"\n" +	
			"		{\"type\":\"SQL INCLUDE\", \"name\":\"FILE0003\", \"fileTypeCd\":\"INCL\"}"+"\n" +
			"		], "+"\n" +
			"	\"fileTypeCd\":\"MAIN\""+"\n" +
			"	}"+"\n" +
			"}";

		checkExpectedVsActual(expected,actual);

		// verify the incremental pattern matches from the output string
		assertTrue(actual.startsWith("{\n" +"\"classify\": {"));
		assertTrue(actual.indexOf("\"name\":\"fileName.cbl\",") > -1);
		assertTrue(actual.indexOf("\"languageCd\":\"COB\",")  > -1);
		assertTrue(actual.indexOf("\"attrs\": [")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"recordCount\", \"value\":\"9\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"commentLines\", \"value\":\"0\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"nonCommentLines\", \"value\":\"9\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"blankLines\", \"value\":\"0\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"procedureDivision\", \"value\":\"1\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"dataDivision\", \"value\":\"1\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"splittingNodes\", \"value\":\"1\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"identificationDivision\", \"value\":\"1\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"execSQL\", \"value\":\"1\"}")  > -1);
		assertTrue(actual.indexOf("\n"+"	\"references\": [")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"++INCLUDE\", \"name\":\"FILE0002\", \"fileTypeCd\":\"INCL\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"-INC\", \"name\":\"FILE0004\", \"fileTypeCd\":\"INCL\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"COPY\", \"name\":\"FILE0001\", \"fileTypeCd\":\"INCL\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"COPY\", \"name\":\"FILE_A\", \"ddName\":\"SYSDD01\", \"fileTypeCd\":\"INCL\"}")  > -1);
		assertTrue(actual.indexOf("{\"type\":\"SQL INCLUDE\", \"name\":\"FILE0003\", \"fileTypeCd\":\"INCL\"}")  > -1);
		assertTrue(actual.indexOf("\"fileTypeCd\":\"MAIN\"")  > -1);
	}
	
	/**
	 * Use both fileName AND fileContents, set no file contents.
	 */
	public void testNameAndNoContent() {
			
		// An empty buffer gives an empty string, which is the edge case for the three-argument
		// call.
		StringBuffer fileContent = new StringBuffer();

		cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(containerName, fileName, fileContent.toString());
		// With no records, languageCd is EMP? and fileTypeCd is UNKN. attrs keeps only the four
		// line counts, all zero, and there are no division, splittingNodes or references entries.
		String expected = "{\n" +
			"\"classify\": {"+"\n" +
			"	\"name\":\"fileName.cbl\","+"\n" +
			"	\"languageCd\":\"EMP?\","+"\n" +
			"	\"attrs\": ["+"\n" +
			"		{\"type\":\"recordCount\", \"value\":\"0\"},"+"\n" +
			"		{\"type\":\"commentLines\", \"value\":\"0\"},"+"\n" +
			"		{\"type\":\"nonCommentLines\", \"value\":\"0\"},"+"\n" +
			"		{\"type\":\"blankLines\", \"value\":\"0\"}"+"\n" +
			"		], "+"\n" +
			"	\"fileTypeCd\":\"UNKN\""+"\n" +
			"	}"+"\n" +
			"}";
		
		checkExpectedVsActual(expected, actual);
	}
	
	/**
	 * PL/I file
	 */
	public void testPliExtension() {
			
		// Five records of one PL/I DCL structure, with no procedure statements.
		StringBuffer fileContent = new StringBuffer();
		fileContent.append("    DCL 1 RDBKREC,"+"\n"); 
		fileContent.append("          3 ORDER_NUMBER        CHAR(12),"+"\n"); 
		fileContent.append("          3 DESCRIPTION         CHAR(100),"+"\n"); 
		fileContent.append("          3 PUBLISHED_DATE      CHAR(10),"+"\n"); 
		fileContent.append("          3 BOOK_TYPE           CHAR(10);"+"\n"); 

		cfc.setDebug(debug);
		// The file name is passed as a literal here rather than the field, so the extension
		// reaches the classifier directly.
		String actual = cfc.getFilesMetadata(containerName, "fileName.plincl", fileContent.toString());
		// The expected output gives fileTypeCd INCL plus a logicalName of FILENAME, the base name
		// in upper case without its extension. The comma after INCL is needed only because
		// logicalName follows it.
		String expected = "{\n" +
			"\"classify\": {"+"\n" +
			"	\"name\":\"fileName.plincl\","+"\n" +			
			"	\"languageCd\":\"PLI\","+"\n" +
			"	\"attrs\": ["+"\n" +
			"		{\"type\":\"recordCount\", \"value\":\"5\"},"+"\n" +
			"		{\"type\":\"commentLines\", \"value\":\"0\"},"+"\n" +
			"		{\"type\":\"nonCommentLines\", \"value\":\"5\"},"+"\n" +
			"		{\"type\":\"blankLines\", \"value\":\"0\"}"+"\n" +
			"		], "+"\n" +
			"	\"fileTypeCd\":\"INCL\","+"\n" +
			"	\"logicalName\":\"FILENAME\""+"\n" +
			"	}"+"\n" +
			"}";

		checkExpectedVsActual(expected, actual);
	}
}

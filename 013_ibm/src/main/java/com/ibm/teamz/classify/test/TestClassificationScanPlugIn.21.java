/*
 * Tests the classification plug-in by passing file content or a source location to the classifier
 * and comparing the JSON metadata it returns against literal expected strings. Each test first
 * copies the debug level onto the shared classifier. A third test only checks that scanning a
 * sample stream returns scanner data.
 */
package com.ibm.teamz.classify.test;

import com.ibm.team.enterprise.metadata.scanner.IScannerData;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import junit.framework.TestCase;

public class TestClassificationScanPlugIn extends TestCase
{
	/**
	 * Builds test-data paths with the platform's own separator, so the same paths resolve on any
	 * operating system.
	 */
	static final String FS=File.separator;
		
	private ClassifyFileContent cfc;
	private int debug;
	
	private String containerName;
	private String fileName;
	
	/*
	 * Test classification of an XML file
	 */
	public void testXMLFile() 
	{
		StringBuffer fileContent = new StringBuffer();
		fileContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		fileContent.append("<projectDescription>\n");
		fileContent.append("<name>WsaaMain</name>\n");
		fileContent.append("</projectDescription>\n");
		
		cfc.setDebug(debug);
		// The content is passed in as a string, so the classifier works on this text rather than
		// on a file.
		String actual = cfc.getFilesMetadata(containerName,fileName,fileContent.toString());
		// The XML is reported with language XML but file type UNKN. The recordCount of 4 matches
		// the four appended lines, while the comment, non-comment and blank counts are all zero.
		String expected = "{\n\"classify\": {\n"+
						  "\t\"name\":\"fileName.cbl\",\n"+
						  "\t\"languageCd\":\"XML\",\n"+
						  "\t\"attrs\": [\n"+
						  "\t\t{\"type\":\"recordCount\", \"value\":\"4\"},\n"+
						  "\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n"+
						  "\t\t{\"type\":\"nonCommentLines\", \"value\":\"0\"},\n"+
						  "\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n"+
						  "\t\t], \n"+
						  "\t\"fileTypeCd\":\"UNKN\"\n"+
						  "\t}\n}";
		checkExpectedVsActual(expected,actual);
	}
	
	/*
	 * Test that TDESCRIB is classified as an include file (INCL)
	 */
	public void testProcInDataName() {
		cfc.setDebug(debug);
		// The sourceDirPath is the directory of the containerName. There is a separate parameter containerName,
		// but for tests it's the same.
		String sourceDir = pluginFolder+"testData"+FS+"workItem18028"+FS+"SOURCE";
		// Passing null content together with a directory and a member name has the classifier work
		// from that location instead of an in-memory string.
		String actual = cfc.getFilesMetadata(sourceDir,"TDESCRIB",null); 
		// The line counts add up to the record count: 0 comment + 5 non-comment + 1 blank = 6. The
		// member's only control transfer is a CALL to its own name.
		String expected ="{\n"+
						 "\"classify\": {\n"+
						 "\t\"name\":\"TDESCRIB\",\n"+
						 "\t\"languageCd\":\"COB\",\n"+
						 "\t\"attrs\": [\n"+
						 "\t\t{\"type\":\"recordCount\", \"value\":\"6\"},\n"+
						 "\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n"+
						 "\t\t{\"type\":\"nonCommentLines\", \"value\":\"5\"},\n"+
						 "\t\t{\"type\":\"blankLines\", \"value\":\"1\"}\n"+
						 "\t\t], \n"+
						 "\t\"controlTransfers\": [\n"+
						 "\t\t{\"type\":\"CALL\", \"target\":\"TDESCRIB\"}\n"+
						 "\t\t], \n"+
						 "\t\"fileTypeCd\":\"INCL\",\n"+
						 "\t\"logicalName\":\"TDESCRIB\"\n"+
						 "\t}\n"+
						 "}";
		checkExpectedVsActual(expected,actual);
	}
	
	public void testScannerData() {
		cfc.setDebug(debug);
		InputStream is = null;
		try {
			is = new FileInputStream(pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source"+FS+"DMHJCL02");
		}
		catch (Exception e) {
			// fail throws, so scan is never reached with a null stream.
			fail(e.toString());
		}
		IScannerData scannerData = cfc.scan(is, null);
		
		// Only checks that scanning the sample file produces scanner data.
		assertNotNull(scannerData);

	}
	
	/**
	 * Prints a banner only and makes no assertions.
	 */
	public void testComplete()
	{
		System.out.println("----------------------------------------------------------------");
		System.out.println("ClassificationScan tests have completed.");
		System.out.println("----------------------------------------------------------------");
	}
}

/*
 * Runs the ClassifyFileContent scanner over sample source files under a testData folder and checks
 * the detected language, file type, dependency counts and full rendered output. Each test gets a
 * fresh scanner from setUp and builds a folder path from pluginFolder. It then either calls
 * getFilesMetadata and compares the returned JSON-like text, or goes through the private helpers,
 * which open the file as a stream, fill a property map (code page, language hint, two
 * include-expansion switches) and call scan. The helpers turn any exception into a test failure,
 * so assertions after them can use the returned data directly. Output comparisons are exact string
 * matches.
 */
package com.ibm.teamz.classify.test;

import com.ibm.team.enterprise.metadata.scanner.IDependencyData;
import com.ibm.team.enterprise.metadata.scanner.IDependencyProperty;
import com.ibm.team.enterprise.metadata.scanner.IScannerData;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * JUnit 3 style: test methods are found by their test prefix, and setUp runs before each one.
 */
public class RTCClassifierTests extends TestCase {
	
	  /**
	   * Scanner under test, replaced by setUp before every test method, so a setDebug call in one
	   * test cannot carry into the next; within a test the same instance serves every scan.
	   */
	  private ClassifyFileContent cfc;
	  /**
	   * Value passed to setDebug by the tests that call it; tests that never call setDebug leave
	   * the scanner at whatever its constructor set.
	   */
	  private int debug;
	  /**
	   * Platform path separator, used to join every folder name so the data paths resolve on
	   * either separator convention.
	   */
	  static final String FS = File.separator;
	  /**
	   * Display name of the JVM default charset, read once at class load; the encoding tests
	   * compare it with UTF-8, ignoring case, to choose between expecting 15 and 13 dependencies
	   * when no usable code page is given.
	   */
	  static final String		defaultCS					= Charset.defaultCharset().displayName();
	  /**
	   * Subfolder appended to the plugins directory, used only when that system property is set.
	   */
	  static final String PROJECT_NAME = "com.ibm.teamz.classify.dmh.test";
	  /**
	   * Null when the JVM is started without this system property.
	   */
	  static final String pluginDir = System.getProperty("build.tests.plugins.directory");
	  /**
	   * Root for all test data, always ending in a separator so callers append testData directly;
	   * with the property unset it is the working directory (giving ./testData/...), and with it
	   * set to D it becomes D, separator, project name, separator.
	   */
	  static final String pluginFolder = (pluginDir == null) ? "."+FS : pluginDir + FS + PROJECT_NAME + FS; 
	
	  protected void setUp() throws Exception {
		// A new scanner per test keeps the results of one test independent of scans made by
		// another.
		cfc = new ClassifyFileContent();
	    debug = 1;
	  }

	  protected void tearDown() throws Exception {
	  }

	  /**
	   * Puts expected first so a failure report shows the two strings in their proper roles; the
	   * match is exact, so every tab, newline and trailing space in an expected block counts.
	   */
	  private void checkExpectedVsActual(String iExpected, String iActual) {
	    assertEquals(iExpected, iActual);    
	  }
	  
	  /* These tests protect the support for the language hint. */
	  
	  public void testSupportForLanguageHint () {
		  // Every call below rescans the same copybook and changes only the hint; null and the
		  // empty string never reach the property map because the helper drops them, while a
		  // single blank is passed through, so the first three calls cover both paths.
		  cfc.setDebug(debug);
		  
		  String filename = "B4CBMA52.cpy";
		  String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
		  
		  // 1. Without hint, or with an empty / blank value, the source is read as COBOL and 2 dependencies are found.   
		  scanFileWithLanguageHint(filename,folderName,null,"COB","INCL",2);
		  scanFileWithLanguageHint(filename,folderName,"","COB","INCL",2);
		  scanFileWithLanguageHint(filename,folderName," ","COB","INCL",2);
		  
		  // 2. Hints that are not supported languages are ignored and the source is still read as COBOL, two dependencies.
		  scanFileWithLanguageHint(filename,folderName,"COBALT","COB","INCL",2);
		  scanFileWithLanguageHint(filename,folderName,"UNKN","COB","INCL",2);
		  scanFileWithLanguageHint(filename,folderName,"BIN","COB","INCL",2);
		  scanFileWithLanguageHint(filename,folderName,"EMP?","COB","INCL",2);
		  
		  // 3. Hints for another language make the scanner set both language and file type to UNKN, with no dependencies.
		  scanFileWithLanguageHint(filename,folderName,"ASM","UNKN","UNKN",0);
		  scanFileWithLanguageHint(filename,folderName,"C","UNKN","UNKN",0);
		  scanFileWithLanguageHint(filename,folderName,"CPP","UNKN","UNKN",0);
		  scanFileWithLanguageHint(filename,folderName,"EASY","UNKN","UNKN",0);
		  scanFileWithLanguageHint(filename,folderName,"ISPF","UNKN","UNKN",0);
		  scanFileWithLanguageHint(filename,folderName,"JCL","UNKN","UNKN",0);
		  scanFileWithLanguageHint(filename,folderName,"PLI","UNKN","UNKN",0);
		  scanFileWithLanguageHint(filename,folderName,"PLX","UNKN","UNKN",0);
		  scanFileWithLanguageHint(filename,folderName,"XML","UNKN","UNKN",0);
	  }
	
	  public void testExceptionInASMClassifierWhenProcessingPLXSource () {
		  // The same file is scanned three times: an explicit PLX hint must reproduce the no-hint
		  // result exactly (PLX, MAIN, 55), while a PLI hint changes type and count to INCL and
		  // 29.
		  cfc.setDebug(debug);
		  
		  String filename = "DFSYSCP0.plx";
		  String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
		
		  // A. No hint: the source is described as PLX 'main'
		  scanFileWithLanguageHint(filename,folderName,null,"PLX","MAIN",55);
		  // B. Hint "PLI": the source is described as PL/I 'include'
		  scanFileWithLanguageHint(filename,folderName,"PLI","PLI","INCL",29);
		  // C. Hint "PLX": the source is described as PLX 'main'
		  scanFileWithLanguageHint(filename,folderName,"PLX","PLX","MAIN",55);
	  }
	  
	public void testROCR17679_14MoreFiles () {
		// No setDebug call here, so the scanner keeps its constructor settings; each file is
		// scanned with no code page, hint or include switches, and only language and dependency
		// count are checked.
		String filename = "HKQ0065.c"; 
		String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS + "ROCR17679" + FS + "14more";
		// Five arguments select the overload that forwards a null language hint.
		IDependencyData actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("C",actual.getLanguage());
  	  	assertEquals (5,actual.getDependencies().size());
  
  	  	filename = "MKQ0417.c"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("C",actual.getLanguage());
  	  	assertEquals (8,actual.getDependencies().size());
  	  	
  	  	filename = "MKQ0418.c"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("C",actual.getLanguage());
  	  	assertEquals (8,actual.getDependencies().size());
  	  	
  	  	filename = "MKQ0450.c"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("C",actual.getLanguage());
  	  	assertEquals (8,actual.getDependencies().size());
  	  	
  	  	filename = "MKQ0451.c"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("C",actual.getLanguage());
  	  	assertEquals (8,actual.getDependencies().size());
  	  	
  	  	filename = "MKQ0455.c"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("C",actual.getLanguage());
  	  	assertEquals (8,actual.getDependencies().size());

  	  	filename = "PKO1679.c"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("C",actual.getLanguage());
  	  	assertEquals (7,actual.getDependencies().size());

  	  	// The files from here on are PL/I and share the folder with the C files above, so the
  	  	// expected language switches to PLI while the scan settings stay the same.
  	  	filename = "MKF1083.pli"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("PLI",actual.getLanguage());
  	  	assertEquals (7,actual.getDependencies().size());
  	  	
  	  	filename = "MKF1085.pli"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("PLI",actual.getLanguage());
  	  	assertEquals (7,actual.getDependencies().size());
  	  	
  	  	filename = "MKF1091.pli"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("PLI",actual.getLanguage());
  	  	assertEquals (7,actual.getDependencies().size());
  	  	
  	  	filename = "MKI0201.pli"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("PLI",actual.getLanguage());
  	  	// Counts differ widely between files (51 here, 7 just above), so each number is tied to
  	  	// its own data file and must be updated if that file changes.
  	  	assertEquals (51,actual.getDependencies().size());
  	  	
  	  	filename = "MKI0235.pli"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("PLI",actual.getLanguage());
  	  	assertEquals (60,actual.getDependencies().size());

  	  	filename = "MKL4887.pli"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("PLI",actual.getLanguage());
  	  	assertEquals (10,actual.getDependencies().size());
  	  	
  	  	filename = "MKO6213.pli"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("PLI",actual.getLanguage());
  	  	assertEquals (16,actual.getDependencies().size());
	}
	/**
	 * Both C files come from the sibling 11more folder and must be reported as C, with 2 and 22
	 * dependencies.
	 */
	public void testROCR17679CClassifiedAsEasy () {
		String filename = "MAG1016.c"; 
		String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS + "ROCR17679" + FS + "11more";
		IDependencyData actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
		assertEquals ("C",actual.getLanguage());
		assertEquals (2,actual.getDependencies().size());  
  	  	
  	  	filename = "PUDBM10.c"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
  	  	assertEquals ("C",actual.getLanguage());
  	  	assertEquals (22,actual.getDependencies().size());  
	}
	public void testROCR17679MiscMissclassifiedSourceFiles () {
		// The helper hands scan only the stream and property map, never the name, so the double
		// extension plays no part; PLI must come from the content alone.
		String filename = "HAG8320P.pli.txt"; 
		String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS + "ROCR17679" + FS + "11more";
		IDependencyData actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
		assertEquals ("PLI",actual.getLanguage());
		assertEquals (1,actual.getDependencies().size());  
  	  	
  	  	filename = "MKI1421.pli"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
		assertEquals ("PLI",actual.getLanguage());
		assertEquals (7,actual.getDependencies().size());  

		filename = "PKI9600.pli"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
		assertEquals ("PLI",actual.getLanguage());
		assertEquals (3,actual.getDependencies().size());  

		filename = "PKL9001.c"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
		assertEquals ("C",actual.getLanguage());
		assertEquals (7,actual.getDependencies().size());        	

		// Header files are expected as C with their dependencies counted, just like the .c files
		// above.
		filename = "PUDBA74.h"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
		assertEquals ("C",actual.getLanguage());
		assertEquals (6,actual.getDependencies().size());        	

		filename = "PYDBC22.h"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
		assertEquals ("C",actual.getLanguage());
		assertEquals (3,actual.getDependencies().size());        	
  
		filename = "TAG0003.h"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
		assertEquals ("C",actual.getLanguage());
		assertEquals (1,actual.getDependencies().size());        	
  
		filename = "XAG1002.h"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
		assertEquals ("C",actual.getLanguage());
		assertEquals (1,actual.getDependencies().size());
		
		// This .inc file is expected as PLI, while XO001083.inc in the next test is expected as
		// UNKN, which again shows the result follows content, not extension.
		filename = "XKQ2008P.inc"; 
  	  	actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
		assertEquals ("PLI",actual.getLanguage());
		assertEquals (1,actual.getDependencies().size());
	}
	public void testROCR17679MissClassifiedFiles () {
		  // Parent of the 14more and 11more folders used above; these files sit directly in it.
		  String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS + "ROCR17679";
	  	  String filename = "pkl2501.pli";
	  	  IDependencyData actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
	  	  assertEquals ("PLI",actual.getLanguage());
	  	  assertEquals (51,actual.getDependencies().size());
	  	  
	  	  filename = "HAG8320P.pli";
	  	  actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
	  	  assertEquals ("PLI",actual.getLanguage());
	  	  assertEquals (1,actual.getDependencies().size());
	  	  
	  	  // For this file and the next two headers only the language is asserted; their dependency
	  	  // counts are left unchecked.
	  	  filename = "MAG9999.pli";
	  	  actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
	  	  assertEquals ("PLI",actual.getLanguage());
	  	  
	  	  filename = "UAINA104.h";
	  	  actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
	  	  assertEquals ("C",actual.getLanguage());
	  	  
	  	  filename = "XAGXREF0.h";
	  	  actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
	  	  assertEquals ("C",actual.getLanguage());
	  	  
	  	  filename = "XKQ4607.h";
	  	  actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
	  	  assertEquals ("C",actual.getLanguage());
	  	  // The file type is checked too, and must be INCL for this header.
	  	  assertEquals ("INCL",actual.getFileType());

	  	  filename = "XO001083.inc";
	  	  actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null);
	  	  // Content matching no supported language is expected to come back as UNKN.
	  	  assertEquals ("UNKN",actual.getLanguage());

	}
  	/*
     * This method tests text in column 1 to 6 is not ignored. It uses the public getFilesMetadata API.
     */
    public void testTextInColumns1to6 () {
		// getFilesMetadata takes the folder and file name directly rather than a stream, and every
		// call in this class passes null for its three trailing arguments.
		cfc.setDebug(debug);
		String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
		String actual = cfc.getFilesMetadata(folderName, "FKBE07TextInColumns1to6.txt", null, null, null);
		// The four line counters add up to recordCount (886 + 2875 + 325 = 4086); CALL targets are
		// listed under controlTransfers and COPY members under references, in the order the
		// scanner emits them.
		String expected = "{\n" + //
	    		           "\"classify\": {\n" + //
	    		           "\t\"name\":\"FKBE07TextInColumns1to6.txt\",\n" + //
   		                   "\t\"languageCd\":\"COB\",\n" + //
   		                   "\t\"attrs\": [\n" + //
   		                   "\t\t{\"type\":\"recordCount\", \"value\":\"4086\"},\n" + //
   		                   "\t\t{\"type\":\"commentLines\", \"value\":\"886\"},\n" + //
   		                   "\t\t{\"type\":\"nonCommentLines\", \"value\":\"2875\"},\n" + //
   		                   "\t\t{\"type\":\"blankLines\", \"value\":\"325\"},\n" + //
	    		           "\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n" + //
	    		           "\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n" + //
	    		           "\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n" + //
	    		           "\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n" + //
	    		           "\t\t{\"type\":\"splittingNodes\", \"value\":\"435\"}\n" + //
	    		           "\t\t], \n" + //
		                   "\t\"controlTransfers\": [\n" + //
   		                   "\t\t{\"type\":\"CALL\", \"target\":\"ILBOABN0\"}\n" + //
   		                   "\t\t], \n" + //
	    		           "\t\"references\": [\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"DBFK044\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0C2\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0CC\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0CD\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D1\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D2\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D3\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D4\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D5\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"DBFK0D6\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FGW006\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FGW007\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FGW011\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKC001R\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKC009R\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKF000\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKF01CW\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKF01FW\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKF03EW\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKF03ZW\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKF04CW\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKW001W\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKWR18\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKWR37\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKWR38\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FKWR41\", \"fileTypeCd\":\"INCL\"},\n" + //
	    		           "\t\t{\"type\":\"COPY\", \"name\":\"FRW004\", \"fileTypeCd\":\"INCL\"}\n" + //
		                   "\t\t], \n" + //
		                   "\t\"fileTypeCd\":\"MAIN\"\n" + //
		                   "\t}\n" + //
		                   "}";
	    checkExpectedVsActual(expected, actual);
    }

    /*
     * This method tests text in column 1 to 6 is not ignored. It uses the public scan() API, as used by RTC.
     */
    public void testTextInColumns1to6a() {
		// Same file as the previous test but through scan, so both expectations must name the same
		// dependencies.
		cfc.setDebug(debug);
		String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
		// A null encoding means no code page property is sent.
		String actual = scanFileUsingAPIUsedByRTC(folderName, "FKBE07TextInColumns1to6.txt", null);
		// logicalName is null because scan never sees a file name; the CALL target listed under
		// controlTransfers above appears here as the first dependency with fileType MAIN and
		// referenceType CALL, followed by the COPY members in the same order as the references
		// array.
		String expected = "    logicalName: null\n" + //
                "    language: COB\n" + //
		        "    fileType: MAIN\n" + //
		        "    properties:\n" + //
		        "    dependencies: \n" +
				"      fileType: MAIN\n" +
				"      logicalName: ILBOABN0\n" +
				"      path: null\n" +
				"      referenceType: CALL\n" +
				"      fileType: INCL\n" +
				"      logicalName: DBFK044\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: DBFK0C2\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: DBFK0CC\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: DBFK0CD\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: DBFK0D1\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: DBFK0D2\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: DBFK0D3\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: DBFK0D4\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: DBFK0D5\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: DBFK0D6\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FGW006\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FGW007\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FGW011\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKC001R\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKC009R\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKF000\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKF01CW\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKF01FW\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKF03EW\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKF03ZW\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKF04CW\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKW001W\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKWR18\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKWR37\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKWR38\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FKWR41\n" +
				"      path: null\n" +
				"      referenceType: COPY\n" +
				"      fileType: INCL\n" +
				"      logicalName: FRW004\n" +
				"      path: null\n" +
				"      referenceType: COPY\n";
    checkExpectedVsActual(expected, actual);
    
    }

    /*
     * Tests ISPF source is analyzed without throwing an exception.  It uses the public scan() API, as is used by RTC.
     */
    public void testExceptionWhileProcessingISPFSource () {
	      // Passing requires scan to return without throwing, since the helper fails on any
	      // exception; the expected result is ISPF language, UNKN file type and no dependencies.
	      cfc.setDebug(debug);
		  String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
		  String actual = scanFileUsingAPIUsedByRTC(folderName, "HIUXPPX.hisp", null);
		  // An empty dependency list still prints the dependencies header, including its trailing
		  // space.
		  String expected = "    logicalName: null\n" + //
                          "    language: ISPF\n" + //
                          "    fileType: UNKN\n" + //
	    		          "    properties:\n" + //
	    		          "    dependencies: \n";
	    checkExpectedVsActual(expected, actual);
    }

    /*
     * This method tests PLI source where decoration lines have umlauts or special characters in them
     * and we don't want them to preclude the source from being classified properly as PLI.  It uses the public scan() API, as used by RTC.
     */
    public void testPLISourceWithUmlaut () {
      // Fifteen dependencies are expected here: fourteen COPY members and one SQL INCLUDE.
      cfc.setDebug(debug);
	  String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS + "shouldBeClassifiedAsPLI";
	  String actual = scanFileUsingAPIUsedByRTC(folderName, "AHELAPP.pli", null);
	  // This block is identical to the one in testEncodingUTF8A for the UTF-8 copy of the same
	  // program, so both encodings must produce the same output.
	  String expected = "    logicalName: null\n" + //
                        "    language: PLI\n" + //
		                "    fileType: MAIN\n" + //
		                "    properties:\n" + //
		                "    dependencies: \n" +
						"      fileType: INCL\n" +
						"      logicalName: GGRQ891A\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: GGRQ891E\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: GGRQ893E\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HCREUUID\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HEPKQDOM\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HEPKQGFM\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HEPKQHIN\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HEPKQHPR\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HMDBQCMT\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HMDBQRBK\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HSQLRETC\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HZSTIWES\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HZZZIVTS\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: INCL2\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: SQLDA\n" +
						"      path: null\n" +
						"      referenceType: SQL INCLUDE\n";
	  checkExpectedVsActual(expected, actual);
	
	}
    
  public void testSingleExclamationInValue () {
      // The expected result is PLI MAIN with both TSTINC includes found as COPY dependencies.
      cfc.setDebug(debug);
	  String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS + "shouldBeClassifiedAsPLI";
	  String actual = scanFileUsingAPIUsedByRTC(folderName, "singleExclamationInValue.pli", null);
	  String expected = "    logicalName: null\n" + //
                        "    language: PLI\n" + //
		                "    fileType: MAIN\n" + //
		                "    properties:\n" + //
		                "    dependencies: \n" +
						"      fileType: INCL\n" +
						"      logicalName: TSTINC1\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: TSTINC2\n" +
						"      path: null\n" +
						"      referenceType: COPY\n";
	  checkExpectedVsActual(expected, actual);
  }
	
public void testShouldNotBePLX () {
      // Expected as a PL/I include rather than MAIN, with sixteen COPY dependencies, and the
      // language must be PLI and not PLX.
      cfc.setDebug(debug);
	  String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS + "shouldBeClassifiedAsPLI";
	  String actual = scanFileUsingAPIUsedByRTC(folderName, "HISQ002.pli", null);
	  String expected = "    logicalName: null\n" + //
                        "    language: PLI\n" + //
		                "    fileType: INCL\n" + //
		                "    properties:\n" + //
		                "    dependencies: \n" +
						"      fileType: INCL\n" +
						"      logicalName: HCREUUID\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HHISQI00\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HISQ002E\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HISQI00R\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HISQICTL\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HISQIFEL\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HUIDIVPR\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HYCKQU04\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: HYCSQUBT\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: YCSQBUIL\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: YCSQMDTF\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: YCSQVAL\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: YCSQVSQL\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: ZENQALL\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: ZZZJ4PM\n" +
						"      path: null\n" +
						"      referenceType: COPY\n" +
						"      fileType: INCL\n" +
						"      logicalName: ZZZJ8PM\n" +
						"      path: null\n" +
						"      referenceType: COPY\n";
	  checkExpectedVsActual(expected, actual);
  }
	
  /*
   * This method tests COBOL source where comment lines have text in columns 1 to 6.
   */
    public void testCommentsWithTextInColumns1to6 () {
    	cfc.setDebug(debug);
    	String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
    	// Only the count is asserted, so a change in which two dependencies are found would still
    	// pass.
    	IDependencyData actual = getDependencyData(folderName,"commentsWithTextInColumns1to6.cbl",(String)null,(String)null,(String)null);
    	assertEquals (2,actual.getDependencies().size());
    }

  /*
   * This method tests scanner support for CA Panvalet codes
   */

  public void testCAPanvaletPLI () {
    // Scans one file under all five settings of the two include switches: both unset, then each
    // true/false pair.
    cfc.setDebug(debug);
	String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
	
	// defaults for both CA Panvalet properties
	IDependencyData actual = getDependencyData(folderName,"caPanvalet.pli",(String)null,(String)null,(String)null);
    assertEquals (4,actual.getDependencies().size());
    
    // includes allowed in comments and in any column: all dependencies are found, checked in sorted order
	actual = getDependencyData(folderName,"caPanvalet.pli",(String)null,"true","true");
	// Must stay in String.compareTo order to line up with the sorted list: CAP05 precedes CAP1001
	// because '0' < '1' at the fourth character, and CAP9001 precedes DEF because 'C' < 'D'.
	String[] expectedDeps = new String[]{"CAP05","CAP08","CAP1001","CAP1110","CAP8001","CAP8002","CAP8003","CAP8004","CAP8005","CAP8006","CAP8007","CAP9001","DEF","MEMBER1"};
	List<IDependencyProperty> deps = actual.getDependencies();
	// Sorts the returned list in place so the index checks below do not depend on scan order; a
	// null logical name would make compareTo throw.
	Collections.sort(deps, new Comparator<IDependencyProperty>() {
        @Override
        public int compare(IDependencyProperty p1, IDependencyProperty p2) {
        	return p1.getDependencyLogicalName().compareTo(p2.getDependencyLogicalName());
	    }
    });
	int count = 0;
    // Checking the size first guarantees that the loop can index deps without running past its
    // end.
    assertEquals("Expected number of dependencies: " + expectedDeps.length, expectedDeps.length, deps.size());
    for (String dep : expectedDeps) {
    	assertEquals("Logical name not as expected.", dep, deps.get(count).getDependencyLogicalName());
    	count++;
    }

	// With only one switch true the count falls back to 4, and with both false it drops to 3.
	actual = getDependencyData(folderName,"caPanvalet.pli",(String)null,"true","false");
    assertEquals (4,actual.getDependencies().size());
	actual = getDependencyData(folderName,"caPanvalet.pli",(String)null,"false","true");
    assertEquals (4,actual.getDependencies().size());
	actual = getDependencyData(folderName,"caPanvalet.pli",(String)null,"false","false");
    assertEquals (3,actual.getDependencies().size());

  }
  public void testCAPanvaletCBL () {
	    // Same five settings for COBOL in a different order, expecting 4, 4, 6, 2, 2; with
	    // expandIncludeInComment false the count is 2 whatever the other switch says.
	    cfc.setDebug(debug);
	    String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
		IDependencyData actual = getDependencyData(folderName,"caPanvalet.cbl",(String)null,(String)null,(String)null);// defaults, both
	    assertEquals (4,actual.getDependencies().size());

		actual = getDependencyData(folderName,"caPanvalet.cbl",(String)null,"true","false");
	    assertEquals (4,actual.getDependencies().size());

		actual = getDependencyData(folderName,"caPanvalet.cbl",(String)null,"true","true");
	    assertEquals (6,actual.getDependencies().size());

		actual = getDependencyData(folderName,"caPanvalet.cbl",(String)null,"false","true");
	    assertEquals (2,actual.getDependencies().size());

		actual = getDependencyData(folderName,"caPanvalet.cbl",(String)null,"false","false");
	    assertEquals (2,actual.getDependencies().size());

  }

  /**
   * This method tests a UTF-8 encoded file read without a codepage property,
   * so the default charset is used.
   */

  public void testEncodingUTF8 () {
    // No code page is passed, so decoding follows the JVM default: all 15 includes are expected on
    // a UTF-8 default and 13 otherwise, and the message records which charset was in force.
    cfc.setDebug(debug);
	String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS + "shouldBeClassifiedAsPLI";
	IDependencyData actual = getDependencyData(folderName,"AHELAPP_UTF8.pli",(String)null,(String)null,(String)null);
	if ( defaultCS.equalsIgnoreCase( "UTF-8" ) )
		assertEquals ("default charset [" + defaultCS + "] when codepage is set to null, all deps should be found", 15, actual.getDependencies().size());
	else
		assertEquals ("default charset [" + defaultCS + "] when codepage is set to null, 2 deps should be missing", 13, actual.getDependencies().size());
  }
 
	public void testEncodingUTF8A () {
	      // UTF-8 is passed explicitly through scan, so this expectation holds whatever the JVM
	      // default is.
	      cfc.setDebug(debug);
		  String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS + "shouldBeClassifiedAsPLI";
		  String actual = scanFileUsingAPIUsedByRTC(folderName, "AHELAPP_UTF8.pli", "UTF-8");
		  String expected = "    logicalName: null\n" + //
                          "    language: PLI\n" + //
		                  "    fileType: MAIN\n" + //
		                  "    properties:\n" + //
		                  "    dependencies: \n" +
						  "      fileType: INCL\n" +
						  "      logicalName: GGRQ891A\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: GGRQ891E\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: GGRQ893E\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: HCREUUID\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: HEPKQDOM\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: HEPKQGFM\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: HEPKQHIN\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: HEPKQHPR\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: HMDBQCMT\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: HMDBQRBK\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: HSQLRETC\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: HZSTIWES\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: HZZZIVTS\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: INCL2\n" +
						  "      path: null\n" +
						  "      referenceType: COPY\n" +
						  "      fileType: INCL\n" +
						  "      logicalName: SQLDA\n" +
						  "      path: null\n" +
						  "      referenceType: SQL INCLUDE\n";
		    checkExpectedVsActual(expected, actual);
		}

    public void testEncodingUTF8B () {
	      // Three code pages on one UTF-8 file: an unknown name is expected to act like no code
	      // page (depending on the default), cp1252 is a real but wrong charset and loses 2
	      // dependencies on any JVM, and UTF-8 finds all 15.
	      cfc.setDebug(debug);
		  String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS + "shouldBeClassifiedAsPLI";
		  IDependencyData actual = getDependencyData(folderName, "AHELAPP_UTF8.pli", "BadCodePage",(String)null,(String)null);
		  if ( defaultCS.equalsIgnoreCase( "UTF-8" ) )
		      assertEquals ("default charset [" + defaultCS + "] when codepage set to an invalid value, all deps should be found", 15, actual.getDependencies().size());
		  else  
		      assertEquals ("default charset [" + defaultCS + "] when codepage set to an invalid value, 2 deps should be missing", 13, actual.getDependencies().size());
		
		  actual = getDependencyData(folderName, "AHELAPP_UTF8.pli", "cp1252",(String)null,(String)null);
		  assertEquals ("default charset [" + defaultCS + "] with codepage set to a valid but incorrect value, 2 deps should be missing", 13, actual.getDependencies().size());
	
		  actual = getDependencyData(folderName, "AHELAPP_UTF8.pli", "UTF-8",(String)null,(String)null);
		  assertEquals ("default charset [" + defaultCS + "] when codepage set to correct value, all deps should be found", 15, actual.getDependencies().size());
			
    }
	
    /*
     * This method tests source containing text within quotes is not ignored.
     * It uses the public getFilesMetadata API.
     */
    public void testTextInQuotesNotIgnored () {
        // The expected output adds an execSQL count of 4 and ends the references with an SQL
        // INCLUDE; the counters again sum, 246 + 1013 + 233 = 1492.
        cfc.setDebug(debug);
        String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
	    String actual = cfc.getFilesMetadata(folderName, "FKB0A8TextInQuotesNotIgnored.txt", null, null, null);
	    String expected = "{\n" + //
                          "\"classify\": {\n" + //
                          "\t\"name\":\"FKB0A8TextInQuotesNotIgnored.txt\",\n" + //
                          "\t\"languageCd\":\"COB\",\n" + //
                          "\t\"attrs\": [\n" + //
                          "\t\t{\"type\":\"recordCount\", \"value\":\"1492\"},\n" + //
                          "\t\t{\"type\":\"commentLines\", \"value\":\"246\"},\n" + //
                          "\t\t{\"type\":\"nonCommentLines\", \"value\":\"1013\"},\n" + //
                          "\t\t{\"type\":\"blankLines\", \"value\":\"233\"},\n" + //
                          "\t\t{\"type\":\"execSQL\", \"value\":\"4\"},\n" + //
                          "\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n" + //
                          "\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n" + //
                          "\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n" + //
                          "\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n" + //
                          "\t\t{\"type\":\"splittingNodes\", \"value\":\"124\"}\n" + //
                          "\t\t], \n" + //
                          "\t\"controlTransfers\": [\n" + //
                          "\t\t{\"type\":\"CALL\", \"target\":\"ILBOABN0\"}\n" + //
                          "\t\t], \n" + //
      		              "\t\"references\": [\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"DBFK044\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"DBFK054\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"DBFK055\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"DBFK097\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"FGW006\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"FGW007\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"FGW011\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"FKF000\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"FKF03BW\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"FKF03EW\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"FKF04CW\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"FKWR18\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"FKWR37\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"FRW004\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"}\n" + //
	                      "\t\t], \n" + //
	                      "\t\"fileTypeCd\":\"MAIN\"\n" + //
	                      "\t}\n" + //
	                      "}";
		checkExpectedVsActual(expected, actual);
	}

    /*
     * This method tests source containing text within quotes is not ignored
     * - it uses the API which is used by RTC: the scan() API.
     */
	public void testWorkItemTextInQuotesNotIgnoreda () {
	      // scan counterpart of the previous test: the ILBOABN0 CALL comes first with file type
	      // MAIN, then the fourteen COPY members and SQLCA in the order of the references array.
	      cfc.setDebug(debug);
		  String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
		  String actual = scanFileUsingAPIUsedByRTC(folderName, "FKB0A8TextInQuotesNotIgnored.txt", null);
		  String expected = "    logicalName: null\n" + //
	                         "    language: COB\n" + //
                             "    fileType: MAIN\n" + //
                             "    properties:\n" + //
                             "    dependencies: \n" +
	                         "      fileType: MAIN\n" +
	                         "      logicalName: ILBOABN0\n" +
	                         "      path: null\n" +
	                         "      referenceType: CALL\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: DBFK044\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: DBFK054\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: DBFK055\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: DBFK097\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: FGW006\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: FGW007\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: FGW011\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: FKF000\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: FKF03BW\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: FKF03EW\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: FKF04CW\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: FKWR18\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: FKWR37\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: FRW004\n" +
	                         "      path: null\n" +
	                         "      referenceType: COPY\n" +
	                         "      fileType: INCL\n" +
	                         "      logicalName: SQLCA\n" +
	                         "      path: null\n" +
	                         "      referenceType: SQL INCLUDE\n";
			  checkExpectedVsActual(expected, actual);
	}  

    public void testCobolSourceWithBlankFirstLine () {
    	// Prints the project name, plugins directory and resolved data root, so a run that cannot
    	// find its files shows where it looked.
    	System.out.println("jdoe [PROJECT_NAME][pluginDir][pluginFolder]: ["+PROJECT_NAME+"]["+pluginDir+"]["+pluginFolder+"]");
        cfc.setDebug(debug);
        String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
	    // The file starts with an empty line yet must be read as COBOL MAIN (16 + 6 + 29 = 51
	    // records, four divisions); with no CALL targets, controlTransfers is absent from the text
	    // rather than empty.
	    String actual = cfc.getFilesMetadata(folderName, "emptyFirstLine.cbl", null, null, null);
	    String expected = "{\n" + //
                          "\"classify\": {\n" + //
                          "\t\"name\":\"emptyFirstLine.cbl\",\n" + //
                          "\t\"languageCd\":\"COB\",\n" + //
                          "\t\"attrs\": [\n" + //
                          "\t\t{\"type\":\"recordCount\", \"value\":\"51\"},\n" + //
                          "\t\t{\"type\":\"commentLines\", \"value\":\"16\"},\n" + //
                          "\t\t{\"type\":\"nonCommentLines\", \"value\":\"29\"},\n" + //
                          "\t\t{\"type\":\"blankLines\", \"value\":\"6\"},\n" + //
                          "\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n" + //
                          "\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n" + //
                          "\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n" + //
                          "\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n" + //
                          "\t\t{\"type\":\"splittingNodes\", \"value\":\"1\"}\n" + //
                          "\t\t], \n" + //
      		              "\t\"references\": [\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"ST000H\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"ST005F\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"ST00LV\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"ST00LY\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"ST0396\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"ST03DO\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"ST0433\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"ST0D7C\", \"fileTypeCd\":\"INCL\"}\n" + //
	                      "\t\t], \n" + //
	                      "\t\"fileTypeCd\":\"MAIN\"\n" + //
	                      "\t}\n" + //
	                      "}";
		checkExpectedVsActual(expected, actual);
	}

    public void testPLIWithSpacesInIncludeStatements () {
        cfc.setDebug(debug);
        String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
	    // Only MEMBER1 lacks a ddName; MEMBER2 to MEMBER9 carry SYSLIB or DDNAME1 to DDNAME4, and
	    // logicalName SPACESININCLUDES is the file name upper-cased without its extension.
	    String actual = cfc.getFilesMetadata(folderName, "spacesInIncludes.pli", null, null, null);
	    String expected = "{\n" + //
                          "\"classify\": {\n" + //
                          "\t\"name\":\"spacesInIncludes.pli\",\n" + //
	                      "\t\"languageCd\":\"PLI\",\n" + //
                          "\t\"attrs\": [\n" + //
                          "\t\t{\"type\":\"recordCount\", \"value\":\"13\"},\n" + //
                          "\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n" + //
                          "\t\t{\"type\":\"nonCommentLines\", \"value\":\"11\"},\n" + //
                          "\t\t{\"type\":\"blankLines\", \"value\":\"2\"},\n" + //
                          "\t\t{\"type\":\"execSQL\", \"value\":\"2\"}\n" + //
                          "\t\t], \n" + //
      		              "\t\"references\": [\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER1\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER2\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER3\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER4\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER5\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER6\", \"ddName\":\"DDNAME1\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER7\", \"ddName\":\"DDNAME2\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER8\", \"ddName\":\"DDNAME3\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER9\", \"ddName\":\"DDNAME4\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"ABC\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"DEF\", \"fileTypeCd\":\"INCL\"}\n" + //
	                      "\t\t], \n" + //
	                      "\t\"fileTypeCd\":\"INCL\",\n" + //
	                      "\t\"logicalName\":\"SPACESININCLUDES\"\n" + //
	                      "\t}\n" + //
		                    "}";
		checkExpectedVsActual(expected, actual);
	}

public void testPLIWithXincludeAndSpaces () {
        cfc.setDebug(debug);
        String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
	    // Adds XINCLUDE members to the previous case: XMEMBER1 to XMEMBER3 appear as COPY
	    // references alongside MEMBER1 to MEMBER9, and the counters sum 0 + 14 + 2 = 16.
	    String actual = cfc.getFilesMetadata(folderName, "xincludeAndSpaces.pli", null, null, null);
        String expected = "{\n" + //
                          "\"classify\": {\n" + //
                          "\t\"name\":\"xincludeAndSpaces.pli\",\n" + //
	                      "\t\"languageCd\":\"PLI\",\n" + //
                          "\t\"attrs\": [\n" + //
                          "\t\t{\"type\":\"recordCount\", \"value\":\"16\"},\n" + //
                          "\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n" + //
                          "\t\t{\"type\":\"nonCommentLines\", \"value\":\"14\"},\n" + //
                          "\t\t{\"type\":\"blankLines\", \"value\":\"2\"},\n" + //
                          "\t\t{\"type\":\"execSQL\", \"value\":\"2\"}\n" + //
                          "\t\t], \n" + //
      		              "\t\"references\": [\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER1\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"XMEMBER1\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER2\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER3\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER4\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER5\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER6\", \"ddName\":\"DDNAME1\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER7\", \"ddName\":\"DDNAME2\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER8\", \"ddName\":\"DDNAME3\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"MEMBER9\", \"ddName\":\"DDNAME4\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"XMEMBER2\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"COPY\", \"name\":\"XMEMBER3\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"ABC\", \"fileTypeCd\":\"INCL\"},\n" + //
	                      "\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"DEF\", \"fileTypeCd\":\"INCL\"}\n" + //
	                      "\t\t], \n" + //
	                      "\t\"fileTypeCd\":\"INCL\",\n" + //
	                      "\t\"logicalName\":\"XINCLUDEANDSPACES\"\n" + //
	                      "\t}\n" + //
		                  "}";
		checkExpectedVsActual(expected, actual);
	}

   public void testPLIWithSingleQuotesInComments () {
        cfc.setDebug(debug);
        String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
	    // Every reference carries ddName COM1, and attrs lists procedure and OPTIONS counts in
	    // place of COBOL division counts.
	    String actual = cfc.getFilesMetadata(folderName, "singleQuotesInComments.pli", null, null, null);
       String expected = "{\n" + //
                     "\"classify\": {\n" + //
                     "\t\"name\":\"singleQuotesInComments.pli\",\n" + //
                     "\t\"languageCd\":\"PLI\",\n" + //
                     "\t\"attrs\": [\n" + //
                     "\t\t{\"type\":\"recordCount\", \"value\":\"487\"},\n" + //
                     "\t\t{\"type\":\"commentLines\", \"value\":\"137\"},\n" + //
                     "\t\t{\"type\":\"nonCommentLines\", \"value\":\"265\"},\n" + //
                     "\t\t{\"type\":\"blankLines\", \"value\":\"85\"},\n" + //
                     "\t\t{\"type\":\"procedure\", \"value\":\"11\"},\n" + //
                     "\t\t{\"type\":\"OPTIONS\", \"value\":\"2\"}\n" + //
                     "\t\t], \n" + //
                     "\t\"references\": [\n" + //
                     "\t\t{\"type\":\"COPY\", \"name\":\"XGCMPDTL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n" + //      
                     "\t\t{\"type\":\"COPY\", \"name\":\"XGCMPHDR\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n" + //      
                     "\t\t{\"type\":\"COPY\", \"name\":\"XGCMPTRL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n" + //      
                     "\t\t{\"type\":\"COPY\", \"name\":\"XGDBTCRD\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n" + //      
                     "\t\t{\"type\":\"COPY\", \"name\":\"XGGAHALL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n" + //      
                     "\t\t{\"type\":\"COPY\", \"name\":\"XGGLBDTL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n" + //      
                     "\t\t{\"type\":\"COPY\", \"name\":\"XGOLT\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n" + //      
                     "\t\t{\"type\":\"COPY\", \"name\":\"XGT3456\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n" + //      
                     "\t\t{\"type\":\"COPY\", \"name\":\"XGTALL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n" + //      
                     "\t\t{\"type\":\"COPY\", \"name\":\"Y2KRTNS\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"}\n" + //      
                     "\t\t], \n" + //
                     "\t\"fileTypeCd\":\"MAIN\"\n" + //
                     "\t}\n" + //
                     "}";
   		checkExpectedVsActual(expected, actual);
}

public void testBMSMapSplitAcross3Files () {
   	// Only one of the three map files is scanned; it must come out as ASM with file type MAP, one
   	// DFHMSD attribute and its two COPY members.
   	cfc.setDebug(debug);
    String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE" + FS +"BMSMapAcross3Files";
    String actual = cfc.getFilesMetadata(folderName, "CCRJ50M.asm", null, null, null);
    String expected = "{\n" + //
	                  "\"classify\": {\n" + //
                      "\t\"name\":\"CCRJ50M.asm\",\n" + //
                      "\t\"languageCd\":\"ASM\",\n" + //
                      "\t\"attrs\": [\n" + //
                      "\t\t{\"type\":\"recordCount\", \"value\":\"150\"},\n" + //
                      "\t\t{\"type\":\"commentLines\", \"value\":\"1\"},\n" + //
                      "\t\t{\"type\":\"nonCommentLines\", \"value\":\"149\"},\n" + //
                      "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" + //
                      "\t\t{\"type\":\"DFHMSD\", \"value\":\"1\"}\n" + //
                      "\t\t], \n" + //
                      "\t\"references\": [\n" + //
                      "\t\t{\"type\":\"COPY\", \"name\":\"TEHDR2\", \"fileTypeCd\":\"INCL\"},\n" + //
                      "\t\t{\"type\":\"COPY\", \"name\":\"TETRL3\", \"fileTypeCd\":\"INCL\"}\n" + //
                      "\t\t], \n" + //
                      "\t\"fileTypeCd\":\"MAP\"\n" + //
                      "\t}\n" + //
                      "}";
	checkExpectedVsActual(expected, actual);
}

// PL/I include file that must not be classified as JCL; the scan() result is printed before and after the check
public void testPLIIncludeMistakenForJcl ()
{
	// Expected as INCL with logicalName ZAKQTRCT, the file name upper-cased without its .inc
	// extension.
	cfc.setDebug(debug);
	String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
	String filename = "ZAKQTRCT.inc";
    String actual = cfc.getFilesMetadata(folderName, filename, null, null, null);
    String expected = "{\n" + //
    		           "\"classify\": {\n" + //
    		           "\t\"name\":\"ZAKQTRCT.inc\",\n" + //
    		           "\t\"languageCd\":\"PLI\",\n" + //
                       "\t\"attrs\": [\n" + //
                       "\t\t{\"type\":\"recordCount\", \"value\":\"105\"},\n" + //
                       "\t\t{\"type\":\"commentLines\", \"value\":\"38\"},\n" + //
                       "\t\t{\"type\":\"nonCommentLines\", \"value\":\"67\"},\n" + //
                       "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" + //
    		           "\t\t{\"type\":\"procedure\", \"value\":\"1\"}\n" + //
    		           "\t\t], \n" + //
    		           "\t\"fileTypeCd\":\"INCL\",\n" + //
    		           "\t\"logicalName\":\"ZAKQTRCT\"\n" + //
	                   "\t}\n" + //
	                   "}";
	// This printout goes through scan and is independent of the getFilesMetadata result being
	// compared.
	System.out.println("Values returned by .scan(InputStream, Map<String, String>): \n{\n"+scanFileUsingAPIUsedByRTC(folderName, filename, null)+"\n}");
    checkExpectedVsActual(expected, actual);
	// Reached only when the comparison passed, because a failing assertEquals throws.
	System.out.println("Values returned by .scan(InputStream, Map<String, String>): \n{\n"+scanFileUsingAPIUsedByRTC(folderName, filename, null)+"\n}");
}

public void testLinesEndingInCall ()
{
    // All 46 records count as non-comment lines with 3 procedures; the file is expected as a PL/I
    // include whose logicalName is the upper-cased base name LINEENDSINCALL.
    cfc.setDebug(debug);
    String folderName = pluginFolder + "testData" + FS + "RTC_tests" + FS + "SOURCE";
    String actual = cfc.getFilesMetadata(folderName, "lineEndsInCall.prm", null,null, null);
    String expected = "{\n" + //
			          "\"classify\": {\n" + //
			          "\t\"name\":\"lineEndsInCall.prm\",\n" + //
			          "\t\"languageCd\":\"PLI\",\n" + //	
			          "\t\"attrs\": [\n" + //
			          "\t\t{\"type\":\"recordCount\", \"value\":\"46\"},\n" + //
			          "\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n" + //
			          "\t\t{\"type\":\"nonCommentLines\", \"value\":\"46\"},\n" + //	
			          "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" + //
                      "\t\t{\"type\":\"procedure\", \"value\":\"3\"}\n" + //
                      "\t\t], \n" + //
                      "\t\"fileTypeCd\":\"INCL\",\n" + //
                      "\t\"logicalName\":\"LINEENDSINCALL\"\n" + //
                      "\t}\n" + //
		              "}";
	
	checkExpectedVsActual(expected, actual);
	
}

	/**
	 * Tests PLI source where decoration lines have special characters in them, which must not
	 * preclude the source from being classified as PLI. It uses the public scan() API.
	 */
	public void testPLISourceProvidedToReproduce265541()
	{
	    // Reads from a separate folder directly under testData and does not call setDebug; four
	    // COPY includes are expected, DFHAID first.
	    String folderName = pluginFolder + "testData" + FS + "workItem40908" + FS + "SOURCE";
	    String actual = scanFileUsingAPIUsedByRTC(folderName, "GAM0PMI.pli", null);
        String expected = "    logicalName: null\n" + //
                          "    language: PLI\n" + //
        		          "    fileType: MAIN\n" + //
        		          "    properties:\n" + //
        		          "    dependencies: \n" +
        		          "      fileType: INCL\n" +
        		          "      logicalName: DFHAID\n" +
        		          "      path: null\n" +
        		          "      referenceType: COPY\n" +
        		          "      fileType: INCL\n" +
        		          "      logicalName: GAM0IUB\n" +
        		          "      path: null\n" +
        		          "      referenceType: COPY\n" +
        		          "      fileType: INCL\n" +
        		          "      logicalName: GAM0MP1\n" +
        		          "      path: null\n" +
        		          "      referenceType: COPY\n" +
        		          "      fileType: INCL\n" +
        		          "      logicalName: GAM0MP2\n" +
        		          "      path: null\n" +
        		          "      referenceType: COPY\n";
        checkExpectedVsActual(expected, actual);
	}
	
	/**
	 * Scans a file through scan with an optional code page and returns the dependency data's
	 * toString, the form the scan-based tests compare exactly.
	 */
	private String scanFileUsingAPIUsedByRTC(String folder, String iFileName, String encoding) {
	    // The empty value is never returned in practice, because the only path that skips the
	    // assignment ends in Assert.fail, which throws.
	    String result = "";
	    try {
		    // scan receives only this stream and the map, never the file name, which is why every
		    // scan result shows logicalName null.
		    InputStream inStream = new FileInputStream(new File(folder, iFileName));
		    Map<String, String> props = new HashMap<String, String>();
			  // Only a non-null, non-empty encoding is sent, so null and empty both leave charset
			  // choice to the scanner.
			  if ((encoding != null) && (!encoding.isEmpty())) {
					  props.put("scanned.file.code.page", encoding);
			    }
		    IScannerData testScanData = cfc.scan( inStream, props);
		    // assertNotNull throws AssertionFailedError, an Error rather than an Exception, so the
		    // catch below does not intercept it.
		    assertNotNull(testScanData);
		    
		    IDependencyData dd = testScanData.getDependencyData();
	    	// The rendered form lists logicalName, language, fileType and properties for the file,
	    	// then four indented lines per dependency: fileType, logicalName, path, referenceType.
	    	result = dd.toString();

	      } catch (Exception e) {
	    	  // Any exception from opening or scanning becomes a test failure carrying the
	    	  // exception text, after its stack trace is printed.
	    	  e.printStackTrace();
	    	  Assert.fail("Unexpected exception received: "+e);
	      }
	    return result;
	
	}
	
	  /**
	   * Each optional setting goes into the map only when present, so an absent setting differs
	   * from any explicit value; the method returns the dependency data of a successful scan, and
	   * on an exception the test fails before the return is reached.
	   */
	  private IDependencyData getDependencyData(String folder, String iFileName, String encoding, String CAPanvaletAllowInComments, String CAPanvaletIncludesInAnyColumn, String languageHint) {
	      IDependencyData dependencyData = null;
	      try {
		    InputStream inStream = new FileInputStream(new File(folder, iFileName));
		    Map<String, String> props = new HashMap<String, String>();
		    if ((encoding != null) && (!encoding.isEmpty())) {
		  	  props.put("scanned.file.code.page", encoding);
		    }
		    // The hint is dropped only when it is null or empty; a blank such as one space is
		    // still sent, which the language-hint test uses to cover that path.
		    if (languageHint != null) {
		    	if (!languageHint.isEmpty()) {
		    	 props.put("scanned.file.language.hint", languageHint);
		    	}
		    }
		    // The include switches travel as text, so callers pass the strings true or false
		    // rather than booleans.
		    if ((CAPanvaletAllowInComments != null) && (!CAPanvaletAllowInComments.isEmpty())) {
			  	  props.put("scanned.file.expandIncludeInComment", CAPanvaletAllowInComments);
			}
		    if ((CAPanvaletIncludesInAnyColumn != null) && (!CAPanvaletIncludesInAnyColumn.isEmpty())) {
			  	  props.put("scanned.file.allowIncludeInAnyColumn", CAPanvaletIncludesInAnyColumn);
			}
		    // Unlike the code page, the hint and switches are keyed by their own property names,
		    // and all three can be combined in one scan.
		    IScannerData testScanData = cfc.scan( inStream, props);
		    
		    assertNotNull(testScanData);

		    dependencyData = testScanData.getDependencyData();
	      } catch (Exception e) {
	    	  e.printStackTrace();
	    	  Assert.fail("Unexpected exception received: "+e);
	      }
	      return dependencyData;
	  }

	  /**
	   * Form used by most tests, forwarding a null language hint.
	   */
	  private IDependencyData getDependencyData(String folder, String iFileName, String encoding, String CAPanvaletAllowInComments, String CAPanvaletIncludesInAnyColumn) {
	      return getDependencyData(folder, iFileName, encoding, CAPanvaletAllowInComments, CAPanvaletIncludesInAnyColumn, null);
	  }

	  /**
	   * Builds a one-line listing ordered by logical name; two dependencies with null paths give,
	   * for example, [null/A/COPY,null/B/CALL].
	   */
	  private String dependenciesAsString(IDependencyData dd) {
    	String result = "[";
    	List<IDependencyProperty> deps = dd.getDependencies();
    	// Returns early for a null or empty list, so the loop below never runs with nothing to
    	// join.
    	if ((deps == null) || (deps.isEmpty())) {
    		return "[]"; // empty list
    	}
    	// Sorts the list from getDependencies in place; a null logical name in the first argument
    	// would make compareTo throw.
    	Collections.sort(deps, new Comparator<IDependencyProperty>() {
    	        @Override
    	        public int compare(IDependencyProperty p1, IDependencyProperty p2) {
    	        	return p1.getDependencyLogicalName().compareTo(p2.getDependencyLogicalName());
    	        };
    	    });
    	int i = 0;
    	for (IDependencyProperty dep : deps) {
    		// The comma is skipped only for the first element, so the list has no leading
    		// separator; string concatenation prints a null path as null.
    		result += (i==0 ? "" : ",") + dep.getDependencyPath()+"/"+dep.getDependencyLogicalName()+"/"+dep.getDependencyReferenceType();
    		i++;
    	}
    	return result+"]";
	}
	
	// utility method to repeat tests uniformly
	private void scanFileWithLanguageHint (String filename, String folderName, String hint, String expectedLang, String expectedType, int expectedNumberOfReferences) {
		// Logs inputs and expectations before scanning, so a failing case can be picked out even
		// though all cases share one test method.
		System.out.println("Invoking scanner on ["+ filename+"], language hint ["+ hint+"].  Expected lang/type/refs: "+ expectedLang+"/"+ expectedType+"/"+ expectedNumberOfReferences);
  	  	// Passes the hint unchanged; the helper decides whether null, empty or blank values reach
  	  	// the scanner.
  	  	IDependencyData actual = getDependencyData(folderName,filename,(String)null,(String)null,(String)null,hint);
  	  	assertEquals (expectedLang,actual.getLanguage());
  	  	assertEquals (expectedType,actual.getFileType());
  	  	// A null dependency list counts as 0, so expecting no references passes whether the
  	  	// scanner returns null or an empty list.
  	  	assertEquals (expectedNumberOfReferences,(actual.getDependencies() == null? 0 : actual.getDependencies().size()));
	}
	
}

/*
 * Checks a source classification scanner end to end. Each test points the ClassifyFileContent at a
 * folder of sample members under pluginFolder's testData tree and asks for one member's metadata
 * as JSON text. It then passes that text and a hand-written expected string to
 * checkExpectedVsActual. The expected strings pin the language code, the line-count attributes,
 * language-specific counters, referenced members with their type and file type code, any call
 * targets, and the member's own file type code. All tests share the cfc and debug fields, most
 * pass the debug level to cfc before scanning, and every call leaves the last three arguments of
 * getFilesMetadata null.
 */
package com.ibm.teamz.classify.test;

import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;

import junit.framework.TestCase;

public class TestClassificationScanPlugIn extends TestCase {
	// ---------------- constants ----------------
	static final String FS = File.separator;
	
	// ---------------- variable definitions ----------------
	private ClassifyFileContent	cfc;
	/**
	 * Debug level handed to cfc.setDebug. Three of the DL/I tests make no such call and scan with
	 * whatever level cfc already holds.
	 */
	private int					debug;

	// WI 39574
	// test case: PL/I program with COPY references
	public void testWorkItem39574a() {
		
		cfc.setDebug(debug);
		
		// Folder and member name are passed separately. The folder is pluginFolder followed by
		// testData, a per-case folder and SOURCE, joined with FS, and here the member name keeps
		// its .pli suffix.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem39574"+FS+"SOURCE", 
											 "XG677EGL.pli", null, null, null);
		// The three line counts add up to recordCount: 137 + 265 + 85 = 487. The references appear
		// in ascending name order, so a scanner that emitted them in another order would produce
		// different text.
		String expected = "{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"XG677EGL.pli\",\n"+
				"	\"languageCd\":\"PLI\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"487\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"137\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"265\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"85\"},\n"+
				"		{\"type\":\"procedure\", \"value\":\"11\"},\n"+
				"		{\"type\":\"OPTIONS\", \"value\":\"2\"}\n"+
				"		], \n"+
				"	\"references\": [\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGCMPDTL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGCMPHDR\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGCMPTRL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGDBTCRD\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGGAHALL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGGLBDTL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGOLT\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGT3456\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGTALL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"Y2KRTNS\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"MAIN\"\n"+
				"	}\n"+
				"}";
		// Passes the expected text first and the actual text second, the same order every test
		// uses with the shared helper.
		checkExpectedVsActual(expected, actual);
	}
	
	// same source as testWorkItem39574a, named without the extension
	public void testWorkItem39574b() {
		
		cfc.setDebug(debug);
		
		// Same folder as the previous test, but the member name has no suffix. The expected result
		// keeps PLI and the same counts and references, so the test asserts that dropping .pli
		// changes only the reported name.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem39574"+FS+"SOURCE", 
											 "XG677EGL", null, null, null); // drop the .pli input
		// The name field echoes the member name exactly as passed in, without a suffix.
		String expected = "{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"XG677EGL\",\n"+
				"	\"languageCd\":\"PLI\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"487\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"137\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"265\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"85\"},\n"+
				"		{\"type\":\"procedure\", \"value\":\"11\"},\n"+
				"		{\"type\":\"OPTIONS\", \"value\":\"2\"}\n"+
				"		], \n"+
				"	\"references\": [\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGCMPDTL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGCMPHDR\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGCMPTRL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGDBTCRD\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGGAHALL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGGLBDTL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGOLT\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGT3456\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"XGTALL\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"},\n"+
				"		{\"type\":\"COPY\", \"name\":\"Y2KRTNS\", \"ddName\":\"COM1\", \"fileTypeCd\":\"INCL\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"MAIN\"\n"+
				"	}\n"+
				"}";
		checkExpectedVsActual(expected, actual);
	}
	
	// WI 10905
	// test case: COPY references with and without ddName, SQL INCLUDE references
	public void testWorkItem10905() {
		
		cfc.setDebug(debug);
		
		// INCTEST comes from its own case folder, and its expected result reports it as an include
		// member rather than a main program.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem10905"+FS+"SOURCE", 
											 "INCTEST", null, null, null);
		// The counts sum again: 0 + 11 + 2 = 13. A COPY without a ddName (MEMBER1) gives an entry
		// with no ddName key at all. COPY entries come before the two SQL INCLUDE entries. Because
		// the member is classified INCL, a logicalName equal to its name is reported too.
		String expected = "{\n"+
				  "\"classify\": {\n"+
				  "	\"name\":\"INCTEST\",\n"+
				  "	\"languageCd\":\"PLI\",\n"+
				  "	\"attrs\": [\n"+
				  "		{\"type\":\"recordCount\", \"value\":\"13\"},\n"+
				  "		{\"type\":\"commentLines\", \"value\":\"0\"},\n"+
				  "		{\"type\":\"nonCommentLines\", \"value\":\"11\"},\n"+
				  "		{\"type\":\"blankLines\", \"value\":\"2\"},\n"+
				  "		{\"type\":\"execSQL\", \"value\":\"2\"}\n"+
				  "		], \n"+
				  "	\"references\": [\n"+
				  "		{\"type\":\"COPY\", \"name\":\"MEMBER1\", \"fileTypeCd\":\"INCL\"},\n"+
				  "		{\"type\":\"COPY\", \"name\":\"MEMBER2\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n"+
				  "		{\"type\":\"COPY\", \"name\":\"MEMBER3\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n"+
				  "		{\"type\":\"COPY\", \"name\":\"MEMBER4\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n"+
				  "		{\"type\":\"COPY\", \"name\":\"MEMBER5\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n"+
				  "		{\"type\":\"COPY\", \"name\":\"MEMBER6\", \"ddName\":\"DDNAME1\", \"fileTypeCd\":\"INCL\"},\n"+
				  "		{\"type\":\"COPY\", \"name\":\"MEMBER7\", \"ddName\":\"DDNAME2\", \"fileTypeCd\":\"INCL\"},\n"+
				  "		{\"type\":\"COPY\", \"name\":\"MEMBER8\", \"ddName\":\"DDNAME3\", \"fileTypeCd\":\"INCL\"},\n"+
				  "		{\"type\":\"COPY\", \"name\":\"MEMBER9\", \"ddName\":\"DDNAME4\", \"fileTypeCd\":\"INCL\"},\n"+
				  "		{\"type\":\"SQL INCLUDE\", \"name\":\"ABC\", \"fileTypeCd\":\"INCL\"},\n"+
				  "		{\"type\":\"SQL INCLUDE\", \"name\":\"DEF\", \"fileTypeCd\":\"INCL\"}\n"+
				  "		], \n"+
				  "	\"fileTypeCd\":\"INCL\",\n"+
				  "	\"logicalName\":\"INCTEST\"\n"+
				  "	}\n"+
				  "}";
		checkExpectedVsActual(expected, actual);
	}

	// WI 38425
	// test case: handling DL/I stuff
	// COBOL
	public void testWorkItem38425_01() {

		cfc.setDebug(debug);

		// The DL/I cases share one case folder with a subfolder per kind of source (COBOL, PLI,
		// DBD, PSB). Each test changes only the last path part and the member name.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem38425"+FS+"SOURCE"+FS+"COBOL", 
											 "HOSPCOB", null, null, null);
		// The line counts sum as 637 + 321 + 59 = 1017. callAIBTDLI counts 13, while
		// controlTransfers lists AIBTDLI once as a CALL target. No references block is expected
		// because no COPY members are listed.
		String expected = "{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"HOSPCOB\",\n"+
				"	\"languageCd\":\"COB\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"1017\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"637\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"321\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"59\"},\n"+
				"		{\"type\":\"identificationDivision\", \"value\":\"1\"},\n"+
				"		{\"type\":\"environmentDivision\", \"value\":\"1\"},\n"+
				"		{\"type\":\"dataDivision\", \"value\":\"1\"},\n"+
				"		{\"type\":\"procedureDivision\", \"value\":\"1\"},\n"+
				"		{\"type\":\"callAIBTDLI\", \"value\":\"13\"},\n"+
				"		{\"type\":\"splittingNodes\", \"value\":\"1\"}\n"+
				"		], \n"+
				"	\"controlTransfers\": [\n"+
				"		{\"type\":\"CALL\", \"target\":\"AIBTDLI\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"MAIN\"\n"+
				"	}\n"+
				"}";
		checkExpectedVsActual(expected, actual);
	}	
	
	// WI 38425
	// test case: handling DL/I stuff
	// PL/I
	public void testWorkItem38425_02() {

		// Scans from the PLI subfolder, with no setDebug call beforehand.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem38425"+FS+"SOURCE"+FS+"PLI", 
											 "HOSPPLI", null, null, null);
		// The line counts sum as 782 + 373 + 92 = 1247. For PL/I the expected text has a
		// callAIBTDLI count of 11 but, unlike the COBOL case, no controlTransfers block. An
		// OPTIONS count of 3 appears where COBOL shows division counters.
		String expected = "{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"HOSPPLI\",\n"+
				"	\"languageCd\":\"PLI\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"1247\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"782\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"373\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"92\"},\n"+
				"		{\"type\":\"procedure\", \"value\":\"1\"},\n"+
				"		{\"type\":\"callAIBTDLI\", \"value\":\"11\"},\n"+
				"		{\"type\":\"OPTIONS\", \"value\":\"3\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"MAIN\"\n"+
				"	}\n"+
				"}";
		checkExpectedVsActual(expected, actual);
	}
	
	// WI 38425
	// test case: handling DL/I stuff
	// DBD
	public void testWorkItem38425_03() {

		// DBD subfolder: the member is expected to be classified as assembler source with DBD as
		// its own file type.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem38425"+FS+"SOURCE"+FS+"DBD", 
											 "HOSPITAL", null, null, null);
		// The line counts sum as 73 + 246 + 1 = 320. Each macro appears once as a MACRO reference
		// with file type MAC, in ascending name order. fileTypeCd is DBD rather than MAIN,
		// alongside a DBD counter of 1.
		String expected = "{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"HOSPITAL\",\n"+
				"	\"languageCd\":\"ASM\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"320\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"73\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"246\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"1\"},\n"+
				"		{\"type\":\"DBD\", \"value\":\"1\"}\n"+
				"		], \n"+
				"	\"references\": [\n"+
				"		{\"type\":\"MACRO\", \"name\":\"AREA\", \"fileTypeCd\":\"MAC\"},\n"+
				"		{\"type\":\"MACRO\", \"name\":\"DBDGEN\", \"fileTypeCd\":\"MAC\"},\n"+
				"		{\"type\":\"MACRO\", \"name\":\"FIELD\", \"fileTypeCd\":\"MAC\"},\n"+
				"		{\"type\":\"MACRO\", \"name\":\"FINISH\", \"fileTypeCd\":\"MAC\"},\n"+
				"		{\"type\":\"MACRO\", \"name\":\"SEGM\", \"fileTypeCd\":\"MAC\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"DBD\"\n"+
				"	}\n"+
				"}";
		checkExpectedVsActual(expected, actual);		
	}
	
	// WI 38425
	// test case: handling DL/I stuff
	// PSB
	public void testWorkItem38425_04() {

		// This member is also named HOSPPLI, like the PL/I case, so only the PSB folder tells the
		// two scans apart.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem38425"+FS+"SOURCE"+FS+"PSB", 
											 "HOSPPLI", null, null, null);
		// The line counts sum as 5 + 14 + 0 = 19. Like the DBD case this is ASM with MAC
		// references, but fileTypeCd is PSB and the counter is PCB rather than DBD.
		String expected = "{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"HOSPPLI\",\n"+
				"	\"languageCd\":\"ASM\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"19\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"5\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"14\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n"+
				"		{\"type\":\"PCB\", \"value\":\"1\"}\n"+
				"		], \n"+
				"	\"references\": [\n"+
				"		{\"type\":\"MACRO\", \"name\":\"PSBGEN\", \"fileTypeCd\":\"MAC\"},\n"+
				"		{\"type\":\"MACRO\", \"name\":\"SENSEG\", \"fileTypeCd\":\"MAC\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"PSB\"\n"+
				"	}\n"+
				"}";
		checkExpectedVsActual(expected, actual);		
	}	
	
	// WI 38216
	// test case: COBOL program with COPY references
	public void testWorkItem38216() {
		
		cfc.setDebug(debug);
		
		// COBOL main program whose copybooks are expected without any ddName.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem38216"+FS+"SOURCE", 
				   "TESTND", null, null, null);

		// The line counts sum as 16 + 29 + 6 = 51. As with HOSPCOB, one of each division and
		// splittingNodes 1 are reported. COPY names are ordered by character code, so digits sort
		// before letters: ST000H precedes ST005F and ST00LV, and ST0396 precedes ST03DO.
		String expected = "{\n"+
						  "\"classify\": {\n"+
						  "	\"name\":\"TESTND\",\n"+
						  "	\"languageCd\":\"COB\",\n"+
						  "	\"attrs\": [\n"+
						  "		{\"type\":\"recordCount\", \"value\":\"51\"},\n"+
						  "		{\"type\":\"commentLines\", \"value\":\"16\"},\n"+
						  "		{\"type\":\"nonCommentLines\", \"value\":\"29\"},\n"+
						  "		{\"type\":\"blankLines\", \"value\":\"6\"},\n"+
						  "		{\"type\":\"identificationDivision\", \"value\":\"1\"},\n"+
						  "		{\"type\":\"environmentDivision\", \"value\":\"1\"},\n"+
						  "		{\"type\":\"dataDivision\", \"value\":\"1\"},\n"+
						  "		{\"type\":\"procedureDivision\", \"value\":\"1\"},\n"+
						  "		{\"type\":\"splittingNodes\", \"value\":\"1\"}\n"+
						  "		], \n"+
						  "	\"references\": [\n"+
						  "		{\"type\":\"COPY\", \"name\":\"ST000H\", \"fileTypeCd\":\"INCL\"},\n"+
						  "		{\"type\":\"COPY\", \"name\":\"ST005F\", \"fileTypeCd\":\"INCL\"},\n"+
						  "		{\"type\":\"COPY\", \"name\":\"ST00LV\", \"fileTypeCd\":\"INCL\"},\n"+
						  "		{\"type\":\"COPY\", \"name\":\"ST00LY\", \"fileTypeCd\":\"INCL\"},\n"+
						  "		{\"type\":\"COPY\", \"name\":\"ST0396\", \"fileTypeCd\":\"INCL\"},\n"+
						  "		{\"type\":\"COPY\", \"name\":\"ST03DO\", \"fileTypeCd\":\"INCL\"},\n"+
						  "		{\"type\":\"COPY\", \"name\":\"ST0433\", \"fileTypeCd\":\"INCL\"},\n"+
						  "		{\"type\":\"COPY\", \"name\":\"ST0D7C\", \"fileTypeCd\":\"INCL\"}\n"+
						  "		], \n"+
						  "	\"fileTypeCd\":\"MAIN\"\n"+
						  "	}\n"+
						  "}";
		checkExpectedVsActual(expected, actual);
	}
	
	// WI 38043
	// test case: PL/I program with CALL ASMTDLI
	public void testWorkItem38043() {

		cfc.setDebug(debug);
		
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem38043"+FS+"SOURCE", 
				 "CLOGRPT", null, null, null);
		
		// The line counts sum as 280 + 855 + 99 = 1234. The call counter is named after the called
		// routine (callASMTDLI here, callAIBTDLI in the DL/I cases). No controlTransfers or
		// references block is expected for this PL/I member.
		String expected = "{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"CLOGRPT\",\n"+
				"	\"languageCd\":\"PLI\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"1234\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"280\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"855\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"99\"},\n"+
				"		{\"type\":\"procedure\", \"value\":\"21\"},\n"+
				"		{\"type\":\"callASMTDLI\", \"value\":\"6\"},\n"+
				"		{\"type\":\"OPTIONS\", \"value\":\"3\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"MAIN\"\n"+
				"	}\n"+
				"}";
		checkExpectedVsActual(expected, actual);
	}
	
	// WI 37821
	// test case: COBOL include member
	public void testWorkItem37821() {
		
		cfc.setDebug(debug);
		
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem37821"+FS+"SOURCE", 
											 "EOPKGNPD", null, null, null);
		
		// The line counts sum as 0 + 4 + 1 = 5. The member is reported as COB with no division
		// counters, fileTypeCd INCL and a logicalName equal to its name, the same shape as
		// INCTEST.
		String expected = "{\n"+
		  "\"classify\": {\n"+
		  "	\"name\":\"EOPKGNPD\",\n"+
		  "	\"languageCd\":\"COB\",\n"+
		  "	\"attrs\": [\n"+
		  "		{\"type\":\"recordCount\", \"value\":\"5\"},\n"+
		  "		{\"type\":\"commentLines\", \"value\":\"0\"},\n"+
		  "		{\"type\":\"nonCommentLines\", \"value\":\"4\"},\n"+
		  "		{\"type\":\"blankLines\", \"value\":\"1\"}\n"+
		  "		], \n"+
		  "	\"fileTypeCd\":\"INCL\",\n"+
		  "	\"logicalName\":\"EOPKGNPD\"\n"+
		  "	}\n"+
		  "}";
		checkExpectedVsActual(expected, actual);
	}
	
	// WI 35507
	// test case: JCL file is classified as unknown
	public void testWorkItem35507() {
		
		cfc.setDebug(debug);
		
		// The member name is passed with its .jcl suffix, just as the .pli case kept its own.
		String actual = cfc.getFilesMetadata(pluginFolder+"testData"+FS+"workItem35507"+FS+"SOURCE", 
											 "proc01.jcl", null, null, null);
		
		// An unrecognised member gets UNKN for both languageCd and fileTypeCd, and all four line
		// counts are 0. Neither references nor controlTransfers appear, so only the attrs block is
		// checked.
		String expected = "{\n"+
  						  "\"classify\": {\n"+
  						  "	\"name\":\"proc01.jcl\",\n"+
  						  "	\"languageCd\":\"UNKN\",\n"+
  						  "	\"attrs\": [\n"+
  						  "		{\"type\":\"recordCount\", \"value\":\"0\"},\n"+
  						  "		{\"type\":\"commentLines\", \"value\":\"0\"},\n"+
  						  "		{\"type\":\"nonCommentLines\", \"value\":\"0\"},\n"+
  						  "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"+
  						  "		], \n"+
  						  "	\"fileTypeCd\":\"UNKN\"\n"+
  						  "	}\n"+
  						  "}";
		// As in every test, the result hinges entirely on checkExpectedVsActual; nothing else here
		// can fail the case.
		checkExpectedVsActual(expected, actual);

	}
}

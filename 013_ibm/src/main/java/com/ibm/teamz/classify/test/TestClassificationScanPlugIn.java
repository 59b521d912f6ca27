/*
 * Runs the ClassifyFileContent classifier over sample COBOL, assembler and PLX source files and
 * checks that the metadata string it returns exactly matches a hard-coded JSON-style string. setUp
 * builds a new classifier before each test, so settings changed in one test do not carry into the
 * next. Each test builds a folder path from pluginFolder, "testData", a per-case folder and
 * "SOURCE", then passes that folder and a file name to getFilesMetadata with the remaining three
 * arguments null. The comparison is a plain string equality, so tabs, newlines, spacing, field
 * order and entry order in the expected text all have to match.
 */
package com.ibm.teamz.classify.test;

import com.ibm.dmh.scan.classify.ScanProperties;
import com.ibm.team.enterprise.metadata.scanner.IDependencyData;
import com.ibm.team.enterprise.metadata.scanner.IScannerData;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.Charset;

import junit.framework.TestCase;

/**
 * Tests that check classification scan metadata for COBOL, assembler and PLX
 * inputs against expected JSON output.
 */
public class TestClassificationScanPlugIn extends TestCase {

	/**
	 * Platform path separator, so the test data paths work on both Windows and Unix file systems.
	 */
	static final String					FS							= File.separator;
	static final String					PROJECT_NAME				= "com.ibm.teamz.classify.dmh.test" ;
	static final String					defaultCS					= Charset.defaultCharset().displayName() ;
	
	/**
	 * Set by the build when tests run there; null when the tests are started without that
	 * property, for example from an IDE.
	 */
	static final String					pluginDir					= System.getProperty("build.tests.plugins.directory") ;
	/**
	 * Resolved once per class load. With the property unset on Unix this is "./", so test data is
	 * looked up relative to the working directory. With the property set to "plugins" it becomes
	 * "plugins/com.ibm.teamz.classify.dmh.test/".
	 */
	static final String					pluginFolder = ((pluginDir == null) ? ("." + FS)	: (pluginDir + FS + PROJECT_NAME + FS)) ;
	
	/**
	 * Classifier under test; replaced in setUp, so testWorkItem44889's setDebug(2) affects only
	 * that test.
	 */
	private ClassifyFileContent			cfc ;
	private int							debug ;
	private String						containerName ;
	private String						fileName ;

	/**
	 * JUnit calls this before every test method. Filename truncation is switched off here, and the
	 * expected strings below carry full names such as "B4CBMA52.cpy" and "PGC0010.txt".
	 */
	protected void setUp() throws Exception {
		cfc = new ClassifyFileContent() ;
		cfc.setTruncateFilenames(false) ;
		containerName = "containerName" ;
		debug = 0 ;
		fileName = "fileName.cbl" ;
	}

	/**
	 * No per-test cleanup is done; the classifier is simply replaced by the next setUp.
	 */
	protected void tearDown() throws Exception {
	}

	/**
	 * Keeps the expected-then-actual argument order, so a JUnit failure message labels the two
	 * strings the right way round.
	 */
	private void checkExpectedVsActual(String iExpected, String iActual) {
		assertEquals(iExpected, iActual) ;
	}

	/**
	 * Opens a file by path and turns a missing file into a test failure rather than a checked
	 * exception.
	 */
	private InputStream getInputStream(String iPathName) {
		InputStream is ;
		// The null assignment in the catch only satisfies definite assignment; fail() throws, so a
		// caller never receives the null.
		try {
			is = new FileInputStream(iPathName) ;
		} catch (FileNotFoundException e) {
			is = null ;
			e.printStackTrace() ;
			fail(e.toString()) ;
		}
		return is ;
	}

	/**
	 * Returns the dependency data's toString form as the string view of a scan result.
	 */
	private String getScannerDataAsString(IScannerData iScannerData) {
		IDependencyData		dd = iScannerData.getDependencyData() ;
		return dd.toString() ;
	}

	/**
	 *  Just print the current version
	 */
	public void testVersion() {
		// This test has no assertions; it passes unless getVersionToken throws, and it only prints
		// tokens 1 and 2.
		System.out.println("Running classification scan tests...") ;
		System.out.println("Version tokens are \"" + cfc.getVersionToken(1) + "\" and \"" + cfc.getVersionToken(2) + "\"") ;
	}

	public void testWorkItem44889() {
		// Raises the debug level for this test only; the next setUp starts again from a fresh
		// classifier.
		cfc.setDebug(2) ;
		String		actual ;
		// On Unix with the property unset the folder is "./testData/workItem44889/SOURCE" and the
		// file is "PGC0010.txt".
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem44889" + FS + "SOURCE", "PGC0010.txt", null, null, null) ;
		// Line counts add up: 1192 comment + 4624 non-comment + 77 blank = 5893 records. A MAIN
		// program gets extra attrs, a controlTransfers block and no logicalName. The CALL targets
		// and the COPY and SQL INCLUDE references are each listed in name order. Each closing "],
		// " keeps its trailing space, and the last entry in a list has no comma.
		String expected = 
				"{\n" +
				"\"classify\": {\n" +
				"\t\"name\":\"PGC0010.txt\",\n" +
				"\t\"languageCd\":\"COB\",\n" +
				"\t\"attrs\": [\n" +
				"\t\t{\"type\":\"recordCount\", \"value\":\"5893\"},\n" +
				"\t\t{\"type\":\"commentLines\", \"value\":\"1192\"},\n" +
				"\t\t{\"type\":\"nonCommentLines\", \"value\":\"4624\"},\n" +
				"\t\t{\"type\":\"blankLines\", \"value\":\"77\"},\n" +
				"\t\t{\"type\":\"execSQL\", \"value\":\"7\"},\n" +
				"\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"},\n" +
				"\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"},\n" +
				"\t\t{\"type\":\"dataDivision\", \"value\":\"1\"},\n" +
				"\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"},\n" +
				"\t\t{\"type\":\"copyReplacing\", \"value\":\"14\"},\n" +
				"\t\t{\"type\":\"splittingNodes\", \"value\":\"712\"}\n" +
				"\t\t], \n" +
				"\t\"controlTransfers\": [\n" +
				"\t\t{\"type\":\"CALL\", \"target\":\"MAB0101\"},\n" +
				"\t\t{\"type\":\"CALL\", \"target\":\"MAB0201\"},\n" +
				"\t\t{\"type\":\"CALL\", \"target\":\"MAE0101\"},\n" +
				"\t\t{\"type\":\"CALL\", \"target\":\"MAE0102\"},\n" +
				"\t\t{\"type\":\"CALL\", \"target\":\"MAE0103\"},\n" +
				"\t\t{\"type\":\"CALL\", \"target\":\"MAE0201\"},\n" +
				"\t\t{\"type\":\"CALL\", \"target\":\"MAE0304\"},\n" +
				"\t\t{\"type\":\"CALL\", \"target\":\"MAE0306\"},\n" +
				"\t\t{\"type\":\"CALL\", \"target\":\"MAE0602\"},\n" +
				"\t\t{\"type\":\"CALL\", \"target\":\"MEC9905\"}\n" +
				"\t\t], \n" +
				"\t\"references\": [\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"CFGC054\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"CFGF033\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"CFGF034\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"CPAW002\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"CR02211\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZAB0201\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZAB0202\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZAB0203\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZBVSFD\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZBVSFN\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZBVSSA\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGA0945C\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGA0945M\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGA3801\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGA3802\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGB9900\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGB9911J\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGB9915N\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGB9920Q\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGB9925S\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGB9931U\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGZ0013\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ZGZ0035\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"EGFC0130\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"EGFD0130\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"}\n" +
				"\t\t], \n" +
				"\t\"fileTypeCd\":\"MAIN\"\n" +
				"\t}\n" +
				"}";
		// Any difference in counts, ordering or whitespace fails here, and JUnit shows the
		// differing section.
		checkExpectedVsActual(expected, actual) ;
	}

	public void testWorkItem44669_a() {
		String		actual ;
		// The name has no extension, yet the expected output classifies it as ASM with fileTypeCd
		// INCL and logicalName equal to the name.
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem44669" + FS + "SOURCE", "DFHGDEFS", null, null, null) ;
		// Counts check: 77 comment + 52 non-comment + 0 blank = 129 records. This include-type
		// result has only the four line-count attrs and no references.
		String expected = 
				"{\n" +
				"\"classify\": {\n" +
				"\t\"name\":\"DFHGDEFS\",\n" +
				"\t\"languageCd\":\"ASM\",\n" +
				"\t\"attrs\": [\n" +
				"\t\t{\"type\":\"recordCount\", \"value\":\"129\"},\n" +
				"\t\t{\"type\":\"commentLines\", \"value\":\"77\"},\n" +
				"\t\t{\"type\":\"nonCommentLines\", \"value\":\"52\"},\n" +
				"\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n" +
				"\t\t], \n" +
				"\t\"fileTypeCd\":\"INCL\",\n" +
				"\t\"logicalName\":\"DFHGDEFS\"\n" +
				"\t}\n" +
				"}";
		checkExpectedVsActual(expected, actual) ;
	}

	public void testWorkItem44669_b() {
		String		actual ;
		ScanProperties scanProperties = new ScanProperties();
		scanProperties.setLanguageHint("ASM") ;
		// Same folder, same file, same call arguments and same expected string as
		// testWorkItem44669_a, so both tests must produce identical output.
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem44669" + FS + "SOURCE", "DFHGDEFS", null, null, null) ;
		String expected = 
				"{\n" +
				"\"classify\": {\n" +
				"\t\"name\":\"DFHGDEFS\",\n" +
				"\t\"languageCd\":\"ASM\",\n" +
				"\t\"attrs\": [\n" +
				"\t\t{\"type\":\"recordCount\", \"value\":\"129\"},\n" +
				"\t\t{\"type\":\"commentLines\", \"value\":\"77\"},\n" +
				"\t\t{\"type\":\"nonCommentLines\", \"value\":\"52\"},\n" +
				"\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n" +
				"\t\t], \n" +
				"\t\"fileTypeCd\":\"INCL\",\n" +
				"\t\"logicalName\":\"DFHGDEFS\"\n" +
				"\t}\n" +
				"}";
		// Passes only when the output matches testWorkItem44669_a character for character.
		checkExpectedVsActual(expected, actual) ;
	}

	public void testWorkItem44664_a() {
		String		actual ;
		// Same source as testWorkItem44664_b but named without the ".cpy" extension.
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem44664" + FS + "SOURCE", "B4CBMA52", null, null, null) ;
		// Counts check: 3 + 9 + 0 = 12 records. The two COPY references are listed in name order.
		String expected = 
				"{\n" +
				"\"classify\": {\n" +
				"\t\"name\":\"B4CBMA52\",\n" +
				"\t\"languageCd\":\"COB\",\n" +
				"\t\"attrs\": [\n" +
				"\t\t{\"type\":\"recordCount\", \"value\":\"12\"},\n" +
				"\t\t{\"type\":\"commentLines\", \"value\":\"3\"},\n" +
				"\t\t{\"type\":\"nonCommentLines\", \"value\":\"9\"},\n" +
				"\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n" +
				"\t\t], \n" +
				"\t\"references\": [\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"B4CBMA02\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"B4CITMSC\", \"fileTypeCd\":\"INCL\"}\n" +
				"\t\t], \n" +
				"\t\"fileTypeCd\":\"INCL\",\n" +
				"\t\"logicalName\":\"B4CBMA52\"\n" +
				"\t}\n" +
				"}";
		checkExpectedVsActual(expected, actual) ;
	}

	public void testWorkItem44664_b() {
		String		actual ;
		// With the ".cpy" extension the expected "name" keeps it, while "logicalName" is still
		// "B4CBMA52". The rest of the output is identical to the extension-less case.
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem44664" + FS + "SOURCE", "B4CBMA52.cpy", null, null, null) ;
		String expected = 
				"{\n" +
				"\"classify\": {\n" +
				"\t\"name\":\"B4CBMA52.cpy\",\n" +
				"\t\"languageCd\":\"COB\",\n" +
				"\t\"attrs\": [\n" +
				"\t\t{\"type\":\"recordCount\", \"value\":\"12\"},\n" +
				"\t\t{\"type\":\"commentLines\", \"value\":\"3\"},\n" +
				"\t\t{\"type\":\"nonCommentLines\", \"value\":\"9\"},\n" +
				"\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n" +
				"\t\t], \n" +
				"\t\"references\": [\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"B4CBMA02\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"B4CITMSC\", \"fileTypeCd\":\"INCL\"}\n" +
				"\t\t], \n" +
				"\t\"fileTypeCd\":\"INCL\",\n" +
				"\t\"logicalName\":\"B4CBMA52\"\n" +
				"\t}\n" +
				"}";
		checkExpectedVsActual(expected, actual) ;
	}

	public void testWorkItem44649() {
		String		actual ;
		ScanProperties scanProperties = new ScanProperties();
		scanProperties.setLanguageHint("PLX") ;
		// PLX input; the file name carries a ".plx" extension and the expected languageCd is PLX.
		actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem44649" + FS + "SOURCE", "DFSYSCP0.plx", null, null, null) ;
		// Counts check: 957 comment + 2868 non-comment + 1258 blank = 5083 records. COPY entries
		// carry an extra "ddName":"SYSLIB" field and fileTypeCd INCL, while MACRO entries have no
		// ddName and use fileTypeCd MAC. All COPY entries come before all MACRO entries, each
		// group in name order, so DFSBCB appears once in each group.
		String expected = 
				"{\n" +
				"\"classify\": {\n" +
				"\t\"name\":\"DFSYSCP0.plx\",\n" +
				"\t\"languageCd\":\"PLX\",\n" +
				"\t\"attrs\": [\n" +
				"\t\t{\"type\":\"recordCount\", \"value\":\"5083\"},\n" +
				"\t\t{\"type\":\"commentLines\", \"value\":\"957\"},\n" +
				"\t\t{\"type\":\"nonCommentLines\", \"value\":\"2868\"},\n" +
				"\t\t{\"type\":\"blankLines\", \"value\":\"1258\"}\n" +
				"\t\t], \n" +
				"\t\"references\": [\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSBCB\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSCLMD\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSDAWE\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSLCRE\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSLSCD\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSP62XT\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSRSRC\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSSLXD\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSSSVPL\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSTRAN\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSUSRXD\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYAWE\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYDES\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYDSTC\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYMCB\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYMSG\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYMSGH\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYMTE\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYPIP\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYPRE\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYQAB\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYSCDS\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYTIB\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"DFSYTMAB\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"ICLI\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"IMODULED\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"IXCYGEPL\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"IXCYMEPL\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"COPY\", \"name\":\"LCDSECT\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSBCB\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSBFILL\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSCLM\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSCMDKW\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSCS\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSHASH\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSMOVE\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSRAC6\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSRCWKB\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSSERVR\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSSYSRC\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSTIMER\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSYCMR\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSYDST\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSYFMTE\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSYPROC\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSYRAC\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSYRTRN\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"DFSYSER\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"EPILOG\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"IMODULE\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"IWAIT\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"ZDFSFNDS\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"ZDFSPOOL\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"ZDFSUSE\", \"fileTypeCd\":\"MAC\"},\n" +
				"\t\t{\"type\":\"MACRO\", \"name\":\"ZISWITCH\", \"fileTypeCd\":\"MAC\"}\n" +
				"\t\t], \n" +
				"\t\"fileTypeCd\":\"MAIN\"\n" +
				"\t}\n" +
				"}";
		// Fails if the reference list differs in order, in count or in the presence of ddName
		// fields.
		checkExpectedVsActual(expected, actual) ;
	}
}

/*
 * Runs the classifier on sample source members and on fixed inputs, then checks the results
 * against hard-coded expectations: JSON-like metadata for whole members, and short codes for file
 * type and language. One classifier instance, held in a field, serves every test. The metadata
 * tests first pass the debug setting to it, then ask for a member by folder and name, and hand the
 * expected text and then the actual text to checkExpectedVsActual. Sample folder paths are built
 * by joining path pieces with the platform separator. The file-type and language tests also feed
 * the classifier an empty string and a null stream, pinning the codes it returns when there is
 * nothing to read.
 */
package com.ibm.teamz.classify.test;

import com.ibm.dmh.scan.classify.ScanProperties;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.io.InputStream;

import junit.framework.TestCase;

/*
 * Test methods that run classification on sample files and compare the produced metadata
 * and type codes against expected values.
 */
@SuppressWarnings("nls")
public class TestClassificationScanPlugIn extends TestCase {
	
	/**
	 * Platform path separator, so the sample folder paths resolve on both Windows-style and
	 * Unix-style file systems; on Unix, for example, the joined path for the RAA samples ends in
	 * testData/RAA/sample/source.
	 */
	static final String FS = File.separator;

	/**
	 * Classifier under test, shared by every test method; setDebug is called on it before the
	 * metadata and file-type lookups.
	 */
	private ClassifyFileContent cfc;
	/**
	 * Debug setting handed to the classifier through setDebug before each metadata or file-type
	 * lookup.
	 */
	private int debug;
	/**
	 * Container name for the name-based getFileTypeCd and getLanguageCd overloads, whose expected
	 * results are UNKN and GONE.
	 */
	private String containerName;
	/**
	 * Member name that pairs with containerName in those same name-based lookups.
	 */
	private String fileName;
	
	/**
	 * Classifies member EELZMAIN from the workItem31871 sample folder with the five-argument
	 * getFilesMetadata form, passing null for the three trailing arguments, and expects PLX output
	 * with line counts and a long reference list.
	 */
	public void testWorkItem31871_04() {

		cfc.setDebug(debug);

		String actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem31871" + FS + "SOURCE",
				                             "EELZMAIN", null, null, null);


		// The four line counts add up: 575 comment + 1660 non-comment + 120 blank = 2355 records.
		// References list the COPY entries in name order, each with a ddName of SYSLIB or SEGLIB.
		// The MACRO entries follow, also in name order, and carry no ddName. The file type MAIN
		// appears with no logicalName key.
		String expected =
				"{\n" +
				"\"classify\": {\n" +
				"	\"name\":\"EELZMAIN\",\n" +
				"	\"languageCd\":\"PLX\",\n" +
				"	\"attrs\": [\n" +
				"		{\"type\":\"recordCount\", \"value\":\"2355\"},\n" +
				"		{\"type\":\"commentLines\", \"value\":\"575\"},\n" +
				"		{\"type\":\"nonCommentLines\", \"value\":\"1660\"},\n" +
				"		{\"type\":\"blankLines\", \"value\":\"120\"}\n" +
				"		], \n" +
				"	\"references\": [\n" +
				"		{\"type\":\"COPY\", \"name\":\"BPXYCONS\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"CVT\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLARM\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLCAT\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLCOM\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLCPNQ\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLDBG\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLDIA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLDSL\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLDTB\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLEDP\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLESP\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLEXR\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLFLOPT\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLFSRA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLFTA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLHIST\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLHTTP\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLID\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLMCA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLMONOP\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLOPC\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLOPT\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLQUE\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLSRA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLSRT\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLSRVS\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLSSX\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLSTE\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLTCPIP\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLTSRA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLVAR\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLZZHT\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLZZMAJ\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLZZTCP\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"DCLZZTRG\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"ICHSAFP\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IEECHAIN\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IEFJESCT\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IEFJSCVT\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IEFJSSVT\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IEZCOM\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IEZJSCB\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IHAASCB\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IHACDE\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IHAECVT\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IHAESTA\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IHAPSA\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IHASDWA\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IHAXTLST\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"IKJTCB\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"COPY\", \"name\":\"SQLCOM\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ATTACH\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"DEQ\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"DETACH\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ENQ\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"EPILOG\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ESTAE\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"EXTRACT\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"FREEMAIN\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"GETMAIN\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"LOAD\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"MODESET\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"RESMGR\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"SETRP\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"STORAGE\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"VRADATA\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZXATRFTC\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBABND\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBCALL\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBCLR\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBDWR\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBEXCB\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBEXIT\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBFSPC\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBLEVEL\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBMVCL\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBPEND\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBPINT\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBSNAP\", \"fileTypeCd\":\"MAC\"},\n" +
				"		{\"type\":\"MACRO\", \"name\":\"ZYBZZP\", \"fileTypeCd\":\"MAC\"}\n" +
				"		], \n" +
				"	\"fileTypeCd\":\"MAIN\"\n" +
				"	}\n" +
				"}";

		// Expected text goes first and actual text second, the same order every test below uses.
		checkExpectedVsActual(expected, actual);
	} 

	/**
	 * Test File Type calculations
	 */
	public void testDetermineFileTypeCd() {

		// Determine File Type of a Valid Program
		cfc.setDebug(debug);

		// Three-argument getFilesMetadata form with a null last argument. DMHSRC29 is expected as
		// PLI, with one execSQL attribute and file type INCL.
		String actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source",
				                             "DMHSRC29", null); 

		  
		  // Counts: 28 + 11 + 4 = 43 records. Unlike the MAIN result above, this INCL result
		  // carries a logicalName equal to the member name. The literal spells out layout as well
		  // as values: tab indents, a comma and space after each closing bracket, and no trailing
		  // newline.
		  String expected =
			"{\n" +
			"\"classify\": {\n" +
		    "	\"name\":\"DMHSRC29\",\n" +
		    "	\"languageCd\":\"PLI\",\n" +
		    "	\"attrs\": [\n" +
		    "		{\"type\":\"recordCount\", \"value\":\"43\"},\n" +
		    "		{\"type\":\"commentLines\", \"value\":\"28\"},\n" +
		    "		{\"type\":\"nonCommentLines\", \"value\":\"11\"},\n" +
		    "		{\"type\":\"blankLines\", \"value\":\"4\"},\n" +
		    "		{\"type\":\"execSQL\", \"value\":\"1\"}\n" +
		    "		], \n" +
		    "	\"fileTypeCd\":\"INCL\",\n" +
		    "	\"logicalName\":\"DMHSRC29\"\n" +
		    "	}\n" +
		    "}";
		  checkExpectedVsActual(expected, actual);

		// Determine File Type of an empty program: expect UNKN
		  cfc.setDebug(debug);

		  // One ScanProperties with the COB language hint is reused for all three getFileTypeCd
		  // overloads below, so only the input source varies between the calls.
		  ScanProperties scanProperties = new ScanProperties();
		  scanProperties.setLanguageHint("COB");

		  // Name-based overload, reading the member named by the containerName and fileName
		  // fields; UNKN is expected.
		  actual = cfc.getFileTypeCd(containerName, fileName, scanProperties);
		  expected = "UNKN";
		  checkExpectedVsActual(expected, actual);

		  String fileContent = "";
		  // String-content overload, given no content at all; it is expected to give the same UNKN
		  // code as the other two forms.
		  actual = cfc.getFileTypeCd(fileContent, scanProperties);
		  expected = "UNKN";
		  checkExpectedVsActual(expected, actual);

		  // The null is passed through a typed local so the compiler picks the InputStream
		  // overload. A bare null literal would be ambiguous between the String and InputStream
		  // forms.
		  InputStream inputStream = null;
		  actual = cfc.getFileTypeCd(inputStream, scanProperties);
		  expected = "UNKN";
		  checkExpectedVsActual(expected, actual);
		
	}

	/**
	 * Test Language calculations
	 */
	public void testDetermineLanguageCd() {

		// Language lookups take no ScanProperties, and no setDebug call is made in this test. The
		// name-based form is expected to give GONE.
		String actual = cfc.getLanguageCd(containerName, fileName);
		String expected = "GONE";
		checkExpectedVsActual(expected, actual);

		String fileContent = "";
		// The string overload is expected to answer EMP? for empty content, which differs from the
		// code expected from the name-based and stream forms.
		actual = cfc.getLanguageCd(fileContent);
		expected = "EMP?";
		checkExpectedVsActual(expected, actual);

		// Typed null again, so the InputStream overload of getLanguageCd is the one called; it is
		// expected to give GONE, matching the name-based lookup.
		InputStream inputStream = null;
		actual = cfc.getLanguageCd(inputStream);
		expected = "GONE";
		checkExpectedVsActual(expected, actual);
	}

	/**
	 * Visit the Sample Source Directory and Classify Each Program.
	 */
	public void testSampleSourceDirectory_01() {
		// DMHAID from the RAA sample folder is expected as COB with file type INCL.
		cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source",
				                             "DMHAID", null);

		// Counts: 14 + 37 + 0 = 51 records. No references block appears in the expected text for
		// this member, and the INCL result again carries a logicalName.
		String expected =
				"{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"DMHAID\",\n"+
				"	\"languageCd\":\"COB\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"51\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"14\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"37\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"0\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"INCL\",\n"+
				"	\"logicalName\":\"DMHAID\"\n"+
				"	}\n"+
				"}";
		checkExpectedVsActual(expected,actual);

	}
	
	/**
	 * DMHDBD is JCL without a job card, and its expected file type is PROC rather than MAIN.
	 */
	public void testSampleSourceDirectory_02() {
		cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source",
				                             "DMHDBD", null);

		// Counts: 12 + 20 + 0 = 32 records. Both exec statements are also counted as execPgm, and
		// nonCommentBefore1st is 0.
		String expected =
				"{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"DMHDBD\",\n"+
				"	\"languageCd\":\"JCL\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"32\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"12\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"20\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n"+
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n"+
				"		{\"type\":\"execStmt\", \"value\":\"2\"},\n"+
				"		{\"type\":\"execPgm\", \"value\":\"2\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"PROC\",\n"+
				"	\"logicalName\":\"DMHDBD\"\n"+
				"	}\n"+
				"}";
		checkExpectedVsActual(expected,actual);
	}
	
	/**
	 * DMHJCL01 follows the same pattern as DMHDBD: JCL, no job card, file type PROC, with a single
	 * exec statement.
	 */
	public void testSampleSourceDirectory_03() {
		cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source",
				                             "DMHJCL01", null);

		// Counts: 12 + 14 + 0 = 26 records. One exec statement, counted once more as execPgm.
		String expected = 
				"{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"DMHJCL01\",\n"+
				"	\"languageCd\":\"JCL\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"26\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"12\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"14\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n"+
				"		{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n"+
				"		{\"type\":\"execStmt\", \"value\":\"1\"},\n"+
				"		{\"type\":\"execPgm\", \"value\":\"1\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"PROC\",\n"+
				"	\"logicalName\":\"DMHJCL01\"\n"+
				"	}\n"+
				"}";
		checkExpectedVsActual(expected,actual);
	}

	/**
	 * DMHJCL02 is JCL with a job card. Its expected file type is MAIN rather than PROC, and it
	 * comes with a list of PROC references.
	 */
	public void testSampleSourceDirectory_04() {
		cfc.setDebug(debug);
		String actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "RAA" + FS + "sample" + FS + "source",
				                             "DMHJCL02", null);

		// Counts: 45 + 102 + 0 = 147 records. Of the 17 exec statements, 3 are counted as execPgm.
		// Seven procedure names are referenced, in name order, each with file type PROC. There is
		// no nonCommentBefore1st attribute here, unlike the two PROC members, and, as in the other
		// MAIN result, no logicalName.
		String expected =
				"{\n"+
				"\"classify\": {\n"+
				"	\"name\":\"DMHJCL02\",\n"+
				"	\"languageCd\":\"JCL\",\n"+
				"	\"attrs\": [\n"+
				"		{\"type\":\"recordCount\", \"value\":\"147\"},\n"+
				"		{\"type\":\"commentLines\", \"value\":\"45\"},\n"+
				"		{\"type\":\"nonCommentLines\", \"value\":\"102\"},\n"+
				"		{\"type\":\"blankLines\", \"value\":\"0\"},\n"+
				"		{\"type\":\"jobCard\", \"value\":\"1\"},\n"+
				"		{\"type\":\"execStmt\", \"value\":\"17\"},\n"+
				"		{\"type\":\"execPgm\", \"value\":\"3\"}\n"+
				"		], \n"+
				"	\"references\": [\n"+
				"		{\"type\":\"PROC\", \"name\":\"DMHJCL03\", \"fileTypeCd\":\"PROC\"},\n"+
				"		{\"type\":\"PROC\", \"name\":\"DMHJCL04\", \"fileTypeCd\":\"PROC\"},\n"+
				"		{\"type\":\"PROC\", \"name\":\"DMHJCL06\", \"fileTypeCd\":\"PROC\"},\n"+
				"		{\"type\":\"PROC\", \"name\":\"DMHJCL08\", \"fileTypeCd\":\"PROC\"},\n"+
				"		{\"type\":\"PROC\", \"name\":\"DMHJCL10\", \"fileTypeCd\":\"PROC\"},\n"+
				"		{\"type\":\"PROC\", \"name\":\"DMHJCL11\", \"fileTypeCd\":\"PROC\"},\n"+
				"		{\"type\":\"PROC\", \"name\":\"DMHJCL22\", \"fileTypeCd\":\"PROC\"}\n"+
				"		], \n"+
				"	\"fileTypeCd\":\"MAIN\"\n"+
				"	}\n"+
				"}";
		// The same expected-then-actual comparison closes each sample-directory test.
		checkExpectedVsActual(expected,actual);
	}
	
	
}

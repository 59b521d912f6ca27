/*
 * Checks a source-file classifier against fixed expectations. Each test builds the path of a
 * sample folder, asks the shared ClassifyFileContent for the metadata of one file in it, and
 * compares the returned text with a hand-written JSON document through checkExpectedVsActual. Each
 * expected document holds the file name, a language code, line-count attributes, an optional list
 * of references with their kinds and a file type code. The INCL documents also hold a logical
 * name. The tests share only the cfc instance and the pluginFolder prefix, and none of them
 * depends on another running first.
 */
package com.ibm.teamz.classify.test;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;

import junit.framework.TestCase;

/**
 * In JUnit 3, every public void method whose name starts with "test" runs as a test on its own
 * fresh instance, and there are twelve such methods here. Because of that, cfc must be assigned on
 * each instance before a test body runs.
 */
public class TestClassificationScanPlugIn extends TestCase {
	/**
	 * This is the platform separator, so the built paths read testData/workItem44622/SOURCE on
	 * Unix-like systems and use backslashes on Windows. pluginFolder is joined with no separator
	 * in between, so it has to end with one itself.
	 */
	static final String FS = File.separator;
	/**
	 * This is the scanner under test. Every test calls it with no null check, so a
	 * NullPointerException follows if it is unset.
	 */
	private ClassifyFileContent cfc;

	public void testWorkItem44622_10() {
		// The folder is formed as pluginFolder, then testData, then the sample folder name, then
		// SOURCE, and the test reads one file from inside it.
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44622"+FS+"SOURCE";
		String fileName = "MKQ0418.c";
		// The last three arguments are null in every test here, so these expectations cover only
		// that form of the call.
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		// The comment, non-comment and blank counts sum to recordCount: 165 + 174 + 16 = 355, and
		// the same sum holds in every expectation in this class. References are grouped as SQL
		// INCLUDE first, then #include, then system #include, and are alphabetical within each
		// group. This is not the plain string order of the type names, since '#' sorts before 'S'.
		String expected = 
				"{\n\"classify\": {\n\t\"name\":\"MKQ0418.c\",\n\t\"languageCd\":\"C\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"355\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"165\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"174\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"16\"},\n\t\t{\"type\":\"execCICS\", \"value\":\"2\"},\n\t\t{\"type\":\"execSQL\", \"value\":\"4\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"CICSBATC\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XKQ0000C\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XKQ0418C\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"decimal.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"stdlib.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"MKQ0418\"\n\t}\n}";
		// Each expected string fixes the exact layout, including newlines, tab indents, the space
		// after each "]," and the order of entries. Any change to the output format must be copied
		// into all twelve strings unless checkExpectedVsActual relaxes the comparison.
		checkExpectedVsActual(expected, actual);
	}
	/**
	 * The pattern matches the test above, but here the #include names carry a .h suffix
	 * (XKQ0000C.h) where the previous test expects XKQ0000C. Reference names are therefore
	 * compared with whatever extension the scan reports.
	 */
	public void testWorkItem44622_11() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44622"+FS+"SOURCE";
		String fileName = "MKQ0450.c";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		String expected = 
				"{\n\"classify\": {\n\t\"name\":\"MKQ0450.c\",\n\t\"languageCd\":\"C\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"354\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"158\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"180\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"16\"},\n\t\t{\"type\":\"execCICS\", \"value\":\"2\"},\n\t\t{\"type\":\"execSQL\", \"value\":\"4\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"CICSBATC\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XKQ0000C.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XKQ0450C.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"decimal.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"stdlib.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"MKQ0450\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	/**
	 * Here 364 = 158 + 190 + 16, and only the non-comment count and the numbered include differ
	 * from the MKQ0450 case.
	 */
	public void testWorkItem44622_12() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44622"+FS+"SOURCE";
		String fileName = "MKQ0451.c";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		String expected = 
				"{\n\"classify\": {\n\t\"name\":\"MKQ0451.c\",\n\t\"languageCd\":\"C\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"364\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"158\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"190\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"16\"},\n\t\t{\"type\":\"execCICS\", \"value\":\"2\"},\n\t\t{\"type\":\"execSQL\", \"value\":\"4\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"CICSBATC\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XKQ0000C.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XKQ0451C.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"decimal.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"stdlib.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"MKQ0451\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	/**
	 * Here 335 = 158 + 161 + 16, and the execCICS and execSQL counts of 2 and 4 match the three
	 * tests before it.
	 */
	public void testWorkItem44622_13() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44622"+FS+"SOURCE";
		String fileName = "MKQ0455.c";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		String expected = 
				"{\n\"classify\": {\n\t\"name\":\"MKQ0455.c\",\n\t\"languageCd\":\"C\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"335\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"158\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"161\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"16\"},\n\t\t{\"type\":\"execCICS\", \"value\":\"2\"},\n\t\t{\"type\":\"execSQL\", \"value\":\"4\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"CICSBATC\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XKQ0000C.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XKQ0455C.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"decimal.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"stdlib.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"MKQ0455\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	/**
	 * This expectation has execSQL at 17 but no execCICS entry at all.
	 */
	public void testWorkItem44622_14() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44622"+FS+"SOURCE";
		String fileName = "PKO1679.c";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		// Attribute entries beyond the four line counts appear in only some expectations, so the
		// set of entries is part of what each expected string fixes. Here 111 + 303 + 154 = 568.
		String expected = 
				"{\n\"classify\": {\n\t\"name\":\"PKO1679.c\",\n\t\"languageCd\":\"C\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"568\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"111\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"303\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"154\"},\n\t\t{\"type\":\"execSQL\", \"value\":\"17\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XAG00QV\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XAG0SQL\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"#include\", \"name\":\"XKO1674\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"stdlib.h\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"PKO1679\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	/**
	 * This is a header file with no references.
	 */
	public void testWorkItem44622_15() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44622"+FS+"SOURCE";
		String fileName = "XKQ4607.h";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		// The expected text has no "references" key at all rather than an empty list. Here 5 + 30
		// + 7 = 42.
		String expected = 
				"{\n\"classify\": {\n\t\"name\":\"XKQ4607.h\",\n\t\"languageCd\":\"C\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"42\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"5\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"30\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"7\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"XKQ4607\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	
	/**
	 * This test reads from a different sample folder.
	 */
	public void testWorkItem44562() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44562"+FS+"SOURCE";
		String fileName = "B4CBMA52.cpy";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		// The .cpy file is expected to have language COB, two COPY references and zero blank
		// lines, so 3 + 9 + 0 = 12.
		String expected = 
				"{\n\"classify\": {\n\t\"name\":\"B4CBMA52.cpy\",\n\t\"languageCd\":\"COB\",\n\t\"attrs\": [\n\t\t{\"type\":\"recordCount\", \"value\":\"12\"},\n\t\t{\"type\":\"commentLines\", \"value\":\"3\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"9\"},\n\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n\t\t], \n\t\"references\": [\n\t\t{\"type\":\"COPY\", \"name\":\"B4CBMA02\", \"fileTypeCd\":\"INCL\"},\n\t\t{\"type\":\"COPY\", \"name\":\"B4CITMSC\", \"fileTypeCd\":\"INCL\"}\n\t\t], \n\t\"fileTypeCd\":\"INCL\",\n\t\"logicalName\":\"B4CBMA52\"\n\t}\n}";
		checkExpectedVsActual(expected, actual);
	}
	
	public void testWorkItem44533_01() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44533"+FS+"SOURCE";
		// The name has two extensions, yet the expected language is PLI and the name field keeps
		// the full HAG8320P.pli.txt.
		String fileName = "HAG8320P.pli.txt";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		// The expected file type is MAIN, and unlike the INCL cases there is no logicalName entry.
		// The attrs add procedure and OPTIONS counts, and the line counts give 19 + 37 + 15 = 71.
		String expected = 
				"{\n" + 
						"\"classify\": {\n" + 
						"\t\"name\":\"HAG8320P.pli.txt\",\n" + 
						"\t\"languageCd\":\"PLI\",\n" + 
						"\t\"attrs\": [\n" + 
						"\t\t{\"type\":\"recordCount\", \"value\":\"71\"},\n" + 
						"\t\t{\"type\":\"commentLines\", \"value\":\"19\"},\n" + 
						"\t\t{\"type\":\"nonCommentLines\", \"value\":\"37\"},\n" + 
						"\t\t{\"type\":\"blankLines\", \"value\":\"15\"},\n" + 
						"\t\t{\"type\":\"execSQL\", \"value\":\"1\"},\n" + 
						"\t\t{\"type\":\"procedure\", \"value\":\"1\"},\n" + 
						"\t\t{\"type\":\"OPTIONS\", \"value\":\"1\"}\n" + 
						"\t\t], \n" + 
						"\t\"references\": [\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"DB2SQLCA\", \"fileTypeCd\":\"INCL\"}\n" + 
						"\t\t], \n" + 
						"\t\"fileTypeCd\":\"MAIN\"\n" + 
						"\t}\n" + 
						"}";
		checkExpectedVsActual(expected, actual);
	}
	/**
	 * This is a C file expected with only line-count attributes and two #include references.
	 */
	public void testWorkItem44533_02() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44533"+FS+"SOURCE";
		String fileName = "MAG1016.c";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		// XAG1016 is listed before compat.h, and the counts give 340 + 398 + 87 = 825.
		String expected = 
				"{\n" + 
						"\"classify\": {\n" + 
						"\t\"name\":\"MAG1016.c\",\n" + 
						"\t\"languageCd\":\"C\",\n" + 
						"\t\"attrs\": [\n" + 
						"\t\t{\"type\":\"recordCount\", \"value\":\"825\"},\n" + 
						"\t\t{\"type\":\"commentLines\", \"value\":\"340\"},\n" + 
						"\t\t{\"type\":\"nonCommentLines\", \"value\":\"398\"},\n" + 
						"\t\t{\"type\":\"blankLines\", \"value\":\"87\"}\n" + 
						"\t\t], \n" + 
						"\t\"references\": [\n" + 
						"\t\t{\"type\":\"#include\", \"name\":\"XAG1016\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"#include\", \"name\":\"compat.h\", \"fileTypeCd\":\"INCL\"}\n" + 
						"\t\t], \n" + 
						"\t\"fileTypeCd\":\"INCL\",\n" + 
						"\t\"logicalName\":\"MAG1016\"\n" + 
						"\t}\n" + 
						"}";
		checkExpectedVsActual(expected, actual);
	}
	/**
	 * This is a PLI file typed INCL even though it has OPTIONS 1, so an OPTIONS count alone does
	 * not make an expectation MAIN.
	 */
	public void testWorkItem44533_03() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44533"+FS+"SOURCE";
		String fileName = "MKI1421.pli";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		// The expected attrs show 19 procedures, and the seven COPY references run in the order
		// given, starting with $CICSIMS. Here 300 + 853 + 38 = 1191.
		String expected = 
				"{\n" + 
						"\"classify\": {\n" + 
						"\t\"name\":\"MKI1421.pli\",\n" + 
						"\t\"languageCd\":\"PLI\",\n" + 
						"\t\"attrs\": [\n" + 
						"\t\t{\"type\":\"recordCount\", \"value\":\"1191\"},\n" + 
						"\t\t{\"type\":\"commentLines\", \"value\":\"300\"},\n" + 
						"\t\t{\"type\":\"nonCommentLines\", \"value\":\"853\"},\n" + 
						"\t\t{\"type\":\"blankLines\", \"value\":\"38\"},\n" + 
						"\t\t{\"type\":\"procedure\", \"value\":\"19\"},\n" + 
						"\t\t{\"type\":\"OPTIONS\", \"value\":\"1\"}\n" + 
						"\t\t], \n" + 
						"\t\"references\": [\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"$CICSIMS\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"BUILTIN2\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"COMPTIME\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"SKI1003\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"SKI1006\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"SKI1007\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"XKI1420M\", \"fileTypeCd\":\"INCL\"}\n" + 
						"\t\t], \n" + 
						"\t\"fileTypeCd\":\"INCL\",\n" + 
						"\t\"logicalName\":\"MKI1421\"\n" + 
						"\t}\n" + 
						"}";
		checkExpectedVsActual(expected, actual);
	}
	/**
	 * This PLI file is expected as MAIN and is one of two such cases, along with HAG8320P.pli.txt.
	 */
	public void testWorkItem44533_04() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44533"+FS+"SOURCE";
		String fileName = "PKI9600.pli";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		// The attrs here include execCICS, execSQL, three procedures and OPTIONS, and the counts
		// give 59 + 180 + 7 = 246.
		String expected = 
				"{\n" + 
						"\"classify\": {\n" + 
						"\t\"name\":\"PKI9600.pli\",\n" + 
						"\t\"languageCd\":\"PLI\",\n" + 
						"\t\"attrs\": [\n" + 
						"\t\t{\"type\":\"recordCount\", \"value\":\"246\"},\n" + 
						"\t\t{\"type\":\"commentLines\", \"value\":\"59\"},\n" + 
						"\t\t{\"type\":\"nonCommentLines\", \"value\":\"180\"},\n" + 
						"\t\t{\"type\":\"blankLines\", \"value\":\"7\"},\n" + 
						"\t\t{\"type\":\"execCICS\", \"value\":\"1\"},\n" + 
						"\t\t{\"type\":\"execSQL\", \"value\":\"1\"},\n" + 
						"\t\t{\"type\":\"procedure\", \"value\":\"3\"},\n" + 
						"\t\t{\"type\":\"OPTIONS\", \"value\":\"1\"}\n" + 
						"\t\t], \n" + 
						"\t\"references\": [\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"$CICSIMS\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"SAD218ST\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"COPY\", \"name\":\"XKI1018M\", \"fileTypeCd\":\"INCL\"}\n" + 
						"\t\t], \n" + 
						"\t\"fileTypeCd\":\"MAIN\"\n" + 
						"\t}\n" + 
						"}";
		checkExpectedVsActual(expected, actual);
	}
	/**
	 * This C file lists decimal.h as a plain #include, while the MKQ tests list it as a system
	 * #include, so the reference kind is compared along with the name.
	 */
	public void testWorkItem44533_05() {
		String sourceFolder = pluginFolder+"testData"+FS+"workItem44533"+FS+"SOURCE";
		String fileName = "PKL9001.c";
		String actual = cfc.getFilesMetadata(sourceFolder, fileName, null, null, null);

		// In the #include group, XKL1996.H comes before decimal.h, which fits an order where
		// uppercase letters sort before lowercase. Here 136 + 345 + 74 = 555.
		String expected = 
				"{\n" + 
						"\"classify\": {\n" + 
						"\t\"name\":\"PKL9001.c\",\n" + 
						"\t\"languageCd\":\"C\",\n" + 
						"\t\"attrs\": [\n" + 
						"\t\t{\"type\":\"recordCount\", \"value\":\"555\"},\n" + 
						"\t\t{\"type\":\"commentLines\", \"value\":\"136\"},\n" + 
						"\t\t{\"type\":\"nonCommentLines\", \"value\":\"345\"},\n" + 
						"\t\t{\"type\":\"blankLines\", \"value\":\"74\"},\n" + 
						"\t\t{\"type\":\"execSQL\", \"value\":\"13\"}\n" + 
						"\t\t], \n" + 
						"\t\"references\": [\n" + 
						"\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"#include\", \"name\":\"XKL1996.H\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"#include\", \"name\":\"decimal.h\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"#include\", \"name\":\"sqlproto.h\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"system #include\", \"name\":\"stdlib.h\", \"fileTypeCd\":\"INCL\"},\n" + 
						"\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"}\n" + 
						"\t\t], \n" + 
						"\t\"fileTypeCd\":\"INCL\",\n" + 
						"\t\"logicalName\":\"PKL9001\"\n" + 
						"\t}\n" + 
						"}";
		checkExpectedVsActual(expected, actual);
	}
}

/*
 * Regression tests for the classification scan. Each test builds a path to a SOURCE folder under
 * the test-data tree and asks ClassifyFileContent.getFilesMetadata for one file's metadata. It
 * then hands the returned text and a hand-written expected string to checkExpectedVsActual. The
 * expected text fixes the whole layout: a top-level classify object holding name, languageCd, an
 * attrs list of type/value counters, reference lists and fileTypeCd. That layout is indented with
 * tabs, and a space follows the comma after most closing array brackets.
 */
package com.ibm.teamz.classify.test;

import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.nio.charset.Charset;

import junit.framework.TestCase;

/**
 * JUnit 3 style: the runner finds each public no-argument method whose name begins with test by
 * reflection, so a renamed method without that prefix drops out of the run without any error.
 */
public class TestClassificationScanPlugIn extends TestCase {
    /**
     * Platform separator, so the test-data paths resolve on both Windows and Unix-style file
     * systems.
     */
    static final String FS = File.separator;
    /**
     * Display name of the JVM default charset, read once when the class loads. testWorkItem43314
     * compares it case-insensitively with UTF-8 to pick its expected output, so running the suite
     * under a different default encoding changes which expected block is checked.
     */
    static final String defaultCS = Charset.defaultCharset().displayName();
    /**
     * Scanner under test, shared by every test method; each call hands it a folder and a file name
     * and gets back the whole metadata document as one string.
     */
    private ClassifyFileContent cfc;

    public void testWorkItem44170() {
        // The path is pluginFolder followed by testData, the case folder and SOURCE, joined with
        // FS; because nothing is inserted between pluginFolder and testData, pluginFolder has to
        // end with a separator for this to name a subfolder.
        String inputFolder = pluginFolder+"testData"+FS+"workItem44170"+FS+"SOURCE";
        // The member name I54200 has no extension; the last three arguments are left null here, as
        // in the other tests.
        String actual = cfc.getFilesMetadata(inputFolder, "I54200", null, null, null);
        // The counts add up: 474 comment lines plus 3264 non-comment lines plus 0 blank lines give
        // the recordCount of 3738. References are grouped by type, with all MACRO entries before
        // the MACRO_DEF entries, and are alphabetical by name within each group. For this name
        // without an extension, the expected logicalName equals the name.
        String expected = "{\n" +
"\"classify\": {\n" +
"	\"name\":\"I54200\",\n" +
"	\"languageCd\":\"ASM\",\n" +
"	\"attrs\": [\n" +
"		{\"type\":\"recordCount\", \"value\":\"3738\"},\n" +
"		{\"type\":\"commentLines\", \"value\":\"474\"},\n" +
"		{\"type\":\"nonCommentLines\", \"value\":\"3264\"},\n" +
"		{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
"		{\"type\":\"nonCommentBefore1st\", \"value\":\"3\"},\n" +
"		{\"type\":\"nonCommentAfter1st\", \"value\":\"3251\"}\n" +
"		], \n" +
"	\"references\": [\n" +
"		{\"type\":\"MACRO\", \"name\":\"BLK\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"CALLPEM\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"H50001E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I53010E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54076E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54204E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54204EA\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54204EB\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54205E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54206E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54208E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54260E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54288E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54309E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54486E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I54487E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"I57101E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49000\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49008E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49015E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49017E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49019E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49035E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49074E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49102E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49CHGID\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49DGLEN\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"P49DISPL\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"U48004E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"U48022E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"U48023E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"U48024E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"U48090E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"U49000E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"U49001E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO\", \"name\":\"U49037E\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO_DEF\", \"name\":\"BLK\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO_DEF\", \"name\":\"CALLPEM\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO_DEF\", \"name\":\"CVBC\", \"fileTypeCd\":\"MAC\"},\n" +
"		{\"type\":\"MACRO_DEF\", \"name\":\"CVCC\", \"fileTypeCd\":\"MAC\"}\n" +
"		], \n" +
"	\"fileTypeCd\":\"INCL\",\n" +
"	\"logicalName\":\"I54200\"\n" +
"	}\n" +
"}";
        // The expected text is passed first and the actual text second; the outcome of the test
        // rests on this one call.
        checkExpectedVsActual(expected, actual);
    }

    /**
     * Expected comment and procedure counts depend on the platform default charset.
     */
    public void testWorkItem43314() {
        String inputFolder = pluginFolder+"testData"+FS+"workItem43314"+FS+"SOURCE";
        // The file name keeps its lower-case .pli extension, while both expected branches give
        // logicalName as LC2U026, upper case with the extension dropped.
        String actual = cfc.getFilesMetadata(inputFolder, "lc2u026.pli", null, null, null);
        // Both branches agree on recordCount 2514, blankLines 258, OPTIONS 1 and every reference;
        // they differ only in how lines split between comment and code and in the procedure count.
        // Under UTF-8: 556 + 1700 + 258 = 2514, with procedure 83. Otherwise: 488 + 1768 + 258 =
        // 2514, with procedure 71, so 68 lines move from comment to non-comment. Each of the 13
        // COPY names appears again as a ++INCLUDE reference.
        String expected = defaultCS.equalsIgnoreCase("UTF-8") ?
        "{\n" +
        "\"classify\": {\n" +
        "	\"name\":\"lc2u026.pli\",\n" +
        "	\"languageCd\":\"PLI\",\n" +
        "	\"attrs\": [\n" +
        "		{\"type\":\"recordCount\", \"value\":\"2514\"},\n" +
        "		{\"type\":\"commentLines\", \"value\":\"556\"},\n" +
        "		{\"type\":\"nonCommentLines\", \"value\":\"1700\"},\n" +
        "		{\"type\":\"blankLines\", \"value\":\"258\"},\n" +
        "		{\"type\":\"procedure\", \"value\":\"83\"},\n" +
        "		{\"type\":\"OPTIONS\", \"value\":\"1\"}\n" +
        "		], \n" +
        "	\"references\": [\n" +
        "		{\"type\":\"COPY\", \"name\":\"DMRBU401\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"DMRBU405\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"DMRI000\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"LC2BU010\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"LC2BU999\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"LCSC006P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"LCSC008P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"LCSC033P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"VMTBU001\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"VMTBU002\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"VMTBUPLI\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"VMTBUWTO\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"WKZSPTR\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"DMRBU401\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"DMRBU405\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"DMRI000\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"LC2BU010\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"LC2BU999\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"LCSC006P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"LCSC008P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"LCSC033P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"VMTBU001\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"VMTBU002\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"VMTBUPLI\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"VMTBUWTO\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"WKZSPTR\", \"fileTypeCd\":\"INCL\"}\n" +
        "		], \n" +
        "	\"fileTypeCd\":\"INCL\",\n" +
        "	\"logicalName\":\"LC2U026\"\n" +
        "	}\n" +
        "}"
        :
        "{\n" +
        "\"classify\": {\n" +
        "	\"name\":\"lc2u026.pli\",\n" +
        "	\"languageCd\":\"PLI\",\n" +
        "	\"attrs\": [\n" +
        "		{\"type\":\"recordCount\", \"value\":\"2514\"},\n" +
        "		{\"type\":\"commentLines\", \"value\":\"488\"},\n" +
        "		{\"type\":\"nonCommentLines\", \"value\":\"1768\"},\n" +
        "		{\"type\":\"blankLines\", \"value\":\"258\"},\n" +
        "		{\"type\":\"procedure\", \"value\":\"71\"},\n" +
        "		{\"type\":\"OPTIONS\", \"value\":\"1\"}\n" +
        "		], \n" +
        "	\"references\": [\n" +
        "		{\"type\":\"COPY\", \"name\":\"DMRBU401\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"DMRBU405\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"DMRI000\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"LC2BU010\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"LC2BU999\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"LCSC006P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"LCSC008P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"LCSC033P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"VMTBU001\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"VMTBU002\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"VMTBUPLI\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"VMTBUWTO\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"COPY\", \"name\":\"WKZSPTR\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"DMRBU401\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"DMRBU405\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"DMRI000\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"LC2BU010\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"LC2BU999\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"LCSC006P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"LCSC008P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"LCSC033P\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"VMTBU001\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"VMTBU002\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"VMTBUPLI\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"VMTBUWTO\", \"fileTypeCd\":\"INCL\"},\n" +
        "		{\"type\":\"++INCLUDE\", \"name\":\"WKZSPTR\", \"fileTypeCd\":\"INCL\"}\n" +
        "		], \n" +
        "	\"fileTypeCd\":\"INCL\",\n" +
        "	\"logicalName\":\"LC2U026\"\n" +
        "	}\n" +
        "}";

        // Compared against whichever block defaultCS selected, so a run under a charset other than
        // UTF-8 is still checked, against the second block, rather than skipped.
        checkExpectedVsActual(expected, actual);
    }


    /**
     * COBOL case. Besides line counts, it expects division counters, EXEC CICS and EXEC SQL
     * counts, a splittingNodes counter, a controlTransfers list and a cicsMaps block.
     */
    public void testWorkItem43461_01() {
        String inputFolder = pluginFolder+"testData"+FS+"workItem43461"+FS+"SOURCE";
        // Unlike the other two cases, the expected output here has fileTypeCd MAIN and no
        // logicalName entry.
        String actual = cfc.getFilesMetadata(inputFolder, "EPSCMORT.cbl", null, null, null);
        // Counts: 33 comment plus 206 non-comment plus 18 blank lines give 257 records.
        // controlTransfers lists the three CALL targets before the single LINK, and the references
        // put the SQL INCLUDE of SQLCA after the alphabetical COPY entries. The cicsMaps block
        // nests map EPMENU under mapSet EPSMORT, both typed literal, and its closing bracket is
        // followed by a comma with no space, unlike the other arrays.
        String expected = "{\n" +
                "\"classify\": {\n" +
                "	\"name\":\"EPSCMORT.cbl\",\n" +
                "	\"languageCd\":\"COB\",\n" +
                "	\"attrs\": [\n" +
                "		{\"type\":\"recordCount\", \"value\":\"257\"},\n" +
                "		{\"type\":\"commentLines\", \"value\":\"33\"},\n" +
                "		{\"type\":\"nonCommentLines\", \"value\":\"206\"},\n" +
                "		{\"type\":\"blankLines\", \"value\":\"18\"},\n" +
                "		{\"type\":\"execCICS\", \"value\":\"13\"},\n" +
                "		{\"type\":\"execSQL\", \"value\":\"3\"},\n" +
                "		{\"type\":\"identificationDivision\", \"value\":\"1\"},\n" +
                "		{\"type\":\"environmentDivision\", \"value\":\"1\"},\n" +
                "		{\"type\":\"dataDivision\", \"value\":\"1\"},\n" +
                "		{\"type\":\"procedureDivision\", \"value\":\"1\"},\n" +
                "		{\"type\":\"splittingNodes\", \"value\":\"19\"}\n" +
                "		], \n" +
                "	\"controlTransfers\": [\n" +
                "		{\"type\":\"CALL\", \"target\":\"EPSNBRVL\"},\n" +
                "		{\"type\":\"CALL\", \"target\":\"SUB1\"},\n" +
                "		{\"type\":\"CALL\", \"target\":\"SUB3\"},\n" +
                "		{\"type\":\"LINK\", \"target\":\"EPSMLIST\"}\n" +
                "		], \n" +
                "	\"references\": [\n" +
                "		{\"type\":\"COPY\", \"name\":\"DFHAID\", \"fileTypeCd\":\"INCL\"},\n" +
                "		{\"type\":\"COPY\", \"name\":\"EPSMORT\", \"fileTypeCd\":\"INCL\"},\n" +
                "		{\"type\":\"COPY\", \"name\":\"EPSMTCOM\", \"fileTypeCd\":\"INCL\"},\n" +
                "		{\"type\":\"COPY\", \"name\":\"EPSNBRPM\", \"fileTypeCd\":\"INCL\"},\n" +
                "		{\"type\":\"COPY\", \"name\":\"TATA\", \"fileTypeCd\":\"INCL\"},\n" +
                "		{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"}\n" +
                "		], \n" +
                "	\"cicsMaps\": [\n" +
                "		{\n" +
                "		\"mapSet\":\"EPSMORT\",\n" +
                "		\"mapSetType\":\"literal\",\n" +
                "		\"maps\": [\n" +
                "			{\"map\":\"EPMENU\", \"mapType\":\"literal\"}\n" +
                "			]\n" +
                "		}\n" +
                "		],\n" +
                "	\"fileTypeCd\":\"MAIN\"\n" +
                "	}\n" +
                "}";
        // Same argument order as the other two tests: expected text first, scanner output second.
        checkExpectedVsActual(expected, actual);
    }
}

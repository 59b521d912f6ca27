/*
 * Checks a shared ClassifyFileContent against sample source files by asking for metadata and
 * comparing the returned JSON text with a hand-written expected string. Most tests pass a
 * directory and a member name to getFilesMetadata, the stream tests pass it an opened InputStream,
 * and two tests ask getLanguageCd only for a language code. Paths are built from pluginFolder plus
 * FS-joined segments, and most comparisons go through checkExpectedVsActual. Several pairs of
 * tests expect the same counts for a file read by name and by stream, or under a plain and a
 * suffixed name, so a change to one expected block usually has to be mirrored in its twin.
 */
package com.ibm.teamz.classify.test;

import com.ibm.dmh.scan.classify.ScanProperties;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.io.InputStream;

import junit.framework.TestCase;

/**
 * junit.framework.TestCase finds each public void method whose name starts with test by reflection
 * and runs it as a separate test.
 */
public class TestClassificationScanPlugIn extends TestCase
{
    /**
     * Platform separator placed between path segments, so the same test data layout resolves
     * whichever separator the file system uses.
     */
    static final String FS = File.separator;
    /**
     * Classifier under test; each test calls it directly and reads back either a JSON metadata
     * string or a language code.
     */
    private ClassifyFileContent cfc;
    /**
     * Level handed to cfc.setDebug by the tests that forward it; tests calling setDebug(0) force
     * it off, and tests that skip the call leave cfc at whatever level it already has.
     */
    private int debug;

    public void testSampleSourceDirectory_68()
    {
        cfc.setDebug(debug);
        // Nothing is placed between pluginFolder and "testData", so the path only forms correctly
        // when pluginFolder ends with a separator; the result names a directory, and the member
        // inside it is picked by the second argument to getFilesMetadata.
        String filename = pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source";
        String actual = cfc.getFilesMetadata(filename, "DMHSRC25", null);
        // The literal carries the exact tabs, newlines and ", " after each closing bracket that
        // the output is expected to have. The four line counts add up: 14 comment + 28 non-comment
        // + 0 blank = 42 = recordCount. A DFHMSD attribute of 1 goes with fileTypeCd "MAP", and no
        // logicalName is expected.
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"DMHSRC25\",\n"+
        "	\"languageCd\":\"ASM\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"42\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"14\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"28\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"0\"},\n"+
        "		{\"type\":\"DFHMSD\", \"value\":\"1\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"MAP\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testSampleSourceDirectory_69()
    {
        cfc.setDebug(debug);
        String filename = pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source";
        String actual = cfc.getFilesMetadata(filename, "DMHSRC28", null);
        // Counts sum as 31 + 147 + 21 = 199. A references array sits between attrs and fileTypeCd,
        // listing COPY references to DMHSRC30 and DMHSRC31, each typed INCL; both members are
        // classified on their own in testSampleSourceDirectory_71 and _72 and come out INCL there
        // too, so these tests have to agree.
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"DMHSRC28\",\n"+
        "	\"languageCd\":\"PLI\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"199\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"31\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"147\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"21\"},\n"+
        "		{\"type\":\"procedure\", \"value\":\"3\"},\n"+
        "		{\"type\":\"OPTIONS\", \"value\":\"1\"}\n"+
        "		], \n"+
        "	\"references\": [\n"+
        "		{\"type\":\"COPY\", \"name\":\"DMHSRC30\", \"fileTypeCd\":\"INCL\"},\n"+
        "		{\"type\":\"COPY\", \"name\":\"DMHSRC31\", \"fileTypeCd\":\"INCL\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"MAIN\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testSampleSourceDirectory_70()
    {
        cfc.setDebug(debug);
        String filename = pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source";
        String actual = cfc.getFilesMetadata(filename, "DMHSRC29", null);
        // Here fileTypeCd "INCL" is followed by a logicalName field; in every expected string in
        // this class, logicalName appears exactly when fileTypeCd is INCL. Counts: 28 + 11 + 4 =
        // 43.
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"DMHSRC29\",\n"+
        "	\"languageCd\":\"PLI\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"43\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"28\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"11\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"4\"},\n"+
        "		{\"type\":\"execSQL\", \"value\":\"1\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"INCL\",\n"+
        "	\"logicalName\":\"DMHSRC29\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testSampleSourceDirectory_71()
    {
        // Forces debug off for this call instead of using the debug field.
        cfc.setDebug(0);
        String filename = pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source";
        String actual = cfc.getFilesMetadata(filename, "DMHSRC30", null);
        // No extra attributes and no references, so attrs ends right after blankLines; 14 + 12 + 2
        // = 28 lines.
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"DMHSRC30\",\n"+
        "	\"languageCd\":\"PLI\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"28\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"14\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"12\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"2\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"INCL\",\n"+
        "	\"logicalName\":\"DMHSRC30\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testSampleSourceDirectory_72()
    {
        // No setDebug call here, so cfc keeps whatever level an earlier call left on it.
        String filename = pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source";
        String actual = cfc.getFilesMetadata(filename, "DMHSRC31", null);
        // This member itself copies DMHSRC30, which completes the chain seen from DMHSRC28: 28
        // copies 30 and 31, and 31 copies 30. Counts: 27 + 167 + 40 = 234, with 9 procedure
        // entries.
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"DMHSRC31\",\n"+
        "	\"languageCd\":\"PLI\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"234\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"27\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"167\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"40\"},\n"+
        "		{\"type\":\"procedure\", \"value\":\"9\"}\n"+
        "		], \n"+
        "	\"references\": [\n"+
        "		{\"type\":\"COPY\", \"name\":\"DMHSRC30\", \"fileTypeCd\":\"INCL\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"INCL\",\n"+
        "	\"logicalName\":\"DMHSRC31\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testSampleSourceDirectory_73()
    {
        cfc.setDebug(debug);
        String filename = pluginFolder+"testData"+FS+"RAA"+FS+"sample"+FS+"source";
        String actual = cfc.getFilesMetadata(filename, "DMHSRC32", null);
        // A "COB" member typed INCL with a logicalName; counts 14 + 29 + 0 = 43.
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"DMHSRC32\",\n"+
        "	\"languageCd\":\"COB\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"43\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"14\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"29\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"INCL\",\n"+
        "	\"logicalName\":\"DMHSRC32\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalFile_01()
    {
        cfc.setDebug(0);
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"2009-Jun-24_nullPointerException";
        // The member is asked for by its full file name including the ".cpy" suffix.
        String actual = cfc.getFilesMetadata(filename, "ordrset.cpy", null);
        // logicalName is expected as "ORDRSET", which is the name "ordrset.cpy" with the suffix
        // dropped and the letters upper-cased, while name keeps the file name as given. Counts: 6
        // + 58 + 0 = 64.
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"ordrset.cpy\",\n"+
        "	\"languageCd\":\"COB\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"64\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"6\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"58\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"+  
        "		], \n"+
        "	\"fileTypeCd\":\"INCL\",\n"+
        "	\"logicalName\":\"ORDRSET\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalFile_02()
    {
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"plugin"+FS+"parse_pacbase"+FS+"com.ibm.teamz.deliver.parse.service";
        // A dot file whose language is expected as "XML" with fileTypeCd "UNKN" and no
        // logicalName.
        String actual = cfc.getFilesMetadata(filename, ".project", null);
        // The one expected block where the counts do not sum: recordCount is 28 while comment,
        // non-comment and blank counts are all 0.
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\".project\",\n"+
        "	\"languageCd\":\"XML\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"28\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"0\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"0\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"UNKN\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalFile_03()
    {
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"2009-Aug-04_stringIndexOutOfRange";
        // The member has no suffix, yet it is expected as "ASM" with fileTypeCd "MAP"; counts 2 +
        // 109 + 1 = 112.
        String actual = cfc.getFilesMetadata(filename, "EPSMLIS", null);
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"EPSMLIS\",\n"+
        "	\"languageCd\":\"ASM\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"112\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"109\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"1\"},\n"+
        "		{\"type\":\"DFHMSD\", \"value\":\"1\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"MAP\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalFile_04()
    {
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"2009-Aug-04_stringIndexOutOfRange";
        // Same directory and the same expected block as testExternalFile_03 apart from name, so
        // the ".bms" suffix is expected to change neither the language, the counts nor the MAP
        // type.
        String actual = cfc.getFilesMetadata(filename, "EPSMLIS.bms", null);
       String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"EPSMLIS.bms\",\n"+
        "	\"languageCd\":\"ASM\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"112\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"109\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"1\"},\n"+
        "		{\"type\":\"DFHMSD\", \"value\":\"1\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"MAP\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalFile_05()
    {
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"2009-Aug-07_cobolFileUnknown";
        String actual = cfc.getFilesMetadata(filename, "EPSCSMRD", null);
        // The call targets are kept in their own string that ends in "], " without a newline; it
        // is spliced into expected after a tab and before "\n", so the array lands between attrs
        // and fileTypeCd with the same layout as the other arrays. The 17 targets are in ascending
        // character order, e.g. CEE3SRP before CEECMI because '3' sorts before 'C'.
        String controlTransfers =
                "\"controlTransfers\": [\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEE3SRP\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEECMI\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEEHDLR\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEEHDLU\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEEMGET\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEEMRCE\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEENCOD\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEESGL\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRC\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRI\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRJ\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRK\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRL\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRO\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRX\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"XCHRFLTR\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"XWSPFLTR\"}\n"+
                "		], ";
        // Counts: 166 + 3886 + 0 = 4052. The three division attributes each report 13, alongside
        // 12 for execCICS and 247 for splittingNodes.
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"EPSCSMRD\",\n"+
        "	\"languageCd\":\"COB\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"4052\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"166\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"3886\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"0\"},\n"+
        "		{\"type\":\"execCICS\", \"value\":\"12\"},\n"+
        "		{\"type\":\"identificationDivision\", \"value\":\"13\"},\n"+
        "		{\"type\":\"dataDivision\", \"value\":\"13\"},\n"+
        "		{\"type\":\"procedureDivision\", \"value\":\"13\"},\n"+
        "		{\"type\":\"splittingNodes\", \"value\":\"247\"}\n"+
        "		], \n"+
        "	"+controlTransfers+"\n"+
        "	\"fileTypeCd\":\"MAIN\""+"\n"+
        "	}"+"\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalFile_06()
    {
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"2009-Aug-07_cobolFileUnknown";
        // Same directory as testExternalFile_05 with another file name; the expected block matches
        // that test apart from name, so the ".cbl-2" suffix is expected to leave the
        // classification unchanged.
        String actual = cfc.getFilesMetadata(filename, "EPSCSMRD.cbl-2", null);
        String controlTransfers =
                "\"controlTransfers\": [\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEE3SRP\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEECMI\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEEHDLR\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEEHDLU\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEEMGET\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEEMRCE\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEENCOD\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"CEESGL\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRC\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRI\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRJ\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRK\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRL\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRO\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"EPSCSMRX\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"XCHRFLTR\"},\n"+
                "		{\"type\":\"CALL\", \"target\":\"XWSPFLTR\"}\n"+
                "		], ";
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"EPSCSMRD.cbl-2\",\n"+
        "	\"languageCd\":\"COB\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"4052\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"166\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"3886\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"0\"},\n"+
        "		{\"type\":\"execCICS\", \"value\":\"12\"},\n"+
        "		{\"type\":\"identificationDivision\", \"value\":\"13\"},\n"+
        "		{\"type\":\"dataDivision\", \"value\":\"13\"},\n"+
        "		{\"type\":\"procedureDivision\", \"value\":\"13\"},\n"+
        "		{\"type\":\"splittingNodes\", \"value\":\"247\"}\n"+
        "		], \n"+
        "	"+controlTransfers+"\n"+
        "	\"fileTypeCd\":\"MAIN\""+"\n"+
        "	}"+"\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalFile_07()
    {
        // A freshly constructed ScanProperties with no setter called on it is passed straight
        // through.
        ScanProperties props = new ScanProperties();
        String filename = pluginFolder+"testData"+FS+"workItem15310"+FS+"SOURCE";
        // RTVAL.txt is expected to come out as "COB" even though its suffix is ".txt", so that
        // suffix must not force a different language code.
        String actual = cfc.getLanguageCd(filename, "RTVAL.txt", props);
        String expected ="COB";
        assertEquals(actual, expected);
    }

    public void testExternalFile_08()
    {
        ScanProperties props = new ScanProperties();
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"SOURCE";
        // Same kind of check as testExternalFile_07, here for a file named "COBOL.test" and
        // compared through checkExpectedVsActual.
        String actual = cfc.getLanguageCd(filename, "COBOL.test", props);
        String expected ="COB";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalStream_01()
    {
        cfc.setDebug(debug);
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"2009-Jun-24_nullPointerException"+FS+"ordrset.cpy";
        // This time the path includes the file name, since the stream form of getFilesMetadata
        // takes no directory or member name.
        InputStream is = getInputStream(filename);
        String actual = cfc.getFilesMetadata(is);
        // Same counts and type as testExternalFile_01 for the same file, but name and logicalName
        // are both expected as "" because only a stream is passed; fileTypeCd INCL still brings in
        // a logicalName field, just empty.
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"\",\n"+
        "	\"languageCd\":\"COB\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"64\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"6\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"58\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"INCL\",\n"+
        "	\"logicalName\":\"\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalStream_02()
    {
        cfc.setDebug(debug);
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"plugin"+FS+"parse_pacbase"+FS+"com.ibm.teamz.deliver.parse.service"+FS+".project";
        InputStream is = getInputStream(filename);
        // Stream counterpart of testExternalFile_02: same XML counts and UNKN type, with name ""
        // and no logicalName.
        String actual = cfc.getFilesMetadata(is);
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"\",\n"+
        "	\"languageCd\":\"XML\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"28\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"0\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"0\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"UNKN\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalStream_03()
    {
        cfc.setDebug(debug);
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"2009-Aug-04_stringIndexOutOfRange"+FS+"EPSMLIS";
        InputStream is = getInputStream(filename);
        // Stream counterpart of testExternalFile_03; only name changes, to "".
        String actual = cfc.getFilesMetadata(is);
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"\",\n"+
        "	\"languageCd\":\"ASM\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"112\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"109\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"1\"},\n"+
        "		{\"type\":\"DFHMSD\", \"value\":\"1\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"MAP\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }

    public void testExternalStream_04()
    {
        cfc.setDebug(debug);
        String filename = pluginFolder+"testData"+FS+"RTCz"+FS+"2009-Aug-04_stringIndexOutOfRange"+FS+"EPSMLIS.bms";
        InputStream is = getInputStream(filename);
        // Reads EPSMLIS.bms as a stream, and the expected block is identical to
        // testExternalStream_03, so through a stream the two files are expected to classify the
        // same.
        String actual = cfc.getFilesMetadata(is);
        String expected ="{\n"+
        "\"classify\": {\n"+
        "	\"name\":\"\",\n"+
        "	\"languageCd\":\"ASM\",\n"+
        "	\"attrs\": [\n"+
        "		{\"type\":\"recordCount\", \"value\":\"112\"},\n"+
        "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"+
        "		{\"type\":\"nonCommentLines\", \"value\":\"109\"},\n"+
        "		{\"type\":\"blankLines\", \"value\":\"1\"},\n"+
        "		{\"type\":\"DFHMSD\", \"value\":\"1\"}\n"+
        "		], \n"+
        "	\"fileTypeCd\":\"MAP\"\n"+
        "	}\n"+
        "}";
        checkExpectedVsActual(expected, actual);
    }
}

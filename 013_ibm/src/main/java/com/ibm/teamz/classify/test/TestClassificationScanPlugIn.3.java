/*
 * Checks that ClassifyFileContent classifies sample PL/I and C sources kept under
 * testData/workItem44622/SOURCE below pluginFolder. Most tests call getFilesMetadata with a folder
 * and a file name and get back JSON-style text. That text holds a classify block with the name, a
 * language code, line and statement counts, a sorted reference list, a file type and a logical
 * name. One test instead feeds the same PL/I file to scan as a stream and renders the returned
 * IScannerData with getScannerDataAsString. Every test builds its expected text as a literal and
 * passes it, with the actual text, to checkExpectedVsActual. The tests share the cfc field and the
 * FS and defaultCS constants.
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
 * The "nls" token suppresses warnings about non-externalized string literals, which this class is
 * full of in its expected outputs.
 */
@SuppressWarnings("nls")
public class TestClassificationScanPlugIn extends TestCase {

    /**
     * Paths are built by joining pieces with the platform separator, so on a system using "/" the
     * folder becomes pluginFolder + "testData/workItem44622/SOURCE".
     */
    static final String FS = File.separator;
    /**
     * The JVM default charset's display name is read once, when the class initializes.
     * testWorkItem44622_06 compares it case-insensitively with "UTF-8" to choose between two sets
     * of expected line counts.
     */
    static final String defaultCS = Charset.defaultCharset().displayName();
    
	/**
	 * This is the classifier under test. Every test method reaches it, either through
	 * getFilesMetadata or through scan.
	 */
	private ClassifyFileContent cfc;


    /**
     * Classifies MKI0235.pli. The expected counts add up to recordCount either way: 1020 + 4387 +
     * 217 = 5624 under UTF-8, and 1053 + 4354 + 217 = 5624 otherwise. Only 33 lines move between
     * the comment and non-comment totals, and blank lines stay at 217.
     */
    public void testWorkItem44622_06() {
        //  fileTypeCd=INCL
        String expected;
        String actual;
        
        // The folder and the file name are passed separately, and the last three arguments are
        // null. The logicalName expected back is the file name without its extension: MKI0235.pli
        // gives MKI0235.
        actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE", "MKI0235.pli", null, null, null);
                
        // The comment and non-comment line counts depend on the default charset.
        expected = "{\n"
                + "\"classify\": {\n"
                + "\t\"name\":\"MKI0235.pli\",\n"
                + "\t\"languageCd\":\"PLI\",\n"
                + "\t\"attrs\": [\n"
                + "\t\t{\"type\":\"recordCount\", \"value\":\"5624\"},"
        
                + (defaultCS.equalsIgnoreCase("UTF-8")
                                ? "\n\t\t{\"type\":\"commentLines\", \"value\":\"1020\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"4387\"},"
                                : "\n\t\t{\"type\":\"commentLines\", \"value\":\"1053\"},\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"4354\"},")
                
                + "\n\t\t{\"type\":\"blankLines\", \"value\":\"217\"},"
                + "\n\t\t{\"type\":\"execCICS\", \"value\":\"15\"},"
                + "\n\t\t{\"type\":\"execSQL\", \"value\":\"72\"},"
                + "\n\t\t{\"type\":\"procedure\", \"value\":\"97\"}"
                + "\n\t\t], "
                + "\n\t\"references\": ["
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"$CICSIMS\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"$KAVIC01\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"$KAVIC02\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"$KAVIS01\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"$KAVIS02\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"$KAVIS03\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"$KAVIS04\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"BUILTIN2\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"COMPTIME\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"DB2SQLCA\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"DLIDEFST\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"ILV0570P\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"KI235D\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SAD218ST\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SDC003DC\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SDC100DC\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SDP110DC\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SKI001KI\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SKI001SP\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SKI001ZB\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SKI005CH\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SKI10000\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SKI235TB\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"STM001\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SZB001\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0002\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0020\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0021\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0022\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0031\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0041\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0042\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0048\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0050\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0051\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0054\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0062\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0068\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0069\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0070\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0072\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0074\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0075\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0101\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XDC0001M\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI0997\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI0998\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI1001\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI1003\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI1004\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI1010P\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI1016P\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI1018P\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI1019P\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI1020P\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI1030P\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI1300P\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKI7002\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XTM0033P\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XZB0011\", \"fileTypeCd\":\"INCL\"}"
                + "\n\t\t], "
                + "\n\t\"fileTypeCd\":\"INCL\","
                + "\n\t\"logicalName\":\"MKI0235\""
                + "\n\t}"
                + "\n}";
        
        // The literal fixes exact layout as well as values. The last attrs and references entries
        // carry no trailing comma, each closing "], " keeps a trailing space, and all 58 COPY
        // names appear in ascending character order with the '$' names first.
        checkExpectedVsActual(expected, actual);

    }

    /**
     * Scans MKL4887.pli as a raw stream rather than by folder and name. No file name reaches the
     * scanner, so the expected logicalName is null, while language PLI and file type INCL are
     * still expected.
     */
    public void testWorkItem44622_07a() { 
        String     expected;
        String     actual;
        InputStream is;
        
        // If we scan an include we should get the following.
        is = getInputStream(pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE" + FS + "MKL4887.pli");
        // An empty property map is passed, and the expected rendering shows an empty "properties:"
        // section.
        Map<String, String>properties = new HashMap<String, String>();
        IScannerData scannerData      = cfc.scan(is, properties);
        // Asserting non-null here makes a missing result fail at this point rather than inside the
        // string rendering below.
        assertNotNull(scannerData);
        // Five header lines are followed by ten dependencies of four lines each, 45 lines in all.
        // Each dependency reads fileType, logicalName, path (null in every case), then
        // referenceType. "dependencies: " ends with a space and "properties:" does not, so
        // whitespace must match. The ten names and their order are the same as the references that
        // testWorkItem44622_07b expects from getFilesMetadata for this file.
        expected = "    logicalName: null" + "\n" + 
                   "    language: PLI" + "\n" + 
                   "    fileType: INCL" + "\n" + 
                   "    properties:" + "\n" +
                   "    dependencies: " + "\n" + 
                   "      fileType: INCL" + "\n" + 
                   "      logicalName: $CICSIMS" + "\n" +
                   "      path: null" + "\n" +
                   "      referenceType: COPY" + "\n" + 
                   "      fileType: INCL" + "\n" + 
                   "      logicalName: BUILTIN2" + "\n" +
                   "      path: null" + "\n" +
                   "      referenceType: COPY" + "\n" + 
                   "      fileType: INCL" + "\n" + 
                   "      logicalName: COMPTIME" + "\n" +
                   "      path: null" + "\n" +
                   "      referenceType: COPY" + "\n" + 
                   "      fileType: INCL" + "\n" + 
                   "      logicalName: DB2SQLCA" + "\n" +
                   "      path: null" + "\n" +
                   "      referenceType: COPY" + "\n" + 
                   "      fileType: INCL" + "\n" + 
                   "      logicalName: SMKV0001" + "\n" +
                   "      path: null" + "\n" +
                   "      referenceType: COPY" + "\n" + 
                   "      fileType: INCL" + "\n" + 
                   "      logicalName: TKL5501" + "\n" +
                   "      path: null" + "\n" +
                   "      referenceType: COPY" + "\n" + 
                   "      fileType: INCL" + "\n" + 
                   "      logicalName: TKL5502" + "\n" +
                   "      path: null" + "\n" +
                   "      referenceType: COPY" + "\n" + 
                   "      fileType: INCL" + "\n" + 
                   "      logicalName: TKL5529" + "\n" +
                   "      path: null" + "\n" +
                   "      referenceType: COPY" + "\n" + 
                   "      fileType: INCL" + "\n" + 
                   "      logicalName: TKL5531" + "\n" +
                   "      path: null" + "\n" +
                   "      referenceType: COPY" + "\n" + 
                   "      fileType: INCL" + "\n" + 
                   "      logicalName: XKL4887M" + "\n" +
                   "      path: null" + "\n" +
                   "      referenceType: COPY" + "\n";       
        
        // The scanner data is turned into text here, so its comparison with the expected lines
        // depends on how getScannerDataAsString formats each field.
        actual = getScannerDataAsString(scannerData);
        checkExpectedVsActual(expected, actual);
    }
    
    /**
     * Runs the same file as testWorkItem44622_07a through the metadata path. The counts add up
     * without any charset branch: 333 + 541 + 118 = 992.
     */
    public void testWorkItem44622_07b() {
        String expected;
        String actual;
        // The reference names here match the dependency names in testWorkItem44622_07a, so the two
        // paths are expected to agree on what MKL4887.pli includes.
        expected = "{\n"
                + "\"classify\": {\n"
                + "\t\"name\":\"MKL4887.pli\",\n"
                + "\t\"languageCd\":\"PLI\",\n"
                + "\t\"attrs\": [\n"
                + "\t\t{\"type\":\"recordCount\", \"value\":\"992\"},"
                + "\n\t\t{\"type\":\"commentLines\", \"value\":\"333\"},"
                + "\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"541\"},"
                + "\n\t\t{\"type\":\"blankLines\", \"value\":\"118\"},"
                + "\n\t\t{\"type\":\"execCICS\", \"value\":\"1\"},"
                + "\n\t\t{\"type\":\"execSQL\", \"value\":\"10\"},"
                + "\n\t\t{\"type\":\"procedure\", \"value\":\"10\"}"
                + "\n\t\t], "
                + "\n\t\"references\": [" 
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"$CICSIMS\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"BUILTIN2\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"COMPTIME\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"DB2SQLCA\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"SMKV0001\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKL5501\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKL5502\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKL5529\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKL5531\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKL4887M\", \"fileTypeCd\":\"INCL\"}"
                + "\n\t\t], "
                + "\n\t\"fileTypeCd\":\"INCL\","
                + "\n\t\"logicalName\":\"MKL4887\""
                + "\n\t}"
                + "\n}";

        // Unlike the first test, the expected text is built before the call. The order has no
        // effect because the two values are independent until they are compared.
        actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE", "MKL4887.pli", null, null, null);
        
        checkExpectedVsActual(expected, actual);
    }

    /**
     * Classifies MKO6213.pli, whose counts sum as 498 + 1009 + 256 = 1763.
     */
    public void testWorkItem44622_08() {
        String actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE", "MKO6213.pli", null, null, null);
        // This literal has no execCICS entry, so output that included one for this file would not
        // match. A $CICSIMS COPY reference is still expected.
        String expected = "{\n"
                + "\"classify\": {\n"
                + "\t\"name\":\"MKO6213.pli\",\n"
                + "\t\"languageCd\":\"PLI\",\n"
                + "\t\"attrs\": [\n"
                + "\t\t{\"type\":\"recordCount\", \"value\":\"1763\"},"
                + "\n\t\t{\"type\":\"commentLines\", \"value\":\"498\"},"
                + "\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"1009\"},"
                + "\n\t\t{\"type\":\"blankLines\", \"value\":\"256\"},"
                + "\n\t\t{\"type\":\"execSQL\", \"value\":\"21\"},"
                + "\n\t\t{\"type\":\"procedure\", \"value\":\"30\"}"
                + "\n\t\t], "
                + "\n\t\"references\": ["
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"$CICSIMS\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"BUILTIN2\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"DB2SQLCA\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKI0051\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKO0019\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKO0032\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKO0036\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKO0074\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKO0149\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKO0151\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKO0253\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"TKO0500\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"X9000536\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"X9KI0001\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKO5114P\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"COPY\", \"name\":\"XKO6213M\", \"fileTypeCd\":\"INCL\"}"
                + "\n\t\t], "
                + "\n\t\"fileTypeCd\":\"INCL\","
                + "\n\t\"logicalName\":\"MKO6213\""
                + "\n\t}"
                + "\n}";

        // The sixteen COPY names are in ascending order, running from $CICSIMS to XKO6213M.
        checkExpectedVsActual(expected, actual);
    }

    /**
     * Classifies the C source MKQ0417.c, expecting languageCd C. The counts sum as 163 + 181 + 16
     * = 360, and the attrs list has execCICS and execSQL but no procedure entry.
     */
    public void testWorkItem44622_09() {
        String actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem44622" + FS + "SOURCE", "MKQ0417.c", null, null, null);
        // Three reference types appear: the SQL INCLUDE of SQLCA comes first, then the quoted
        // #include entries, then the system #include entries. Names are ascending within each
        // group. The .h extensions are kept, while CICSBATC has none, and every reference carries
        // fileTypeCd INCL.
        String expected = "{\n"
                + "\"classify\": {\n"
                + "\t\"name\":\"MKQ0417.c\",\n"
                + "\t\"languageCd\":\"C\",\n"
                + "\t\"attrs\": [\n"
                + "\t\t{\"type\":\"recordCount\", \"value\":\"360\"},"
                + "\n\t\t{\"type\":\"commentLines\", \"value\":\"163\"},"
                + "\n\t\t{\"type\":\"nonCommentLines\", \"value\":\"181\"},"
                + "\n\t\t{\"type\":\"blankLines\", \"value\":\"16\"},"
                
                + "\n\t\t{\"type\":\"execCICS\", \"value\":\"2\"},"
                
                + "\n\t\t{\"type\":\"execSQL\", \"value\":\"4\"}"
                + "\n\t\t], "
                + "\n\t\"references\": ["
                + "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"},"       
                + "\n\t\t{\"type\":\"#include\", \"name\":\"CICSBATC\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"#include\", \"name\":\"XKQ0000C.h\", \"fileTypeCd\":\"INCL\"},"
                
                + "\n\t\t{\"type\":\"#include\", \"name\":\"XKQ0417C.h\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"system #include\", \"name\":\"decimal.h\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"system #include\", \"name\":\"stdlib.h\", \"fileTypeCd\":\"INCL\"},"
                + "\n\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"}"
                + "\n\t\t], "
                + "\n\t\"fileTypeCd\":\"INCL\","
                + "\n\t\"logicalName\":\"MKQ0417\""
                + "\n\t}"
                + "\n}";                

        // The file itself is expected as INCL with logicalName MKQ0417, its name without ".c".
        checkExpectedVsActual(expected, actual);    
    }
    
}

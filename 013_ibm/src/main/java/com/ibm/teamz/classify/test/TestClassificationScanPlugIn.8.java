/*
 * Runs the classification scanner on one COBOL source and checks its metadata text against a
 * hard-coded JSON-style string. The single test asks cfc for the metadata of a file in a test-data
 * folder, builds the expected string in two steps, and passes expected and actual to
 * checkExpectedVsActual. The first step chooses between two headers based on the JVM's default
 * charset, because only the record count and the blank-line count differ between the two cases.
 * The second step appends the division counts, the references and the file type, which are the
 * same in both cases. The separator and charset constants are shared by the class, and the cfc
 * field must be set before the test method runs.
 */
package com.ibm.teamz.classify.test;

import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.nio.charset.Charset;

import junit.framework.TestCase;

/**
 * A JUnit 3 TestCase: the runner finds each public void method whose name starts with test by
 * reflection and calls it with no arguments. The only instance state is cfc. The two static finals
 * are computed once, when the class is loaded, so every test in the class sees the same separator
 * and charset name. A default charset that is somehow different later in the same JVM run would
 * not be picked up by defaultCS.
 */
public class TestClassificationScanPlugIn extends TestCase {
        /**
         * Holds the platform's name separator, so the test-data path is built with the separator
         * of the machine running the test instead of a hard-coded slash. For example, on a
         * Unix-like system the joined tail reads testData/<folder>/SOURCE, and on Windows each
         * slash is a backslash. No separator is put between pluginFolder and testData, so
         * pluginFolder must already end with one for the path to resolve.
         */
        static final String FS = File.separator;
        /**
         * Holds the name of the JVM's default charset, which decides which expected header the
         * test uses. For the standard charsets, displayName returns the canonical name, such as
         * UTF-8. The test compares it with equalsIgnoreCase, so a lower-case spelling of UTF-8
         * also picks the first branch. Any other default, such as a single-byte Windows or ISO
         * charset, falls to the second branch. The value is read once, so to test the other branch
         * you must start a JVM with a different default charset.
         */
        static final String defaultCS = Charset.defaultCharset().displayName();
        /**
         * The scanner under test. The shown code only reads this field and never assigns it, so it
         * must refer to a ClassifyFileContent instance before the test method runs. Otherwise the
         * getFilesMetadata call throws a NullPointerException, and the test stops before any
         * comparison. Because it is an instance field rather than a local variable, the same
         * object is available to every test method run on this instance.
         */
        private ClassifyFileContent cfc;

        /**
         * Checks the full metadata of one COBOL program: its line counts, its division counts, the
         * number of EXEC SQL blocks and splitting nodes, and every COPY and SQL INCLUDE reference.
         * The expected text is built in two steps: a header chosen by charset, then a tail that is
         * appended unchanged. In each header, commentLines plus nonCommentLines plus blankLines
         * equals recordCount. Under UTF-8 that is 3030 + 5325 + 574 = 8929. Otherwise it is 3030 +
         * 5325 + 575 = 8930. So the one extra record read under the other charset is counted as a
         * blank line.
         */
        public void testWorkItem43461_02() {
    		// Asks the scanner for the metadata of one named file, passing the folder path and the
    		// file name as separate arguments, with null for the last three arguments. The folder
    		// is pluginFolder followed by testData, a subfolder and SOURCE, joined with FS. The
    		// result is a String that is later compared as a whole with the expected text. If the
    		// source file in that folder changes, the counts and the reference list below must be
    		// updated together.
    		String actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS + "workItem43461" + FS + "SOURCE",
    						                     "GTUWM300.cbl", null, null, null);
    		// record and blank line counts depend on the platform's default charset
    		String expected = defaultCS.equalsIgnoreCase("UTF-8") ?
    		          "{\n\"classify\": {\n" + 
    		    		    "\t\"name\":\"GTUWM300.cbl\",\n" +
    		    		    "\t\"languageCd\":\"COB\",\n" +
    		    		    "\t\"attrs\": [\n" +
    		    		    "\t\t{\"type\":\"recordCount\", \"value\":\"8929\"},\n" +
    		    		    "\t\t{\"type\":\"commentLines\", \"value\":\"3030\"},\n" +
    		    		    "\t\t{\"type\":\"nonCommentLines\", \"value\":\"5325\"},\n" +
    		    		    "\t\t{\"type\":\"blankLines\", \"value\":\"574\"}," :
    		          "{\n\"classify\": {\n" + 
    		    		    "\t\"name\":\"GTUWM300.cbl\",\n" +
    		    		    "\t\"languageCd\":\"COB\",\n" +
    		    		    "\t\"attrs\": [\n" +
    		    		    "\t\t{\"type\":\"recordCount\", \"value\":\"8930\"},\n" +
    		    		    "\t\t{\"type\":\"commentLines\", \"value\":\"3030\"},\n" +
    		    		    "\t\t{\"type\":\"nonCommentLines\", \"value\":\"5325\"},\n" +
    		    		    "\t\t{\"type\":\"blankLines\", \"value\":\"575\"},";
    		          // Appends the part of the expected text that is the same for both charsets.
    		          // First come the remaining attributes: execSQL at 163, a count of 1 for each
    		          // of the four divisions, and splittingNodes at 588, which has no trailing
    		          // comma because it closes the attrs array. Next is the references array: 17
    		          // COPY entries, then the SQL INCLUDE entries, each with fileTypeCd INCL. The
    		          // last entry has no trailing comma. Finally comes the top-level fileTypeCd
    		          // MAIN. The text spells out every tab, newline, comma and space, including
    		          // the space after each closing bracket. Any change in order or spacing
    		          // changes the string.
    		          expected += "\n\t\t{\"type\":\"execSQL\", \"value\":\"163\"}," +
    		    		    "\n\t\t{\"type\":\"identificationDivision\", \"value\":\"1\"}," +
    		    		    "\n\t\t{\"type\":\"environmentDivision\", \"value\":\"1\"}," +
    		    		    "\n\t\t{\"type\":\"dataDivision\", \"value\":\"1\"}," +
    		    		    "\n\t\t{\"type\":\"procedureDivision\", \"value\":\"1\"}," +
    		    		    "\n\t\t{\"type\":\"splittingNodes\", \"value\":\"588\"}" +
    		    		"\n\t\t], " +
    		    		"\n\t\"references\": [" +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUB3000\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUB3001\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUB3003\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUBDME\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUBELAO\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUBMLQ0\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUBMLQ1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUBSMO0\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUBTOT0\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUF3000\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUF3001\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUF3003\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUFDME\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUFMLQ0\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUFMLQ1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUFSMO0\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"COPY\", \"name\":\"GTUFTOT0\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTAPE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTAPERS1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTAPESL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTAULTMO\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCAL\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCALSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCAM\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCAMSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCAU\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCAUSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCCC\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCCCSL2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCED\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCEDCL4\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCEDDC4\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCEDFC4\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCEDOC4\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCEDSL5\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTCEDUP1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTDIV\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTDIVCL2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTDIVDC2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTDIVFC2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTDIVOC2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTDIVSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTELA\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTELACL5\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTELADC5\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTELAFC5\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTELAOC5\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTELASL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTELASL6\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTELAUP2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTENT\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTENTSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTERRSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTFND\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTFNDSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTFPI\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTGIRC\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTIST\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTISTSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTISTUP1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTLGS\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTLGSSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTLIN\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTLINSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTLINSL2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTLINUP2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTMER\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTMERSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTMLQ\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTNMN\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTNMNSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPAE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPAESL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPERQTZ\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPSA\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPSACL5\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPSADC4\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPSADC5\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPSAFC5\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPSAOC5\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPSASL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPSAUP1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPTI\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPTICL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPTIDC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPTIFC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTPTIOC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTQTZ\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSEE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSEECL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSEEDC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSEEFC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSEEOC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMO\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMOAAH\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMOCL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMOCL6\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMOCLD\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMODAH\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMODC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMODC6\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMODCD\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMOFC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMOFC6\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMOFCD\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMOOC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMOOC6\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSMOOCD\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSRSELA\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSTM\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSTMSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSULTMO\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSVM\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSVMCL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSVMDC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSVMFC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSVMOC1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSVMUP1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTSVMUP2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTTIT\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTTITSL1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTTITUP1\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTTITUP2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAABEN\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAANEE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAANVM\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUABLOC\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUACAMB\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUACAUS\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUACEEU\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUACHMX\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUACLGG\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUADTBO\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUADTEF\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAFSMO\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAIMEU\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAKSTD\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAMC35\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAMC36\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUANVTA\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAP105\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAPRIO\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUAQTZI\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUASCCE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUASPEC\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUASTAM\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUATACE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUATASC\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUATEST\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUBCHMX\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUFELAO\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSABEN\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSABIL\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSANEE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSANVM\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSBLEU\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSBLOX\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSCAM2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSCASC\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSCAUS\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSCEEU\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSCLGG\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSDSOL\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSDTBO\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSERDB\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSIME2\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSKSTD\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSNAZT\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSPRIO\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSSCEM\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSSDME\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSSTCE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSSTSC\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSTEST\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUSVESE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUTBERR\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTUWPSE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTWGDATE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"GTXGDATE\", \"fileTypeCd\":\"INCL\"}," +
    		    		    "\n\t\t{\"type\":\"SQL INCLUDE\", \"name\":\"SQLCA\", \"fileTypeCd\":\"INCL\"}" +
    		    		"\n\t\t], " +
    		    		"\n\t\"fileTypeCd\":\"MAIN\"" +
   		              "\n\t}" +
		          "\n}";
    		// Passes the expected string first and the scanner's output second. If a new reference
    		// or attribute is added to the test data, only this shared tail has to change. If the
    		// record or blank-line totals change, both charset headers above must be edited, and
    		// in each one the three line counts must still add up to recordCount.
    		checkExpectedVsActual(expected, actual);
        }

}

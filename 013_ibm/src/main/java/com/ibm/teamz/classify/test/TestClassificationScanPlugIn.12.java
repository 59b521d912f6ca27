/*
 * Runs a classification scanner over sample members stored under testData folders and checks the
 * JSON text it returns. Each test method sets the scanner's debug level from the debug field,
 * calls getFilesMetadata with a SOURCE folder path and a member name, and builds the expected JSON
 * by string concatenation. It then passes the expected and actual strings to
 * checkExpectedVsActual. The cfc and debug fields are shared by every test method, and
 * pluginFolder is the root that all folder paths start from.
 */
package com.ibm.teamz.classify.test;

import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;

import junit.framework.TestCase;

// Test methods that request file metadata for sample source folders and compare the
// returned JSON with the expected text.
public class TestClassificationScanPlugIn extends TestCase {

    /**
     * Platform path separator from java.io.File, placed between folder segments so the test paths
     * work with either slash or backslash. pluginFolder is joined directly to testData with no
     * separator, so for the paths to resolve it has to end with one already.
     */
    static final String FS = File.separator;
    
     /**
      * Scanner shared by all test methods. testWorkItem33083 calls it four times in a row without
      * creating a new instance between members.
      */
     private ClassifyFileContent cfc;
     /**
      * Debug level passed to the scanner through setDebug before scans. No shown test method
      * assigns it.
      */
     private int debug;

    /**
     * Scans four members of the workItem33083 folder, mixing PLI and PLX language codes, and all
     * four are expected as INCL files. None of these expectations has a references array, so the
     * attrs array is followed directly by fileTypeCd and logicalName.
     */
    public void testWorkItem33083() {
            cfc.setDebug(debug);
            // The second argument is the member name, which appears again as both name and
            // logicalName in the expected text. The three trailing arguments are all null.
            String actual = cfc.getFilesMetadata(pluginFolder+"testData"+
                FS+"workItem33083"+FS+"SOURCE",
                "JCDRCLB",null,null,null);
        	// The counts in each expectation add up: a recordCount of 154 equals 44 comment lines
        	// plus 106 non-comment lines plus 4 blank lines. The procedure attribute appears only
        	// in this member's expectation. Only the last attrs entry lacks a trailing comma, so
        	// adding or reordering entries also changes which line carries the comma.
        	String expected =
        		"{\n"+
        		"\"classify\": {\n"+
        		"\t\"name\":\"JCDRCLB\",\n"+
        		"\t\"languageCd\":\"PLI\",\n"+
        		"\t\"attrs\": [\n"+
        		"\t\t{\"type\":\"recordCount\", \"value\":\"154\"},\n"+
        		"\t\t{\"type\":\"commentLines\", \"value\":\"44\"},\n"+
        		"\t\t{\"type\":\"nonCommentLines\", \"value\":\"106\"},\n"+
        		"\t\t{\"type\":\"blankLines\", \"value\":\"4\"},\n"+
        		"\t\t{\"type\":\"procedure\", \"value\":\"1\"}\n"+
        		"\t\t], \n"+
        		"\t\"fileTypeCd\":\"INCL\",\n"+
        		"\t\"logicalName\":\"JCDRCLB\"\n"+
        		"\t}\n"+
        		"}";
            checkExpectedVsActual(expected, actual);
            
            cfc.setDebug(debug);
            actual = cfc.getFilesMetadata(pluginFolder+"testData"+
                FS+"workItem33083"+FS+"SOURCE",
                "JCDYARGN",null,null,null);
        	// PLX member with no procedure attribute: 323 records split into 110 comment, 204
        	// non-comment and 9 blank lines.
        	expected =
        		"{\n"+
        		"\"classify\": {\n"+
        		"\t\"name\":\"JCDYARGN\",\n"+
        		"\t\"languageCd\":\"PLX\",\n"+
        		"\t\"attrs\": [\n"+
        		"\t\t{\"type\":\"recordCount\", \"value\":\"323\"},\n"+
        		"\t\t{\"type\":\"commentLines\", \"value\":\"110\"},\n"+
        		"\t\t{\"type\":\"nonCommentLines\", \"value\":\"204\"},\n"+
        		"\t\t{\"type\":\"blankLines\", \"value\":\"9\"}\n"+
        		"\t\t], \n"+
        		"\t\"fileTypeCd\":\"INCL\",\n"+
        		"\t\"logicalName\":\"JCDYARGN\"\n"+
        		"\t}\n"+
        		"}";
        	checkExpectedVsActual(expected, actual);
        
            // Same SOURCE folder and scanner as the previous two calls, here for a third member.
            actual = cfc.getFilesMetadata(pluginFolder+"testData"+
                FS+"workItem33083"+FS+"SOURCE",
                "JCDEXSA",null,null,null);
            // 62 records equal 28 comment plus 31 non-comment plus 3 blank lines. Apart from the
            // name and counts, the layout matches JCDYARGN.
            expected =
        		"{\n"+
        		"\"classify\": {\n"+
        		"\t\"name\":\"JCDEXSA\",\n"+
        		"\t\"languageCd\":\"PLX\",\n"+
        		"\t\"attrs\": [\n"+
        		"\t\t{\"type\":\"recordCount\", \"value\":\"62\"},\n"+
        		"\t\t{\"type\":\"commentLines\", \"value\":\"28\"},\n"+
        		"\t\t{\"type\":\"nonCommentLines\", \"value\":\"31\"},\n"+
        		"\t\t{\"type\":\"blankLines\", \"value\":\"3\"}\n"+
        		"\t\t], \n"+
        		"\t\"fileTypeCd\":\"INCL\",\n"+
        		"\t\"logicalName\":\"JCDEXSA\"\n"+
        		"\t}\n"+
        		"}";
            checkExpectedVsActual(expected, actual);
            
            cfc.setDebug(debug);
            // Builds the same folder path with spaced concatenation, so the resulting string is
            // identical to the earlier calls in this method.
            actual = cfc.getFilesMetadata(pluginFolder + "testData" + FS
                + "workItem33083" + FS + "SOURCE", "JCDRCSTL", null, null, null);
            // 55 records equal 24 plus 27 plus 4. The language code is PLI, but unlike JCDRCLB no
            // procedure attribute is expected.
            expected =
                "{\n" + "\"classify\": {\n" + "\t\"name\":\"JCDRCSTL\",\n" + "\t\"languageCd\":\"PLI\",\n"
                    + "\t\"attrs\": [\n" + "\t\t{\"type\":\"recordCount\", \"value\":\"55\"},\n"
                    + "\t\t{\"type\":\"commentLines\", \"value\":\"24\"},\n"
                    + "\t\t{\"type\":\"nonCommentLines\", \"value\":\"27\"},\n"
                    + "\t\t{\"type\":\"blankLines\", \"value\":\"4\"}\n" + "\t\t], \n"
                    + "\t\"fileTypeCd\":\"INCL\",\n" + "\t\"logicalName\":\"JCDRCSTL\"\n" + "\t}\n" + "}";
            checkExpectedVsActual(expected, actual);
      }
      
      /**
       * Checks a PLX INCL member whose expected text includes a references array after its line
       * counts.
       */
      public void testWorkItem31871_01() {
            cfc.setDebug(debug);
            String actual = cfc.getFilesMetadata(pluginFolder+"testData"+
                FS+"workItem31871"+FS+"SOURCE",
                "EELZMAJQ",null,null,null);
        	// 317 records equal 113 plus 179 plus 25. The references list 14 COPY entries first
        	// and 8 MACRO entries after them, each group in alphabetical order by name. COPY
        	// entries carry a ddName of SEGLIB or SYSLIB, while MACRO entries have no ddName and
        	// use the MAC file type code.
        	String expected =
        		"{\n"+
        		"\"classify\": {\n"+
        		"\t\"name\":\"EELZMAJQ\",\n"+
        		"\t\"languageCd\":\"PLX\",\n"+
        		"\t\"attrs\": [\n"+
        		"\t\t{\"type\":\"recordCount\", \"value\":\"317\"},\n"+
        		"\t\t{\"type\":\"commentLines\", \"value\":\"113\"},\n"+
        		"\t\t{\"type\":\"nonCommentLines\", \"value\":\"179\"},\n"+
        		"\t\t{\"type\":\"blankLines\", \"value\":\"25\"}\n"+
        		"\t\t], \n"+
        		"\t\"references\": [\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLCOM\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLDIA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLDQE\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLDTB\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLID\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLMCA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLOPT\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLQUE\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLSRA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLSSX\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLTRG\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLZZHT\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"DCLZZTRG\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"COPY\", \"name\":\"IEFJSCVT\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n"+
        		"\t\t{\"type\":\"MACRO\", \"name\":\"EPILOG\", \"fileTypeCd\":\"MAC\"},\n"+
        		"\t\t{\"type\":\"MACRO\", \"name\":\"FREEMAIN\", \"fileTypeCd\":\"MAC\"},\n"+
        		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBABND\", \"fileTypeCd\":\"MAC\"},\n"+
        		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBCALL\", \"fileTypeCd\":\"MAC\"},\n"+
        		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBDWR\", \"fileTypeCd\":\"MAC\"},\n"+
        		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBPEND\", \"fileTypeCd\":\"MAC\"},\n"+
        		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBPINT\", \"fileTypeCd\":\"MAC\"},\n"+
        		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBSNAP\", \"fileTypeCd\":\"MAC\"}\n"+
        		"\t\t], \n"+
        		"\t\"fileTypeCd\":\"INCL\",\n"+
        		"\t\"logicalName\":\"EELZMAJQ\"\n"+
        		"\t}\n"+
        		"}";
            checkExpectedVsActual(expected,actual);
      }
      
      /**
       * Same workItem31871 folder as the previous test, but this member is expected to be
       * classified as MAIN rather than INCL.
       */
      public void testWorkItem31871_02() {
          cfc.setDebug(debug);
          String actual = cfc.getFilesMetadata(pluginFolder+"testData"+
              FS+"workItem31871"+FS+"SOURCE",
              "EELMAJOR",null,null,null);
          // 543 records equal 211 plus 306 plus 26. The references hold 8 COPY entries then 12
          // MACRO entries, each group alphabetical. For this MAIN member the text ends with
          // fileTypeCd without a trailing comma and has no logicalName key, unlike the INCL
          // expectations in this class.
          String expected =
            		"{\n"+
        			"\"classify\": {\n"+
        			"\t\"name\":\"EELMAJOR\",\n"+
            		"\t\"languageCd\":\"PLX\",\n"+
            		"\t\"attrs\": [\n"+
            		"\t\t{\"type\":\"recordCount\", \"value\":\"543\"},\n"+
            		"\t\t{\"type\":\"commentLines\", \"value\":\"211\"},\n"+
            		"\t\t{\"type\":\"nonCommentLines\", \"value\":\"306\"},\n"+
            		"\t\t{\"type\":\"blankLines\", \"value\":\"26\"}\n"+
            		"\t\t], \n"+
            		"\t\"references\": [\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"CVT\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLCOM\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLFTA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLLEVEL\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLMCA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLVAR\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"IHAASCB\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"IHAPSA\", \"ddName\":\"SYSLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"DELETE\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"DEQ\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ENQ\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"EPILOG\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"LOAD\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"TIME\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"WTO\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ZXAMOD\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ZXBCB\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBCLR\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBPEND\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBPINT\", \"fileTypeCd\":\"MAC\"}\n"+
            		"\t\t], \n"+
            		"\t\"fileTypeCd\":\"MAIN\"\n"+
            		"\t}\n"+
            		"}";
          checkExpectedVsActual(expected,actual);  
      }

      /**
       * Third member of the workItem31871 folder, another PLX INCL file with references.
       */
      public void testWorkItem31871_03() {
          cfc.setDebug(debug);
          String actual = cfc.getFilesMetadata(pluginFolder+"testData"+
              FS+"workItem31871"+FS+"SOURCE",
              "EELZMAI2",null,null,null);
          // 426 records equal 139 plus 250 plus 37. The references follow the same
          // COPY-then-MACRO, alphabetical-within-group layout as EELZMAJQ, here with 12 COPY and 9
          // MACRO entries. As in the other INCL cases, logicalName repeats the member name.
          String expected =
            		"{\n"+
        			"\"classify\": {\n"+
        			"\t\"name\":\"EELZMAI2\",\n"+
            		"\t\"languageCd\":\"PLX\",\n"+
            		"\t\"attrs\": [\n"+
            		"\t\t{\"type\":\"recordCount\", \"value\":\"426\"},\n"+
            		"\t\t{\"type\":\"commentLines\", \"value\":\"139\"},\n"+
            		"\t\t{\"type\":\"nonCommentLines\", \"value\":\"250\"},\n"+
            		"\t\t{\"type\":\"blankLines\", \"value\":\"37\"}\n"+
            		"\t\t], \n"+
            		"\t\"references\": [\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLCOM\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLDIA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLEDP\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLHTTP\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLMCA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLOPT\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLQUE\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLSRA\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLSSX\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLTCPIP\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLZZMAJ\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"COPY\", \"name\":\"DCLZZTCP\", \"ddName\":\"SEGLIB\", \"fileTypeCd\":\"INCL\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"EPILOG\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"GETMAIN\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"MODESET\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"STORAGE\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBCLR\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBPEND\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBPINT\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBSNAP\", \"fileTypeCd\":\"MAC\"},\n"+
            		"\t\t{\"type\":\"MACRO\", \"name\":\"ZYBZZP\", \"fileTypeCd\":\"MAC\"}\n"+
            		"\t\t], \n"+
            		"\t\"fileTypeCd\":\"INCL\",\n"+
            		"\t\"logicalName\":\"EELZMAI2\"\n"+
            		"\t}\n"+
            		"}";
          checkExpectedVsActual(expected,actual); 
      }

}

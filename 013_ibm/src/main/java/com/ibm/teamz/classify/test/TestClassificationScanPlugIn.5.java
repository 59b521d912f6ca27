/*
 * Runs the classification scan on sample files and checks the JSON metadata it returns against a
 * hand-written expected string. Each test builds a SOURCE folder path from pluginFolder and the
 * separator FS, then passes that folder and one file name to cfc.getFilesMetadata with the last
 * three arguments null. It hands the expected and actual strings to checkExpectedVsActual. The
 * tests share the cfc field and the FS constant, and none reads state left by another, so their
 * order does not matter. The cases cover C headers and sources, a PL/I include and a PL/I main
 * program.
 */
package com.ibm.teamz.classify.test;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;

import junit.framework.TestCase;

/*
 * Test methods that run the classification scan on sample source files and compare the returned
 * metadata with the expected JSON.
 */
public class TestClassificationScanPlugIn extends TestCase
{


   /**
    * Platform path separator from java.io.File, so the folder paths built below are joined with
    * "/" on Unix-like systems and "\" on Windows.
    */
   static final String                 FS                    = File.separator;

   /**
    * Scanner instance that every test calls directly; it must already hold a ClassifyFileContent
    * before any test runs, because no test creates one.
    */
   private ClassifyFileContent cfc;

   // Work Item 44533
   public void testWorkItem44533_06() {
      // No separator is inserted between pluginFolder and "testData", so pluginFolder must already
      // end with one; the other parts (testData, the case folder, SOURCE) are joined by FS.
      String folder = pluginFolder + "testData" + FS + "workItem44533" + FS + "SOURCE";
      // The file name is passed apart from its folder, and the three trailing arguments are null
      // in every call in this class.
      String actual = cfc.getFilesMetadata(folder, "PUDBA74.h", null, null, null);
      // The literal spells out the exact layout: a newline after each element, tab indentation by
      // nesting depth, and a comma, a space and a newline after the closing bracket of attrs and
      // of references. The four line counts add up to recordCount: 46 comment + 9 non-comment + 4
      // blank = 59. Each header reference has fileTypeCd INCL, and logicalName is the file name
      // without its ".h" extension.
      String expected = "{\n"
            + "\"classify\": {\n"
            + "\t\"name\":\"PUDBA74.h\",\n"
            + "\t\"languageCd\":\"C\",\n"
            + "\t\"attrs\": [\n"
            + "\t\t{\"type\":\"recordCount\", \"value\":\"59\"},\n"
            + "\t\t{\"type\":\"commentLines\", \"value\":\"46\"},\n"
            + "\t\t{\"type\":\"nonCommentLines\", \"value\":\"9\"},\n"
            + "\t\t{\"type\":\"blankLines\", \"value\":\"4\"}\n"
            + "\t\t], \n"
            + "\t\"references\": [\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA03.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA04.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA71.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA90.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PYDBC03.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PYDBC9C.h\", \"fileTypeCd\":\"INCL\"}\n"
            + "\t\t], \n"
            + "\t\"fileTypeCd\":\"INCL\",\n"
            + "\t\"logicalName\":\"PUDBA74\"\n"
            + "\t}\n"
            + "}";
      // Takes the expected text first and the scanner output second.
      checkExpectedVsActual(expected, actual);
   }
   public void testWorkItem44533_07() {
      String folder = pluginFolder + "testData" + FS + "workItem44533" + FS + "SOURCE";
      String actual = cfc.getFilesMetadata(folder, "PUDBM10.c", null, null, null);
      // This is a ".c" source, yet the expected fileTypeCd is still INCL, as for the headers. The
      // counts add up: 1991 + 4002 + 879 = 6872. All "#include" entries come before the two
      // "system #include" ones (stdio.h, string.h). Within each group, names run in character-code
      // order, so PUDBA90.h comes before PUDBAA0.h because '9' sorts before 'A'.
      String expected = "{\n"
            + "\"classify\": {\n"
            + "\t\"name\":\"PUDBM10.c\",\n"
            + "\t\"languageCd\":\"C\",\n"
            + "\t\"attrs\": [\n"
            + "\t\t{\"type\":\"recordCount\", \"value\":\"6872\"},\n"
            + "\t\t{\"type\":\"commentLines\", \"value\":\"1991\"},\n"
            + "\t\t{\"type\":\"nonCommentLines\", \"value\":\"4002\"},\n"
            + "\t\t{\"type\":\"blankLines\", \"value\":\"879\"}\n"
            + "\t\t], \n"
            + "\t\"references\": [\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA00.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA02.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA07.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA09.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA10.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA11.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA19.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA30.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA40.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA50.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA55.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA90.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBAA0.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBAC0.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBAD0.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PYDBC03.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PYDBC90.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PYDBC91.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PYDBC93.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PYDBC94.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"}\n"
            + "\t\t], \n"
            + "\t\"fileTypeCd\":\"INCL\",\n"
            + "\t\"logicalName\":\"PUDBM10\"\n"
            + "\t}\n"
            + "}";
      checkExpectedVsActual(expected, actual);
   }
   public void testWorkItem44533_08() {
      String folder = pluginFolder + "testData" + FS + "workItem44533" + FS + "SOURCE";
      String actual = cfc.getFilesMetadata(folder, "PYDBC22.h", null, null, null);
      // The counts add up: 75 + 33 + 14 = 122. There are three headers and no system includes, so
      // the references array holds only "#include" entries.
      String expected = "{\n"
            + "\"classify\": {\n"
            + "\t\"name\":\"PYDBC22.h\",\n"
            + "\t\"languageCd\":\"C\",\n"
            + "\t\"attrs\": [\n"
            + "\t\t{\"type\":\"recordCount\", \"value\":\"122\"},\n"
            + "\t\t{\"type\":\"commentLines\", \"value\":\"75\"},\n"
            + "\t\t{\"type\":\"nonCommentLines\", \"value\":\"33\"},\n"
            + "\t\t{\"type\":\"blankLines\", \"value\":\"14\"}\n"
            + "\t\t], \n"
            + "\t\"references\": [\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PUDBA02.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PYDBC00.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"PYDBC03.h\", \"fileTypeCd\":\"INCL\"}\n"
            + "\t\t], \n"
            + "\t\"fileTypeCd\":\"INCL\",\n"
            + "\t\"logicalName\":\"PYDBC22\"\n"
            + "\t}\n"
            + "}";
      checkExpectedVsActual(expected, actual);
   }
   public void testWorkItem44533_09() {
      String folder = pluginFolder + "testData" + FS + "workItem44533" + FS + "SOURCE";
      String actual = cfc.getFilesMetadata(folder, "TAG0003.h", null, null, null);
      // A two-line file with no comments or blanks gives 0 + 2 + 0 = 2. The single reference name
      // is expected as xag0003: lower case and with no extension, unlike the file's own upper-case
      // ".h" name.
      String expected = "{\n"
            + "\"classify\": {\n"
            + "\t\"name\":\"TAG0003.h\",\n"
            + "\t\"languageCd\":\"C\",\n"
            + "\t\"attrs\": [\n"
            + "\t\t{\"type\":\"recordCount\", \"value\":\"2\"},\n"
            + "\t\t{\"type\":\"commentLines\", \"value\":\"0\"},\n"
            + "\t\t{\"type\":\"nonCommentLines\", \"value\":\"2\"},\n"
            + "\t\t{\"type\":\"blankLines\", \"value\":\"0\"}\n"
            + "\t\t], \n"
            + "\t\"references\": [\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"xag0003\", \"fileTypeCd\":\"INCL\"}\n"
            + "\t\t], \n"
            + "\t\"fileTypeCd\":\"INCL\",\n"
            + "\t\"logicalName\":\"TAG0003\"\n"
            + "\t}\n"
            + "}";
      checkExpectedVsActual(expected, actual);
   }
   public void testWorkItem44533_10() {
      String folder = pluginFolder + "testData" + FS + "workItem44533" + FS + "SOURCE";
      String actual = cfc.getFilesMetadata(folder, "XAG1002.h", null, null, null);
      // The counts are 30 + 1 + 3 = 34, so nearly every record is a comment. The one reference,
      // IAG1002, is also expected without an extension.
      String expected = "{\n"
            + "\"classify\": {\n"
            + "\t\"name\":\"XAG1002.h\",\n"
            + "\t\"languageCd\":\"C\",\n"
            + "\t\"attrs\": [\n"
            + "\t\t{\"type\":\"recordCount\", \"value\":\"34\"},\n"
            + "\t\t{\"type\":\"commentLines\", \"value\":\"30\"},\n"
            + "\t\t{\"type\":\"nonCommentLines\", \"value\":\"1\"},\n"
            + "\t\t{\"type\":\"blankLines\", \"value\":\"3\"}\n"
            + "\t\t], \n"
            + "\t\"references\": [\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"IAG1002\", \"fileTypeCd\":\"INCL\"}\n"
            + "\t\t], \n"
            + "\t\"fileTypeCd\":\"INCL\",\n"
            + "\t\"logicalName\":\"XAG1002\"\n"
            + "\t}\n"
            + "}";
      checkExpectedVsActual(expected, actual);
   }
   public void testWorkItem44533_11() {
      String folder = pluginFolder + "testData" + FS + "workItem44533" + FS + "SOURCE";
      // An ".inc" file whose expected languageCd is PLI rather than C, so its reference type is
      // COPY instead of #include.
      String actual = cfc.getFilesMetadata(folder, "XKQ2008P.inc", null, null, null);
      // The counts are 7 + 7 + 1 = 15. The logicalName XKQ2008P drops only the ".inc" extension
      // and keeps the trailing P.
      String expected = "{\n"
            + "\"classify\": {\n"
            + "\t\"name\":\"XKQ2008P.inc\",\n"
            + "\t\"languageCd\":\"PLI\",\n"
            + "\t\"attrs\": [\n"
            + "\t\t{\"type\":\"recordCount\", \"value\":\"15\"},\n"
            + "\t\t{\"type\":\"commentLines\", \"value\":\"7\"},\n"
            + "\t\t{\"type\":\"nonCommentLines\", \"value\":\"7\"},\n"
            + "\t\t{\"type\":\"blankLines\", \"value\":\"1\"}\n"
            + "\t\t], \n"
            + "\t\"references\": [\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKQ2008\", \"fileTypeCd\":\"INCL\"}\n"
            + "\t\t], \n"
            + "\t\"fileTypeCd\":\"INCL\",\n"
            + "\t\"logicalName\":\"XKQ2008P\"\n"
            + "\t}\n"
            + "}";
      checkExpectedVsActual(expected, actual);
   }

   // Work Item 44494
   public void testWorkItem44494() {
      String folder = pluginFolder + "testData" + FS + "workItem44494" + FS + "SOURCE";
      // A ".pli" program, the only case here whose expected fileTypeCd is not INCL.
      String actual = cfc.getFilesMetadata(folder, "pkl2501.pli", null, null, null);
      // Besides the line counts (1303 + 3900 + 720 = 5923), attrs adds execSQL, procedure and
      // OPTIONS counts after blankLines. The expected fileTypeCd is MAIN. Unlike every INCL case
      // in this class, the object carries no logicalName, and the fileTypeCd line ends without a
      // trailing comma. COPY names follow character-code order, which puts $CICSIMS first and
      // KL$KONST right after DB2SQLCA.
      String expected = "{\n"
            + "\"classify\": {\n"
            + "\t\"name\":\"pkl2501.pli\",\n"
            + "\t\"languageCd\":\"PLI\",\n"
            + "\t\"attrs\": [\n"
            + "\t\t{\"type\":\"recordCount\", \"value\":\"5923\"},\n"
            + "\t\t{\"type\":\"commentLines\", \"value\":\"1303\"},\n"
            + "\t\t{\"type\":\"nonCommentLines\", \"value\":\"3900\"},\n"
            + "\t\t{\"type\":\"blankLines\", \"value\":\"720\"},\n"
            + "\t\t{\"type\":\"execSQL\", \"value\":\"18\"},\n"
            + "\t\t{\"type\":\"procedure\", \"value\":\"62\"},\n"
            + "\t\t{\"type\":\"OPTIONS\", \"value\":\"1\"}\n"
            + "\t\t], \n"
            + "\t\"references\": [\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"$CICSIMS\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"BUILTIN1\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"COMPTIME\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"DB2SQLCA\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"KL$KONST\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SKL2501G\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SKL2501L\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SKL2501V\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SKLTABSY\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SKO0011\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SKO0013\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SKO0017\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SKO0099\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SKOABRVG\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SKOVTBBZ\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SMKO1518\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SMKO1571\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SMKO1580\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SMKO3500\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"SMKO3501\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"TKL5005\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"TKL5007\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"TKO0019\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"TKO0127\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"TKO0130\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"X9000434\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XAG5000P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKI3010\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL4007A\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL4100P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL4101P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5011P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5014P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5016P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5017P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5019P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5022P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5051P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5054P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5055P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5059P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5507P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5514P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5515P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5542P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5577P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKL5583P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKO5005P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKO5010P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKO5116P\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"COPY\", \"name\":\"XKQ1093P\", \"fileTypeCd\":\"INCL\"}\n"
            + "\t\t], \n"
            + "\t\"fileTypeCd\":\"MAIN\"\n"
            + "\t}\n"
            + "}";
      // With about fifty COPY names, a single missing, extra or reordered name is enough to make
      // the expected string differ from the scanner output.
      checkExpectedVsActual(expected, actual);
   }

   // Work Item 44416
   public void testWorkItem44416_01() {
      String folder = pluginFolder + "testData" + FS + "workItem44416" + FS + "SOURCE";
      String actual = cfc.getFilesMetadata(folder, "MQLIBF.c", null, null, null);
      // The counts are 1190 + 2840 + 403 = 4433, and an execCICS attr with value 4 follows them.
      // The three "#include" names come before the seven "system #include" ones. MQlib.h precedes
      // archmsg.h because upper-case letters sort before lower-case ones in character-code order.
      // This ".c" file is also expected as INCL, with logicalName MQLIBF.
      String expected = "{\n"
            + "\"classify\": {\n"
            + "\t\"name\":\"MQLIBF.c\",\n"
            + "\t\"languageCd\":\"C\",\n"
            + "\t\"attrs\": [\n"
            + "\t\t{\"type\":\"recordCount\", \"value\":\"4433\"},\n"
            + "\t\t{\"type\":\"commentLines\", \"value\":\"1190\"},\n"
            + "\t\t{\"type\":\"nonCommentLines\", \"value\":\"2840\"},\n"
            + "\t\t{\"type\":\"blankLines\", \"value\":\"403\"},\n"
            + "\t\t{\"type\":\"execCICS\", \"value\":\"4\"}\n"
            + "\t\t], \n"
            + "\t\"references\": [\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"MQlib.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"archmsg.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"#include\", \"name\":\"util.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"system #include\", \"name\":\"cics.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"system #include\", \"name\":\"ctype.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"system #include\", \"name\":\"manifest.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"system #include\", \"name\":\"stdarg.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"system #include\", \"name\":\"stdio.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"system #include\", \"name\":\"stdlib.h\", \"fileTypeCd\":\"INCL\"},\n"
            + "\t\t{\"type\":\"system #include\", \"name\":\"string.h\", \"fileTypeCd\":\"INCL\"}\n"
            + "\t\t], \n"
            + "\t\"fileTypeCd\":\"INCL\",\n"
            + "\t\"logicalName\":\"MQLIBF\"\n"
            + "\t}\n"
            + "}";
      // Same comparison as the other tests, run on the C source from its own case folder.
      checkExpectedVsActual(expected, actual);
   }
}

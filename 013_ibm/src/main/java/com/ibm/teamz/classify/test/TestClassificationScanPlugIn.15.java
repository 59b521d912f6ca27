/*
 * Checks the classification scanner against known members of one sample source directory. Each
 * test sets the shared ClassifyFileContent instance to the class's debug level and asks it for one
 * member's metadata as a JSON string. It then passes that string, together with a hand-written
 * expected document, to checkExpectedVsActual. Every member scanned here is expected to be JCL and
 * to end up as either MAIN or PROC. Test numbers run two ahead of member numbers, so test _22
 * checks DMHJCL20 and test _38 checks DMHJCL36.
 */
package com.ibm.teamz.classify.test;
import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;

import junit.framework.TestCase;

/**
 * Sample-source directory tests that scan the RAA sample source folder and compare
 * the metadata returned for each member against an expected JSON document.
 */
public class TestClassificationScanPlugIn extends TestCase
{
  /**
   * Level passed to cfc.setDebug at the start of every test. Changing it here changes the level
   * for all of them at once.
   */
  private int debug = 0;
  /**
   * Joins the path segments with the platform separator, so the directory suffix reads
   * testData/RAA/sample/source on Unix and uses backslashes on Windows. pluginFolder is prepended
   * with no separator in between, so it has to end with one itself.
   */
  static final String FS = File.separator;
  /**
   * Scanner shared by every test. Each test dereferences it immediately, so it has to reference an
   * instance before any test starts; otherwise the first setDebug call throws
   * NullPointerException.
   */
  private ClassifyFileContent cfc;

  
  /**
   * DMHJCL20 is a MAIN job with one job card, five EXEC statements that are all execPgm, and no
   * references. Its 105 records split into 26 comment, 77 non-comment and 2 blank lines. It is the
   * only member in this class with any blank lines.
   */
  public void testSampleSourceDirectory_22()
  {
    // The level is set again in every test rather than once, so each test runs at the same level
    // whichever test ran before it.
    cfc.setDebug(debug);

    // The directory and the member name pick out one file, and the third argument is passed as
    // null. The returned JSON text is what gets compared below.
    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL20", null);
    // The expected layout is a classify object holding name, languageCd, an attrs array of
    // type/value pairs whose values are quoted strings, an optional references array, and then
    // fileTypeCd. Each array closes with a tab-indented bracket followed by a comma and a space
    // before the newline.
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL20\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"105\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"26\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"77\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"2\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"5\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"5\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    // The helper decides pass or fail from the two strings, and the expected text is passed first.
    checkExpectedVsActual(expected, actual);
  }

  /**
   * DMHJCL21 adds the first-statement counts and a references array. It has 3 EXEC statements, of
   * which only 2 are execPgm, and one PROC reference to COMPCOB2.
   */
  public void testSampleSourceDirectory_23()
  {
    cfc.setDebug(debug);

    // The call is the same as in every other test; only the member name changes.
    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL21", null);
    // recordCount 64 equals 31 comment plus 33 non-comment plus 0 blank lines. The same sum holds
    // in every expected document in this class, for example 105 = 26 + 77 + 2 for DMHJCL20.
    String expected = "{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL21\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"64\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"31\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"33\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"nonCommentBefore1st\", \"value\":\"2\"},\n" +
            "\t\t{\"type\":\"nonCommentAfter1st\", \"value\":\"9\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"3\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"2\"}\n" +
            "\t\t], \n" +
            "\t\"references\": [\n" +
            "\t\t{\"type\":\"PROC\", \"name\":\"COMPCOB2\", \"fileTypeCd\":\"PROC\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    // The references array sits between attrs and fileTypeCd, so its position in the expected text
    // is fixed.
    checkExpectedVsActual(expected, actual);
  }

  /**
   * DMHJCL22 is expected as a PROC rather than MAIN. No jobCard attribute appears, and a
   * logicalName equal to the member name follows fileTypeCd, which is why fileTypeCd ends with a
   * comma here.
   */
  public void testSampleSourceDirectory_24()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL22", null);
    // nonCommentBefore1st and nonCommentAfter1st are both 0 here yet are still listed, so a zero
    // value alone does not leave them out. The records add up as 35 = 24 + 11 + 0.
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL22\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"35\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"24\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"11\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"nonCommentAfter1st\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"1\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"PROC\",\n" +
            "\t\"logicalName\":\"DMHJCL22\"\n" +
            "\t}\n" +
            "}";

    checkExpectedVsActual(expected, actual);
  }
  
  /**
   * DMHJCL23 is a MAIN job with one execPgm EXEC statement. Its 51 records are 21 comment plus 30
   * non-comment lines, and no first-statement counts are expected.
   */
  public void testSampleSourceDirectory_25()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL23", null);
    String expected = "{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL23\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"51\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"21\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"30\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"1\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";

    checkExpectedVsActual(expected, actual);
  }

  /**
   * DMHJCL24 is the second PROC member. Unlike DMHJCL22, it lists nonCommentBefore1st without
   * nonCommentAfter1st, so the two attributes can appear independently.
   */
  public void testSampleSourceDirectory_26()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL24", null);
    // The 33 records are 13 comment plus 20 non-comment lines, and both EXEC statements are
    // execPgm. logicalName again repeats the member name.
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL24\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"33\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"13\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"20\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"nonCommentBefore1st\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"2\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"2\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"PROC\",\n" +
            "\t\"logicalName\":\"DMHJCL24\"\n" +
            "\t}\n" +
            "}";

    checkExpectedVsActual(expected, actual);
  }
  
  /**
   * DMHJCL25 references COMPCOB2 like DMHJCL21 does, but it has 7 EXEC statements with only 5
   * execPgm, while references still holds a single entry.
   */
  public void testSampleSourceDirectory_27()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL25", null);
    // The 89 records are 33 comment plus 56 non-comment plus 0 blank lines, with
    // nonCommentBefore1st at 2 and nonCommentAfter1st at 31.
    String expected = "{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL25\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"89\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"33\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"56\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"nonCommentBefore1st\", \"value\":\"2\"},\n" +
            "\t\t{\"type\":\"nonCommentAfter1st\", \"value\":\"31\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"7\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"5\"}\n" +
            "\t\t], \n" +
            "\t\"references\": [\n" +
            "\t\t{\"type\":\"PROC\", \"name\":\"COMPCOB2\", \"fileTypeCd\":\"PROC\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }
  
  /**
   * DMHJCL26 is a MAIN job whose 61 records are 23 comment plus 38 non-comment lines. Both of its
   * EXEC statements are execPgm, and it has no references.
   */
  public void testSampleSourceDirectory_28()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL26", null);
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL26\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"61\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"23\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"38\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"2\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"2\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }
  
  /**
   * DMHJCL27 has no execPgm attribute even though execStmt is 2, and its references array holds
   * two PROC entries, DMHDBD followed by DMHPSB.
   */
  public void testSampleSourceDirectory_29()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL27", null);
    // The 42 records are 14 comment plus 28 non-comment lines. With execPgm absent, execStmt is
    // the last attrs entry and carries no trailing comma, and in references only DMHDBD is
    // followed by a comma.
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL27\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"42\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"14\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"28\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"2\"}\n" +
            "\t\t], \n" +
            "\t\"references\": [\n" +
            "\t\t{\"type\":\"PROC\", \"name\":\"DMHDBD\", \"fileTypeCd\":\"PROC\"},\n" +
            "\t\t{\"type\":\"PROC\", \"name\":\"DMHPSB\", \"fileTypeCd\":\"PROC\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }


  /**
   * DMHJCL28 is a MAIN job whose 34 records are 16 comment plus 18 non-comment lines, with one
   * execPgm EXEC statement.
   */
  public void testSampleSourceDirectory_30()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL28", null);
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL28\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"34\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"16\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"18\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"1\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }


  /**
   * DMHJCL29 has 5 EXEC statements, 4 of them execPgm, and a single PROC reference to DMHPSB, the
   * same name DMHJCL27 references. Its records add up as 78 = 17 + 61.
   */
  public void testSampleSourceDirectory_31()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL29", null);
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL29\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"78\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"17\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"61\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"5\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"4\"}\n" +
            "\t\t], \n" +
            "\t\"references\": [\n" +
            "\t\t{\"type\":\"PROC\", \"name\":\"DMHPSB\", \"fileTypeCd\":\"PROC\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }


  /**
   * DMHJCL30 is a MAIN job whose 45 records are 15 comment plus 30 non-comment lines, with one
   * execPgm EXEC statement and no references.
   */
  public void testSampleSourceDirectory_32()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL30", null);
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL30\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"45\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"15\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"30\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"1\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }


  /**
   * DMHJCL31 is a MAIN job whose 52 records are 19 comment plus 33 non-comment lines; both of its
   * EXEC statements are execPgm.
   */
  public void testSampleSourceDirectory_33()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL31", null);
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL31\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"52\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"19\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"33\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"2\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"2\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }


  /**
   * DMHJCL32 is a MAIN job whose 41 records are 19 comment plus 22 non-comment lines, with two
   * execPgm EXEC statements.
   */
  public void testSampleSourceDirectory_34()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL32", null);
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL32\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"41\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"19\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"22\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"2\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"2\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }


  /**
   * DMHJCL33 is one of several members whose comment lines outnumber their non-comment lines: its
   * 31 records are 19 comment plus 12 non-comment lines.
   */
  public void testSampleSourceDirectory_35()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL33", null);
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL33\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"31\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"19\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"12\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"1\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }


  /**
   * DMHJCL34 has the same 19 comment lines as DMHJCL31 to DMHJCL33, so its 35 records leave 16
   * non-comment lines.
   */
  public void testSampleSourceDirectory_36()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL34", null);
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL34\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"35\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"19\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"16\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"1\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }


  /**
   * DMHJCL35 is the smallest member checked in this class: its 25 records are 15 comment plus 10
   * non-comment lines.
   */
  public void testSampleSourceDirectory_37()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL35", null);
    String expected = "{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL35\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"25\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"15\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"10\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"2\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"2\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    checkExpectedVsActual(expected, actual);
  }


  /**
   * DMHJCL36 is a MAIN job whose 26 records are 15 comment plus 11 non-comment lines, with two
   * EXEC statements that are both execPgm and no references.
   */
  public void testSampleSourceDirectory_38()
  {
    cfc.setDebug(debug);

    String actual =
      cfc.getFilesMetadata(pluginFolder + "testData"+FS+"RAA"+FS+"sample"+FS+"source", 
                            "DMHJCL36", null);
    String expected ="{\n" +
            "\"classify\": {\n" +
            "\t\"name\":\"DMHJCL36\",\n" +
            "\t\"languageCd\":\"JCL\",\n" +
            "\t\"attrs\": [\n" +
            "\t\t{\"type\":\"recordCount\", \"value\":\"26\"},\n" +
            "\t\t{\"type\":\"commentLines\", \"value\":\"15\"},\n" +
            "\t\t{\"type\":\"nonCommentLines\", \"value\":\"11\"},\n" +
            "\t\t{\"type\":\"blankLines\", \"value\":\"0\"},\n" +
            "\t\t{\"type\":\"jobCard\", \"value\":\"1\"},\n" +
            "\t\t{\"type\":\"execStmt\", \"value\":\"2\"},\n" +
            "\t\t{\"type\":\"execPgm\", \"value\":\"2\"}\n" +
            "\t\t], \n" +
            "\t\"fileTypeCd\":\"MAIN\"\n" +
            "\t}\n" +
            "}";
    
    // Like every other test, this one asserts only through the comparison helper, so any
    // difference in counts, order or layout between the two strings shows up there.
    checkExpectedVsActual(expected, actual);
  }

  
}

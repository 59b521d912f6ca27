/*
 * Checks PropertiesUtil against java.util.Properties. One test loads sample properties, writes
 * them with Properties.store, and requires each key/value string from
 * PropertiesUtil.getPropertiesString to appear in that output. The other tests pass fixed inputs
 * through PropertiesUtil.formatPropertiesString via the testFormat helper, once as a key and once
 * as a value. The helper compares results with assertEquals, so a null result passes only where
 * null is expected.
 */
package com.ibm.team.repository.common.util.tests;

import com.ibm.team.repository.common.util.PropertiesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * PropertiesUtil test suite
 */
public class PropertiesUtilTest extends TestCase {
    /**
     * Makes sure that PropertiesUtil.getPropertiesString formats properties strings in the same way that Properties.store does.
     */
    public void testCompareFormatting() throws IOException {

        // The in-memory stream collects store's output so it can be searched as a string; it is
        // closed in the finally block even when an assertion fails.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Properties properties = createTestProperties();

        try {
            // With null comments, store still writes a timestamp comment line first, and entries
            // come out in hash order, so the test searches for each entry with contains instead of
            // comparing the whole output.
            properties.store(outputStream, null);      
            String output = outputStream.toString("ISO-8859-1");

            // keySet is iterated as Object because Properties is a Hashtable of objects; the cast
            // on the next line holds since load only puts String keys.
            Iterator<Object> keySetIterator = properties.keySet().iterator();
            while(keySetIterator.hasNext()){
              String key = (String) keySetIterator.next();
              String value = properties.getProperty(key);
              // A null here would mean the key set and getProperty disagree, which points at the
              // test setup rather than PropertiesUtil, hence the "Internal Error" wording.
              assertNotNull("Internal Error: key \"" + key + "\" was not found", value);
              
              String formattedPropertiesString = PropertiesUtil.getPropertiesString(key, value);              

              String errorMessage = "The formatted properties String:\n" + formattedPropertiesString + "\nwas not found in the output.\nOutput:\n\n" + output;
              // The message embeds the whole store output so a failure shows what the formatted
              // string was compared against.
              assertTrue(errorMessage, output.contains(formattedPropertiesString));
            }
        }
        finally {
            outputStream.close();
        }
         
    }

    /**
     * @return a properties object containing test properties
     */
    private Properties createTestProperties() throws IOException {
        // The sample lines are joined into one text and parsed by Properties.load, so they get the
        // same unescaping and trimming around the separator as a real properties file; for example
        // "com.ibm.team.repository.db.vendor = DERBY" yields that key with value "DERBY".
        Properties properties = new Properties();

        // Put properties you want to test against into the following String.  
        // Note: If the properties you are interested in should contain line breaks, you should view them in properties format and include the line breaks in this String!        
        String testPropertiesString = "";

        testPropertiesString += "com.ibm.team.datawarehouse.db.automatic.setup = true\n";
        testPropertiesString += "com.ibm.team.repository.db.vendor = DERBY\n";
        testPropertiesString += "com.ibm.team.repository.db.jdbc.location=conf/jts/derby/repositoryDB\n";
        testPropertiesString += "com.ibm.team.datawarehouse.db.vendor=DERBY\n";
        testPropertiesString += "com.ibm.team.datawarehouse.db.jdbc.location=conf/jts/derby/warehouseDB\n";
        testPropertiesString += "com.ibm.team.datawarehouse.db.net.port=1527\n";
        
        // Keys repeat across these groups, and load keeps only the last assignment of each, so the
        // object ends with one value per key; for example the vendor key set here to DB2 is later
        // replaced by the line reading <VENDOR>.
        testPropertiesString +="com.ibm.team.repository.db.vendor = DB2\n";
        testPropertiesString +="com.ibm.team.repository.db.jdbc.location=//localhost:50000/JAZZ:user=db2admin;password={password};\n";  
        testPropertiesString +="";
        testPropertiesString +="com.ibm.team.datawarehouse.db.base.folder = /jazzdw\n";
        testPropertiesString +="com.ibm.team.repository.db.db2.content.tablespace.numpages=250000\n";
        
        // Each of these jdbc.location lines overwrites the previous one, so only the last of them
        // reaches the comparison test.
        testPropertiesString += "com.ibm.team.repository.db.jdbc.location=thin:jazzDBuser/{password}@localhost:1521/ORCL\n";
        testPropertiesString += "com.ibm.team.repository.db.jdbc.location=thin:jazzDBuser/{password}@//oracleserver.example.com:1521/ORCL\n";
        testPropertiesString += "com.ibm.team.repository.db.jdbc.location=//localhost:1433;databaseName=jazz;user=jazzDBuser;password={password}\n";
        testPropertiesString += "com.ibm.team.repository.db.jdbc.location=//hostname;hold statements=true;metadata\n";
        testPropertiesString += "com.ibm.team.repository.db.jdbc.location=//ipAddress:ipPort/location:user=jazzDBuser;password={password};\n";
        testPropertiesString += "com.ibm.team.repository.db.vendor=<VENDOR>\n";
        
        testPropertiesString += "com.ibm.team.repository.ws.allow.identity.assertion = false\n";
        testPropertiesString += "com.ibm.team.repository.web.helpuri = /clmhelp/index.jsp\n";
        testPropertiesString += "com.ibm.team.repository.changeEvent.expirationDefault = 1209600\n";
        testPropertiesString += "com.ibm.team.build.BuildResult:172com.ibm.team.repository.changeEvent.expirationByType = com.ibm.team.workitem.WorkItem:5184000800\n";
        testPropertiesString += "com.ibm.team.repository.changeEvent.expirationByCategory = SystemLog:259200\n";
        
        testPropertiesString +="com.ibm.team.fulltext.indexLocation=conf/jts/indices/workitemindex\n";
        testPropertiesString +="com.ibm.team.jfs.index.root.directory=indices\n";
        testPropertiesString +="";
        
        testPropertiesString +="";
        
        testPropertiesString +="";
        testPropertiesString +="";
        
        testPropertiesString +="";
        
        testPropertiesString +="";
        testPropertiesString +="";


        // Load up the properties String to the properties object
        InputStream inputStream = new ByteArrayInputStream(testPropertiesString.getBytes("ISO-8859-1"));

        // load(InputStream) decodes as ISO-8859-1, matching the getBytes call above, so the text
        // reaches the parser unchanged.
        properties.load(inputStream);
        return properties;
    }

    /**
     * Letters and digits have no special meaning in properties syntax, so the formatter must
     * return them unchanged whether they are a key or a value.
     */
    public void testFormatAlphaNumeric() {
        String toFormat = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        String expected = toFormat;

        testFormat(toFormat, expected, true);
        testFormat(toFormat, expected, false);
    }

    public void testFormatNonEscapedSymbols() {
        String toFormat = "";

        String expected = toFormat;

        testFormat(toFormat, expected, true);
        testFormat(toFormat, expected, false);
    }

    public void testFormatEscapedSymbols() {
        String toFormat = "";

        String expected = "";

        testFormat(toFormat, expected, true);
        testFormat(toFormat, expected, false);
    }

    /**
     * Tab, form feed, newline and carriage return are the control characters properties syntax
     * writes as escapes; the same expected text applies to keys and values.
     */
    public void testFormatTabFormfeedNewlineCarriagereturn() {
        String toFormat = "\t\f\n\r";

        String expected = "";

        testFormat(toFormat, expected, true);
        testFormat(toFormat, expected, false);
    }

    /**
     * This test and testFormatBoundary keep separate expectations for keys and values, since
     * properties syntax escapes spaces throughout a key but only at the start of a value.
     */
    public void testFormatWhiteSpace() {
        String toFormat = "";

        String expectedKey = "";

        String expectedNotKey = "";

        testFormat(toFormat, expectedKey, true);
        testFormat(toFormat, expectedNotKey, false);
    }

    public void testFormatUnicodeLowerBound() {
        String toFormat = "";

        String expected = "";

        testFormat(toFormat, expected, true);
        testFormat(toFormat, expected, false);
    }

    public void testFormatUnicodeUpperBound() {
        String toFormat = "";

        String expected = "";

        testFormat(toFormat, expected, true);
        testFormat(toFormat, expected, false);
    }

    public void testFormatBoundary() {
        String toFormat = "";

        String expectedIsKey = "";

        String expectedIsNotKey = "";

        testFormat(toFormat, expectedIsKey, true);
        testFormat(toFormat, expectedIsNotKey, false);
    }

    /**
     * Test String.  Null strings should be handled gracefully (just return what they've been passed).
     */
    public void testFormatDiabolicalNullString() {
        String toFormat = null;

        String expected = null;

        // Running the null case with both flags confirms formatPropertiesString hands null back
        // for keys and values alike instead of throwing.
        testFormat(toFormat, expected, true);
        testFormat(toFormat, expected, false);
    }

    /**
     * Test String.  Empty strings are supported.
     */
    public void testFormatDiabolicalEmptyString() {
        String toFormat = "";

        String expected = "";

        testFormat(toFormat, expected, true);
        testFormat(toFormat, expected, false);
    }

    /**
     * Test String.  Long strings should be handled.
     */
    public void testFormatDiabolicalLongStringNoEscaping() {
        StringBuffer toFormat = new StringBuffer("");

        // Each pass appends the buffer's current contents to itself, doubling its length, so after
        // five passes the buffer holds 32 copies of its starting text.
        for (int i = 0; i < 5; i++) {
            toFormat.append(toFormat.toString());
        }

        String expected = toFormat.toString();

        testFormat(toFormat.toString(), expected, true);
        testFormat(toFormat.toString(), expected, false);
    }

    /**
     * Test String.  Long strings with escaping should be handled.
     */
    public void testFormatDiabolicalLongStringEscaping() {
        StringBuffer toFormat = new StringBuffer("");
        StringBuffer expected = new StringBuffer("");

        for (int i = 0; i < 5; i++) {
            toFormat.append(toFormat.toString());
            // Both buffers double in step, so the expected text is 32 copies of the expected seed;
            // this passes only if formatting each copy separately and joining the results gives
            // the same text as formatting the whole input.
            expected.append(expected.toString());
        }

        testFormat(toFormat.toString(), expected.toString(), true);
        testFormat(toFormat.toString(), expected.toString(), false);
    }

    private void testFormat(String toFormat, String expected, boolean isKey) {
        // isKey selects key or value formatting; the message records which flag failed, because
        // every test runs both.
        String result = PropertiesUtil.formatPropertiesString(toFormat, isKey);
        String message = "isKey = " + isKey;
        
        assertEquals(message, expected, result);
    }
}

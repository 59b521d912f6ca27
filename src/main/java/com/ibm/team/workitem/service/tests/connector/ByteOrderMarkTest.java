/*
 * Checks that XML fixture files in UTF-8, UTF-16LE and UTF-16BE, each with and without a byte
 * order mark, decode to text that parses as XML. Most tests wrap the file stream in
 * BOMAwareInputStream with an explicit charset. Two tests decode the marked UTF-16 files with
 * Java's own "UTF-16" charset instead. Each test reads the whole stream into a string and requires
 * its first character to be '<', so no mark may remain in the decoded text. It then parses that
 * string through parseXmlDocument, and getFileInPlugin locates every fixture inside this plugin.
 */
package com.ibm.team.workitem.service.tests.connector;

import com.ibm.team.calm.foundation.common.SecureDocumentBuilderFactory;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.workitem.common.internal.util.BOMAwareInputStream;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ByteOrderMarkTest extends TestCase {

    /**
     * Bundle id under which getFileInPlugin looks up the fixture files.
     */
    private static final String PLUGIN_ID = "com.ibm.team.workitem.service.tests";
    /**
     * Fixture paths come in pairs, with and without a mark, for each of the three encodings.
     */
    private static String UTF8_BOM_PATH = "/testResources/bomtests/utf8-bom.bin";
    private static String UTF8_NO_BOM_PATH = "/testResources/bomtests/utf8-no-bom.bin";
    private static String UTF16LE_BOM_PATH = "/testResources/bomtests/utf16le-bom.bin";
    private static String UTF16LE_NO_BOM_PATH = "/testResources/bomtests/utf16le-no-bom.bin";
    private static String UTF16BE_BOM_PATH = "/testResources/bomtests/utf16be-bom.bin";
    private static String UTF16BE_NO_BOM_PATH = "/testResources/bomtests/utf16be-no-bom.bin";

    public ByteOrderMarkTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(ByteOrderMarkTest.class);
    }

    /**
     * Loads XML definition from byte stream via BOM-aware input stream
     * 
     * @throws Exception
     */
    public void testUtf8WithoutBomIsDecodedCorrectlyByBomAwareStream()
            throws Exception
    {
        URL xmlLocation = getFileInPlugin(UTF8_NO_BOM_PATH);

        // The charset passed to the wrapper matches the one the Scanner below decodes with.
        BOMAwareInputStream bomAwareInputStream =
                new BOMAwareInputStream(xmlLocation.openStream(), "UTF-8");
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // stream as one token; an empty file would make next() throw instead.
        String xmlDocument =
                new Scanner(bomAwareInputStream, "UTF-8").useDelimiter("\\A")
                        .next();

        // A leftover mark would decode to U+FEFF ahead of '<' and fail here before parsing is
        // tried.
        assertEquals('<', xmlDocument.charAt(0));

        // Parsing from a string means the parser never sees raw bytes, so only the decoding above
        // decides how the text reads.
        Document doc = parseXmlDocument(xmlDocument);

        assertNotNull(doc);
    }

    /**
     * Loads XML definition from byte stream via BOM-aware input stream
     * 
     * @throws Exception
     */
    public void testUtf8WithBomIsDecodedCorrectlyByBomAwareStream()
            throws Exception
    {
        URL xmlLocation = getFileInPlugin(UTF8_BOM_PATH);

        BOMAwareInputStream bomAwareInputStream =
                new BOMAwareInputStream(xmlLocation.openStream(), "UTF-8");
        String xmlDocument =
                new Scanner(bomAwareInputStream, "UTF-8").useDelimiter("\\A")
                        .next();

        // The file here starts with a mark, so this passes only if the mark does not reach the
        // decoded string.
        assertEquals('<', xmlDocument.charAt(0));

        Document doc = parseXmlDocument(xmlDocument);

        assertNotNull(doc);
    }

    /**
     * Loads XML definition from byte stream via BOM-aware input stream
     * 
     * @throws Exception
     */
    public void testUtf16leWithBomIsDecodedCorrectlyByBomAwareStream()
            throws Exception
    {
        URL xmlLocation = getFileInPlugin(UTF16LE_BOM_PATH);

        // Explicit little-endian decoding does not drop a leading mark by itself, which is why the
        // wrapper is needed here.
        BOMAwareInputStream bomAwareInputStream =
                new BOMAwareInputStream(xmlLocation.openStream(), "UTF-16LE");
        String xmlDocument =
                new Scanner(bomAwareInputStream, "UTF-16LE").useDelimiter("\\A")
                        .next();

        assertEquals('<', xmlDocument.charAt(0));

        Document doc = parseXmlDocument(xmlDocument);

        assertNotNull(doc);
    }

    /**
     * Loads XML definition from byte stream via Java's own UTF-16 decoding
     * 
     * @throws Exception
     */
    public void testUtf16leWithBomIsDecodedCorrectlyByJava()
            throws Exception
    {
        URL xmlLocation = getFileInPlugin(UTF16LE_BOM_PATH);

        // Java's "UTF-16" decoder reads the mark to choose the byte order and consumes it, so no
        // BOM-aware wrapper is used.
        String xmlDocument =
                new Scanner(xmlLocation.openStream(), "UTF-16")
                        .useDelimiter("\\A").next();

        assertEquals('<', xmlDocument.charAt(0));

        Document doc = parseXmlDocument(xmlDocument);

        assertNotNull(doc);
    }

    /**
     * Loads XML definition from byte stream via BOM-aware input stream
     * 
     * @throws Exception
     */
    public void testUtf16leWithoutBomIsDecodedCorrectlyByBomAwareStream()
            throws Exception
    {
        URL xmlLocation = getFileInPlugin(UTF16LE_NO_BOM_PATH);

        // With no mark in the file, the byte order must come from the charset named here.
        BOMAwareInputStream bomAwareInputStream =
                new BOMAwareInputStream(xmlLocation.openStream(), "UTF-16LE");
        String xmlDocument =
                new Scanner(bomAwareInputStream, "UTF-16LE").useDelimiter("\\A")
                        .next();

        assertEquals('<', xmlDocument.charAt(0));

        Document doc = parseXmlDocument(xmlDocument);

        assertNotNull(doc);
    }

    /**
     * Loads XML definition from byte stream via BOM-aware input stream
     * 
     * @throws Exception
     */
    public void testUtf16beWithBomIsDecodedCorrectlyByBomAwareStream()
            throws Exception
    {
        URL xmlLocation = getFileInPlugin(UTF16BE_BOM_PATH);

        BOMAwareInputStream bomAwareInputStream =
                new BOMAwareInputStream(xmlLocation.openStream(), "UTF-16BE");
        String xmlDocument =
                new Scanner(bomAwareInputStream, "UTF-16BE").useDelimiter("\\A")
                        .next();

        assertEquals('<', xmlDocument.charAt(0));

        Document doc = parseXmlDocument(xmlDocument);

        assertNotNull(doc);
    }

    /**
     * Loads XML definition from byte stream via Java's own UTF-16 decoding
     * 
     * @throws Exception
     */
    public void testUtf16beWithBomIsDecodedCorrectlyByJava()
            throws Exception
    {
        URL xmlLocation = getFileInPlugin(UTF16BE_BOM_PATH);

        // The same "UTF-16" decoder applied to the big-endian file takes its byte order from the
        // mark.
        String xmlDocument =
                new Scanner(xmlLocation.openStream(), "UTF-16")
                        .useDelimiter("\\A").next();

        assertEquals('<', xmlDocument.charAt(0));

        Document doc = parseXmlDocument(xmlDocument);

        assertNotNull(doc);
    }

    /**
     * Loads XML definition from byte stream via BOM-aware input stream
     * 
     * @throws Exception
     */
    public void testUtf16beWithoutBomIsDecodedCorrectlyByBomAwareStream()
            throws Exception
    {
        URL xmlLocation = getFileInPlugin(UTF16BE_NO_BOM_PATH);

        // Same shape as the little-endian case without a mark: only the named charset fixes the
        // byte order.
        BOMAwareInputStream bomAwareInputStream =
                new BOMAwareInputStream(xmlLocation.openStream(), "UTF-16BE");
        String xmlDocument =
                new Scanner(bomAwareInputStream, "UTF-16BE").useDelimiter("\\A")
                        .next();

        assertEquals('<', xmlDocument.charAt(0));

        Document doc = parseXmlDocument(xmlDocument);

        assertNotNull(doc);
    }

    /**
     * Builds a DOM document from already decoded text, rethrowing any parser failure so the
     * calling test fails.
     */
    private Document parseXmlDocument(String xmlDocument)
            throws ParserConfigurationException, SAXException, IOException
    {
        DocumentBuilderFactory factory =
                SecureDocumentBuilderFactory.newInstance();
        // Namespace handling and validation are off, so the test only asks for well-formedness and
        // not for schema or DTD conformance.
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        DocumentBuilder docBuilder = factory.newDocumentBuilder();

        // Every external entity, such as a DTD named in a doctype, resolves to empty input, so
        // parsing never reads outside the string.
        docBuilder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException
            {
                return new InputSource(new StringReader(""));
            }
        });

        InputSource inStream = new InputSource();
        // Using a character stream rather than a byte stream stops the parser from detecting an
        // encoding itself.
        inStream.setCharacterStream(new StringReader(xmlDocument));

        Document doc = docBuilder.parse(inStream);
        return doc;
    }

    /**
     * Resolves a path relative to the plugin's root through FileLocator, which the tests then open
     * as a stream.
     */
    private static URL getFileInPlugin(String path) {
        return FileLocator.find(PLUGIN_ID, new Path(path));
    }

}

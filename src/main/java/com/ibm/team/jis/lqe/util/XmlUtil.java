package com.ibm.team.jis.lqe.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Wrapper class for some XML features
 *
 */
public class XmlUtil {
    
    /**
     * One factory is shared and set up once in the static block. Each call builds its own
     * DocumentBuilder.
     */
    private static final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    static {
        // Needed so parsed nodes carry namespace URIs and local names.
        dbf.setNamespaceAware(true);
        // Do not resolve external entities or load external DTDs
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }
        dbf.setXIncludeAware(false);
    }
    
    /**
     *  Writes an XML Document to an output stream using UTF-8 encoding.
     * 
     *  @param xmlDoc - XML document to output
     *  @param os - output stream to receive the XML document
     * 
     */
    public static void xmlDocToOutputStream(Document xmlDoc, OutputStream os)  throws IOException, ClassCastException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    	/*
    	 *  Uses DOM Level 3 interfaces (DOMImplementation, LSSerializer, LSOutput) to
    	 *  write a DOM document out without using a Transformer. This results in
    	 *  much less pretty printing, but does not depend on optional features.
    	 */
    	DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
    	// "LS" requests DOM Load and Save support. An implementation without it fails the cast.
    	DOMImplementationLS impl = (DOMImplementationLS) registry.getDOMImplementation("LS");
    	LSSerializer serializer = impl.createLSSerializer();
    	LSOutput output = impl.createLSOutput();
    	// This sets the declared encoding. The writer collects characters, and getBytes below
    	// produces UTF-8 to match the declaration.
    	output.setEncoding("UTF-8");
    	Writer writer = new StringWriter();
    	output.setCharacterStream(writer);
    	serializer.write(xmlDoc, output);
    	String result = writer.toString();
        os.write(result.getBytes(UTF_8_ENCODING));
    }

	/**
	 * Parses an XML document from a Reader
	 * 
	 * @param r
	 * @return XML document
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException 
	 */
	public static Document parse(Reader r) throws SAXException, IOException, ParserConfigurationException {
		// With a Reader, the characters are already decoded, so an encoding in the XML declaration
		// has no effect.
		return dbf.newDocumentBuilder().parse(new InputSource(r));
	}

	/**
	 * Parses an XML document from an InputStream
	 * 
	 * @param is
	 * @return XML document
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document parse(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		return dbf.newDocumentBuilder().parse(is);
	}

	/**
	 * Returns a new XML document with no content
	 * 
     * @throws ParserConfigurationException 
	 * @return XML document
	 */
	public static Document getNewXMLDoc() throws ParserConfigurationException {
		return dbf.newDocumentBuilder().newDocument();
	}

    private static final String UTF_8_ENCODING = "UTF-8";
}

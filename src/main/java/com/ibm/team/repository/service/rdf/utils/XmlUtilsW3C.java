package com.ibm.team.repository.service.rdf.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlUtilsW3C {
	/**
	 * Shared, mutable and public: changing it alters every toString(Document) call. With method
	 * "html" the document is serialized as HTML rather than XML.
	 */
	public static final Properties DEFAULT_PROPERTIES = new Properties();
	static {
		DEFAULT_PROPERTIES.put("method", "html");
		DEFAULT_PROPERTIES.put("encoding", "UTF-8");
		DEFAULT_PROPERTIES.put("indent","yes");
		DEFAULT_PROPERTIES.put("standalone","yes");
	}
	
	/**
	 * 
	 * utility to return an empty XML Document
	 * @return
	 * @throws ParserConfigurationException
	 */
	public static Document createDocument() throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Namespace awareness is needed so namespace-aware DOM calls on the new document keep
		// their namespace data.
		dbf.setNamespaceAware(true);
		dbf.setCoalescing(false);

		dbf.setValidating(false);

		DocumentBuilder db = dbf.newDocumentBuilder();

		Document doc =  db.newDocument();

		return doc;
	}
	/**
	 * 
	 * utility to return an existing XMLDocument
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document getDocument(File f) throws ParserConfigurationException,ExceptionContainer, SAXException, IOException {
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(f);
			return getDocument(fis);
		}finally{
			if(fis !=null)
				fis.close();
		}
	}
	/**
	 * 
	 * utility to return an existing XMLDocument
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document getDocument(URL url) throws ParserConfigurationException,ExceptionContainer, SAXException, IOException {
		InputStream is = null;
		try{
			is = url.openStream();
			return getDocument(is);
		}finally{
			if(is !=null)
				is.close();
		}
	}
	public static Document getDocument(InputStream is) throws ParserConfigurationException,ExceptionContainer, SAXException, IOException {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		dbf.setValidating(false);
		dbf.setNamespaceAware(true);
		// do not resolve external entities of the parsed input
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		DocumentBuilder db = dbf.newDocumentBuilder();
		
		ICErrorHandler eh = new ICErrorHandler();

		db.setErrorHandler(eh);
		// The input stream is not closed here; the File and URL overloads close their own streams.
		Document doc =  db.parse(is);
		
		// Errors and warnings are collected rather than thrown while parsing, so a single warning
		// is enough to make the whole parse throw. The thrown container's message lists each parse
		// message.
		if(eh.getExceptions().getExceptionCount()>0)
			throw eh.getExceptions();
		
		return doc;
	}

	private static final class ICErrorHandler implements ErrorHandler {

		public void error(SAXParseException exception) {
			container.add(exception);

		}

		public void fatalError(SAXParseException exception) {
			container.add(exception);

		}

		public void warning(SAXParseException exception) {
			container.add(exception);

		}

		public ExceptionContainer getExceptions() {
			return container;
		}

		private ExceptionContainer container = new ExceptionContainer();

	}
	
	/**
	 * 
	 * This functions copies a node from another document to the nominated parent.
	 * BODGED - DOES NOT CLONE ATTRIBUTES
	 * 
	 * @param other node to be copied
	 * @param parent target document to copy the child node to
	 * @return The copied node
	 */

	public static Node copy(Node other, Document parent) {
		// Shallow copy: no children, no attributes, and elements and attributes are created
		// without a namespace. Node types not listed become text nodes.
		Node newNode = null;
		//we really should implement the proper nodes here
		switch(other.getNodeType()){
		case Node.ELEMENT_NODE:
			newNode = parent.createElement(other.getNodeName());
			break;
		case Node.ATTRIBUTE_NODE:
			newNode = parent.createAttribute(other.getNodeName());			
			break;
		case Node.CDATA_SECTION_NODE:
			newNode = parent.createCDATASection(other.getNodeName());
			break;
		case Node.ENTITY_REFERENCE_NODE:
			newNode = parent.createEntityReference(other.getNodeName());
			break;
		case Node.COMMENT_NODE:
			newNode = parent.createComment(other.getNodeName());
			break;
		default:
			newNode = parent.createTextNode(other.getNodeName());
			
		}
		
		// For text, CDATA and comment nodes the node name is a fixed placeholder such as
		// "#comment", which this replaces with the real content. For elements the value is null,
		// so nothing changes.
		newNode.setNodeValue(other.getNodeValue());
		return newNode;
	}

	public final static String toString(Document doc) throws TransformerFactoryConfigurationError, TransformerFactoryConfigurationError, TransformerException {
		return toString(doc,DEFAULT_PROPERTIES);
	}

	public final static String toString(Element el) throws TransformerFactoryConfigurationError, TransformerFactoryConfigurationError, TransformerException {	
		Properties prop = new Properties();
		prop.put("method", "html");
		prop.put("encoding", "UTF-8");
		prop.put("indent", "true");
		// Unlike toString(Document), this omits the XML declaration, so the result can be embedded
		// in other markup.
		prop.setProperty("omit-xml-declaration", "true");
		return toString(el,prop);
	}

	public final static String toString(Node node, Properties prop) throws TransformerFactoryConfigurationError, TransformerFactoryConfigurationError, TransformerException {
		StringWriter stringWriter = new StringWriter();

		//// Use a Transformer for output
		TransformerFactory tFactory =
			TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperties(prop);

		DOMSource source = new DOMSource(node);
		StreamResult result = new StreamResult(stringWriter);
		transformer.transform(source, result);

		return stringWriter.getBuffer().toString();
	}
	public final static Document createDocument(Node node) throws ParserConfigurationException {

		DocumentBuilderFactory docBuilderFactory = 
			DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);

		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

		Document doc = docBuilder.newDocument();

		doc.appendChild(node.cloneNode(true));
		return doc;
	}



	/**
	 * 
	 * This function transforms the current document using the nominated xsl stream
	 * and returns the result as a document
	 * @param doc
	 * @param styleSheet
	 * @return
	 * @throws TransformerException
	 */
	public static Document transform(Document doc, StreamSource styleSheet) throws TransformerException {
		return transform(doc,styleSheet,null);
	}
	/**
	 * 
	 * This function transforms the current document using the nominated xsl stream
	 * and returns the result as a document
	 * @param doc
	 * @param styleSheet
	 * @return
	 * @throws TransformerException
	 */
	public static Document transform(Document doc, StreamSource styleSheet, URIResolver resolver) throws TransformerException {
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setURIResolver(resolver);
		Transformer transformer = factory.newTransformer(styleSheet);
		DOMResult domResult = new DOMResult();

		transformer.transform(new DOMSource(doc), domResult);

		// The DOMResult has no target node, so the transformer creates a new Document and the cast
		// holds.
		return (Document)(domResult.getNode());
	}


	/**
	 * 
	 * saves the document to the url nominated
	 * @param doc
	 * @param url
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	public final static void save(Document doc, URL url) throws FileNotFoundException, IOException, TransformerFactoryConfigurationError, TransformerException {
		// Only the URL's path is used, opened as a local file, so only file URLs write where
		// expected.
		save(doc,new FileOutputStream(url.getFile()));
	}

	/**
	 * 
	 * saves the document to the file nominated
	 * @param doc
	 * @param file
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	public final static void save(Document doc, File file) throws FileNotFoundException, IOException, TransformerFactoryConfigurationError, TransformerException {
		save(doc,new FileOutputStream(file));
	}
	/**
	 * 
	 * saves the document to the stream nominated
	 * 
	 * @param doc
	 * @param os
	 * @throws IOException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	public final static void save(Document doc, OutputStream os) throws IOException, TransformerFactoryConfigurationError, TransformerException {
		DataOutputStream dos = null;
		try{
			dos = new DataOutputStream(os);
			// Bytes are UTF-8, matching the encoding property used by toString(Document). The
			// caller's stream is closed afterwards, even when the transform fails.
			dos.write(toString(doc).getBytes(StandardCharsets.UTF_8));
		}finally{
			if(dos!=null)
				dos.close();
		}
	}

}

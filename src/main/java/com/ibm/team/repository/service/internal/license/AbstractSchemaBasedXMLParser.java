package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses a stream into a DOM, validating it against getSchema when that returns a URL, then hands
 * the DOM to parse(Document). XPath prefixes resolve through the namespace map.
 */
public abstract class AbstractSchemaBasedXMLParser<T> {
	private final NamespaceContext namespaceContext;
	
	/**
	 * Creates a parser that does not have a namespace context. This constructor can be used to parse XML documents that
	 * do not use namespaces or use default namespaces only. 
	 */
	public AbstractSchemaBasedXMLParser()
	{
		final Map<String,String> emptyMap = Collections.emptyMap();
		namespaceContext = new LocalNamespaceContext(emptyMap);
	}
	
	/**
	 * Creates a parser with the given prefix/namespace URI mappings
	 * @param namespaceMapping A map from the namespace prefix to the namespace URI
	 */
	public AbstractSchemaBasedXMLParser(Map<String,String> namespaceMapping)
	{
		namespaceContext = new LocalNamespaceContext(namespaceMapping);
	}
	
	static class LocalNamespaceContext implements NamespaceContext
	{
		private final Map<String,String> namespaceMap;
		
		
		/**
		 * Public constructor
		 * @param namespaceMap
		 */
		public LocalNamespaceContext(Map<String, String> namespaceMap) 
		{
			super();
			this.namespaceMap = namespaceMap;
		}


		@Override
		public String getNamespaceURI(String prefix) 
		{
			// An unknown prefix maps to "" rather than null.
			String uri = namespaceMap.get(prefix);
			if (uri==null)
			{
				uri = "";
			}
			return uri;
		}

		@Override
		public String getPrefix(String namespace) 
		{
			// A linear scan. If several prefixes share a URI, whichever the map yields first is
			// returned. Returns null if none matches.
			Iterator it = namespaceMap.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
				String key = entry.getKey();
				String ns = entry.getValue();
				if (ns.equals(namespace))
				{
					return key;
				}
			}
			return null;
		}

		@Override
		public Iterator getPrefixes(String namespace) 
		{
			// Not supported
			return null;
		}
		
	}

	
	public final T parse(InputStream input) throws TeamRepositoryException, IOException {

		final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required for schema validation and for prefixed XPath queries.
		builderFactory.setNamespaceAware(true);

		final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		try {
			final URL schemaURL = getSchema();
			// A null schema means the document is parsed without validation.
			if (schemaURL != null)
			{
				final Schema schema = schemaFactory.newSchema(schemaURL);
				builderFactory.setSchema(schema);
			}
			DocumentBuilder builder;

			// Create the builder, which validates the XML data against the schema
			try {
				// Do not resolve external entities from the uploaded document
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Features must be set on the factory before the builder is created, or the
				// builder does not get them.
				builder = builderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				throw new InternalRepositoryException (
						Messages.getServerString("AbstractSchemaBasedXMLParser.XmlParserCouldNotBeCreated"), //$NON-NLS-1$
						e
						);
		    }
			// Make sure that all SAX errors are rethrown up the stack instead of being suppressed
			builder.setErrorHandler(new ErrorHandler() {
				// Warnings are thrown too, so any validation message rejects the document and
				// reaches createParseFailedException.
				public void warning(SAXParseException exception) throws SAXException {
					throw exception;
				}
				public void fatalError(SAXParseException exception) throws SAXException {
					throw exception;
				}
				public void error(SAXParseException exception) throws SAXException {
					throw exception;
				}
			});
			// The input stream is not closed here. The caller keeps ownership.
			final Document doc = builder.parse(input);
			return parse(doc);
		}
		catch (SAXException e)
		{
			throw createParseFailedException(e);
		}
		catch (IOException e)
		{
			// Rethrow it unchanged to the calling code
			throw e;
		}

	}

	protected abstract T parse(Document doc) throws TeamRepositoryException, IOException ;
	
	/**
	 * Returns the schema that the XML needs to match in order to parse it.
	 */
	protected abstract URL getSchema();
	
	/**
	 * Creates an exception to be thrown if the XML file fails to parse against the schema
	 * @param cause The parse failure
	 */
	protected abstract TeamRepositoryException createParseFailedException(SAXException cause);
	
	/**
	 * A new XPath is built on each call instead of being shared between calls. The caller casts
	 * the result to match expectedReturnType.
	 */
	protected Object evaluateXPath(Node node, String query, QName expectedReturnType) throws InternalRepositoryException {
		final XPathFactory xPathfactory = XPathFactory.newInstance();
		final XPath xpath = xPathfactory.newXPath();
		xpath.setNamespaceContext(namespaceContext);
		try
		{
			return xpath.evaluate(query, node, expectedReturnType);
		}
		catch (XPathExpressionException e)
		{
			// This is a bug - if the schema validation passed then the XPath expression must be valid.
			throw new InternalRepositoryException("An XPath query failed to evaluate", e);
		}
	}
	
	/**
	 * Returns null for an absent attribute, which tells it apart from one present with an empty
	 * value.
	 */
	protected String getAttribute(Element element, String name) {
		Attr attrNode = element.getAttributeNode(name);
        if (attrNode == null) {
            return null;
        }
        return attrNode.getValue();
	}
	
	protected String getAttributeNS(Element element, String namespace, String name) {
		Attr attrNode = element.getAttributeNodeNS(namespace, name);
        if (attrNode == null) {
            return null;
        }
        return attrNode.getValue();
	}
}

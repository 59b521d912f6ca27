package com.ibm.team.vvc.server.core.internal.clm;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Small utility class that provides utilities for working with XML documents.
 * Especially, XPath helper methods.
 * 
 */
public class CALMDocument {

	/**
	 * Set only by initializeDocument. A constructor that does not throw always leaves a parsed
	 * document here.
	 */
	private Document fDocument;

	private XPathFactory fFactory;
	private NamespaceContext fDefaultNamespaceContext;

	/**
	 * @param xmlContent the xml content. Must not be <code>null</code> or empty
	 * 
	 * @throws DocumentParseException 
	 * @throws IllegalArgumentException 
	 */
	public CALMDocument(String xmlContent) throws DocumentParseException, IllegalArgumentException {
		// An empty string is rejected up front with IllegalArgumentException and never reaches the
		// parser.
		if (!isValidString(xmlContent)) {
			throw new IllegalArgumentException();
		}

		initializeDocument(new InputSource(new StringReader(xmlContent)));
	}

	/**
	 * @param xmlContent the inputstream of the xml content. Must not be <code>null</code>
	 * 
	 * @throws DocumentParseException 
	 * @throws IllegalArgumentException 
	 */
	public CALMDocument(InputStream xmlContent) throws DocumentParseException, IllegalArgumentException {
		if (xmlContent == null) {
			throw new IllegalArgumentException();
		}

		initializeDocument(new InputSource(xmlContent));
	}

	/**
	 * Built on first use and cached for this instance. Suggests jp and jp10 for the two Jazz
	 * namespaces on top of the default context.
	 */
	public NamespaceContext getDefaultNamespaceContext() {
		if (fDefaultNamespaceContext == null) {

			//setup prefix suggestions
			Map<String /*namespace URI*/, String /*suggested prefix*/> nsUriToPefixSuggestions = new HashMap<String, String>();
			nsUriToPefixSuggestions.put("http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "jp"); // //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			nsUriToPefixSuggestions.put("http://galbenia.net/xmlns/prod/jazz/process/1.0/", "jp10"); // //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			CustomNamespaceContext result = Namespaces.createDefaultContext();
			result.setPrefixSuggestions(nsUriToPefixSuggestions);

			fDefaultNamespaceContext = result;
		}
		return fDefaultNamespaceContext;
	}


	/**
	 * Evaluates the specified XPath expression on the root XML node with the given namespace context
	 * and returns the result as a string
	 * 
	 * @param xPathQuery
	 * @param namespaceContext
	 * @return the text result of the evaluation
	 * @throws DocumentParseException if the query is <code>null</code> or cannot be evaluated
	 */
	public String getText(String xPathQuery, NamespaceContext namespaceContext) throws DocumentParseException {
		return getText(xPathQuery, fDocument, namespaceContext);
	}

	/**
	 * Evaluates the specified XPath expression on the root XML node with the given namespace context
	 * and returns the result as a string
	 * 
	 * @param query
	 * @return the text result of the evaluation
	 * @throws DocumentParseException if the query is <code>null</code> or cannot be evaluated
	 */
	public String getText(XPathQuery query) throws DocumentParseException {
		if (query == null) {
			throw new DocumentParseException("No xpath query");  //$NON-NLS-1$
		}
		return getText(query.getXPath(), fDocument, query.getNamespaceContext());
	}

	/**
	 * Evaluates the specified XPath expression on the root XML node.
	 * 
	 * @param xPathQuery the XPath query. Must not be <code>null</code>
	 * @return the text result of the evaluation
	 * @throws DocumentParseException if the query is <code>null</code> or cannot be evaluated
	 */
	public String getText(String xPathQuery) throws DocumentParseException {
		return getText(xPathQuery, fDocument, null);
	}

	/**
	 * Evaluates the specified XPath expression on the given XML node.
	 * 
	 * @param xPathQuery the XPath query. Must not be <code>null</code>
	 * @param node the XML node to extract the text from. Must not be <code>null</code>
	 * @return the text result of the evaluation
	 * @throws DocumentParseException if the query or node is <code>null</code> or the query cannot be evaluated
	 */
	public String getText(String xPathQuery, Object node) throws DocumentParseException {
		return getText(xPathQuery, node, null);
	}

	/**
	 * Evaluates the specified XPath expression on the given XML node.
	 * 
	 * @param xPathQuery the XPath query. Must not be <code>null</code>
	 * @param node the XML node to extract the text from. Must not be <code>null</code>
	 * @param namespaceContext may be <code>null</code>, then the default context is used
	 * @return the text result of the evaluation
	 * @throws DocumentParseException if the query or node is <code>null</code> or the query cannot be evaluated
	 */
	public String getText(String xPathQuery, Object node, NamespaceContext namespaceContext) throws DocumentParseException {
		// A null query or null node is reported as DocumentParseException, unlike the
		// constructors, which throw IllegalArgumentException.
		if (xPathQuery == null) {
			throw new DocumentParseException("No xpath query");  //$NON-NLS-1$
		}
		if (node == null) {
			throw new DocumentParseException("No xml node");  //$NON-NLS-1$
		}

		try {
			XPath xPath = fFactory.newXPath();
			// A null context falls back to the default context, so prefixed queries still resolve.
			xPath.setNamespaceContext(namespaceContext != null ? namespaceContext : getDefaultNamespaceContext());

			// Returns the XPath string value. A query that matches nothing yields an empty string,
			// not null.
			return xPath.evaluate(xPathQuery, node);
		} catch (XPathExpressionException ex) {
			throw new DocumentParseException(ex);
		}
	}

	/**
	 * Evaluates the specified XPath expression on the given XML node.
	 * 
	 * @param query the XPath query. Must not be <code>null</code>
	 * @param node the XML node to extract the text from. Must not be <code>null</code>
	 * @return the text result of the evaluation
	 * @throws DocumentParseException if the query or node is <code>null</code> or the query cannot be evaluated
	 */
	public String getText(XPathQuery query, Object node) throws DocumentParseException {
		if (query == null) {
			throw new DocumentParseException("No xpath query");  //$NON-NLS-1$
		}

		return getText(query.getXPath(), node, query.getNamespaceContext());
	}

	/**
	 * Evaluates the specified XPath expression on the root XML element
	 * 
	 * @param xPathQuery
	 * @return the NodeList result of the evaluation
	 * @throws DocumentParseException if the query is <code>null</code> or cannot be evaluated
	 */
	public NodeList getNodes(String xPathQuery) throws DocumentParseException {
		return getNodes(xPathQuery, null);
	}

	/**
	 * Evaluates the specified XPath expression on the root XML element with the given namespace context
	 * 
	 * @param xPathQuery
	 * @param namespaceContext may be <code>null</code>
	 * @return the NodeList result of the evaluation
	 * @throws DocumentParseException if the query is <code>null</code> or cannot be evaluated
	 */
	public NodeList getNodes(String xPathQuery, NamespaceContext namespaceContext) throws DocumentParseException {
		if (xPathQuery == null) {
			throw new DocumentParseException("No xpath query");  //$NON-NLS-1$
		}

		NodeList result = null;
		try {
			XPath xPath = fFactory.newXPath();
			xPath.setNamespaceContext(namespaceContext != null ? namespaceContext : getDefaultNamespaceContext());

			// The NODESET result type is what makes the cast to NodeList valid. An unmatched query
			// gives an empty list.
			Object value = xPath.evaluate(xPathQuery, fDocument, XPathConstants.NODESET);
			result = (NodeList) value;
		} catch (XPathExpressionException ex) {
			throw new DocumentParseException(ex);
		}
		return result;
	}

	/**
	 * Evaluates the specified XPath expression on the root XML element with the given namespace context
	 * 
	 * @param query
	 * @return the NodeList result of the evaluation
	 * @throws DocumentParseException if the query is <code>null</code> or cannot be evaluated
	 */
	public NodeList getNodes(XPathQuery query) throws DocumentParseException {
		if (query == null) {
			throw new DocumentParseException("No xpath query");  //$NON-NLS-1$
		}
		return getNodes(query.getXPath(), query.getNamespaceContext());
	}

	/**
	 * utility method to concatenate URLs (or paths), ensuring that there is exacty one slash between the parts.
	 * @param first
	 * @param others
	 * @return the concatenated paths
	 */
	protected static String concatURL(String first, String... others) {
		// first must be non-empty, because its last character is read. Example: "a/" + "/b" and
		// "a" + "b" both give "a/b". Only the join point is checked, so "a//" + "b" stays "a//b".
		StringBuilder buf = new StringBuilder(first);
		for (String part : others) {

			boolean slash1 = buf.charAt(buf.length() - 1) == '/';
			boolean slash2 = part.startsWith("/"); //$NON-NLS-1$

			//we have either no or exacty one slash between the parts
			if (!slash1 && !slash2) {
				buf.append('/');
			} else if (slash1 && slash2) {
				buf.setLength(buf.length() - 1); //truncate
			}

			buf.append(part);
		}
		return buf.toString();
	}

	/**
	 * Creates a namespace context from the given map of namespace URL prefixes
	 * @param namespacePrefixToURLs
	 * @return the namespace context
	 */
	public static NamespaceContext createNamespaceContext(Map<String /*namespacePrefix*/, String /*namespaceURL*/> namespacePrefixToURLs) throws IllegalArgumentException {
		return new CustomNamespaceContext(namespacePrefixToURLs);
	}

	/**
	 * Adds the given property as a namespace-qualified attribute to the given element.
	 * 
	 * @see #setAttribute(Element, String, String, String, String)
	 * 
	 * @param linkElem the element to add the attribute to
	 * @param property the property to add the attribute for
	 * @param prefixSuggestion the prefix to use (if the namespace is not declared for the element already, the given prefix is used)
	 * @param value the value to set for the attribute
	 */
	public static void setAttribute(Element linkElem, Property property, String prefixSuggestion, String value) {
		// property must be non-null. Its namespace URI and name go through the same checks as the
		// overload below.
		setAttribute(linkElem, property.getNamespaceURI(), property.getName(), prefixSuggestion, value);
	}


	/**
	 * Adds the given property as a namespace-qualified attribute to the given element.
	 * 
	 * @see #setAttribute(Element, Property, String, String)
	 * 
	 * @param linkElem the element to add the attribute to
	 * @param namespaceURI the namespace URI to use (attribute value)
	 * @param localName the local name (attribute value) of the attribute to set
	 * @param prefixSuggestion the prefix to use (if the namespace is not declared for the element already, the given prefix is used)
	 * @param value the value to set for the attribute
	 */
	public static void setAttribute(Element linkElem, String namespaceURI, String localName, String prefixSuggestion, String value) {
		// A missing element, namespace, local name or prefix makes this a silent no-op. value
		// itself is not checked.
		if(linkElem != null && isValidString(namespaceURI) && isValidString(localName) && isValidString(prefixSuggestion)) {
			// A prefix already declared in scope for this namespace is reused, so the attribute
			// does not add a second prefix for it.
			String prefix = linkElem.lookupPrefix(namespaceURI);
			if (prefix == null) {
				prefix = prefixSuggestion;
			}
			linkElem.setAttributeNS(namespaceURI, prefix + ':' + localName,	value);
		}
	}


	/**
	 * 
	 * @param root the node to add the new element to as a child
	 * @param namespaceURI the namespace of the new element. If the given root
	 *  element has a declaration for the namespaceURI, the prefix for this namespace
	 *  is reused. If not, the given prefixSuggestion is used.
	 *  If that is not set either, the prefix is taken from the default namespace context.
	 * @param localName the local name of the new element. Must not be <code>null</code>.
	 * @param prefixSuggestion the prefix to use for the namespace if the root element does not declare one.
	 * @return the newly created element. <code>null</code> if root, namespaceURI or localName is not set
	 */
	public Element addNewElement(Element root, String namespaceURI, String localName, String prefixSuggestion) {
		Element result = null;
		if (root != null && isValidString(namespaceURI) && isValidString(localName)) {
			String prefix = root.lookupPrefix(namespaceURI);
			// An empty prefix from lookupPrefix counts as undeclared. It falls through to the
			// suggestion and then to the default context.
			if(!isValidString(prefix)){
				prefix = prefixSuggestion;
			}
			if (!isValidString(prefix)) {
				prefix = getDefaultNamespaceContext().getPrefix(namespaceURI);
			}
			result = root.getOwnerDocument().createElementNS(namespaceURI, prefix + ':' + localName);
			root.appendChild(result);
		}
		return result;
	}


	private static boolean isValidString(String str) {
		if (str != null && str.length() > 0) {
			return true;
		}
		return false;
	}

	private void initializeDocument(InputSource source) throws DocumentParseException {
		try {
			// Create the builder and parse the file
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Needed for the namespace-aware DOM calls and prefixed XPath queries this class
			// relies on.
			dbf.setNamespaceAware(true);
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			fDocument = db.parse(source);
			
			// Created only after a successful parse, and every query method depends on it.
			fFactory = XPathFactory.newInstance();
		} catch (SAXException e) {
			throw new DocumentParseException(e);
		} catch (ParserConfigurationException e) {
			throw new DocumentParseException(e);
		} catch (IOException e) {
			throw new DocumentParseException(e);
		}
	}

	/**
	 * Thrown if the parsing of the xml document fails.
	 */
	public static class DocumentParseException extends ServerRuntimeException {
		private static final long serialVersionUID = 1L;

		/**
		 * Also wraps XPath evaluation errors and reports null queries or nodes, not only parse
		 * failures.
		 */
		public DocumentParseException(Exception wrapped) {
			super(wrapped);
		}

		public DocumentParseException(String message) {
			super(message);
		}
	}

}

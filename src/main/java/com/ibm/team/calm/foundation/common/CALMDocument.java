package com.ibm.team.calm.foundation.common;

import com.ibm.team.calm.foundation.common.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Wraps one parsed, namespace-aware DOM document. XPath queries on it are evaluated with a fresh
 * XPath object from a single shared factory. A query, node or context argument that is null falls
 * back or fails as each method documents.
 */
public class CALMDocument {
	/**
	 * Thrown for parser, configuration, I/O and XPath failures, which are wrapped as the cause. It
	 * is also thrown with a message for a null query or a null node.
	 */
	public static class DocumentParseException extends TeamRepositoryException  {
        private static final long serialVersionUID = 1L;

        public DocumentParseException(Exception ex) {
	        super(ex);
	    }
	    
	    public DocumentParseException(String message) {
	        super(message);
	    }
	}

	/**
	 * Assigned only in initializeDocument together with fFactory, so both are set once a
	 * constructor returns.
	 */
	private Document fDocument;
	private XPathFactory fFactory;
	/**
	 * Built lazily on first use and then reused. Prefixes that getPrefix generates for unknown
	 * namespaces accumulate here for the lifetime of this document.
	 */
	private NamespaceContext fDefaultNamespaceContext;
	
	/**
	 * Creates a new CALM document from the given XML string input
	 * 
	 * @param xmlContent
	 *            the non empty content of the XML document
	 * @throws DocumentParseException
	 * 
	 * @throws IllegalArgumentException
	 *             if the specified string is null or empty
	 */
	public CALMDocument(String xmlContent) throws DocumentParseException, IllegalArgumentException {
	    // Only null and "" are rejected here. A whitespace-only string passes and then fails in
	    // the parser as a DocumentParseException.
	    if (!isValidString(xmlContent)) {
	        throw new IllegalArgumentException();
	    }
	    
	    InputSource inputSource = new InputSource(new StringReader(xmlContent));
		initializeDocument(inputSource);
	}

	/**
	 * Creates a new CALM document from the given XML stream input
	 * 
	 * @param xmlContent
	 *            the non empty content stream of the XML document
	 * @throws DocumentParseException
	 * 
	 * @throws IllegalArgumentException
	 *             if the specified stream is <em>null</em>
	 */
	public CALMDocument(InputStream xmlContent) throws DocumentParseException, IllegalArgumentException {
        // Only null is checked. An empty or malformed stream surfaces as a DocumentParseException
        // from the parser.
        if (xmlContent == null) {
	        throw new IllegalArgumentException();
	    }
	    
	    InputSource inputSource = new InputSource(xmlContent);
		initializeDocument(inputSource);
	}
	
	/**
	 * Retrieves the default namespace context for CALM Foundation XML objects as a NamespaceContext.
	 * The prefix "jp" is suggested for "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/" and
	 * the prefix "jp10" for "http://galbenia.net/xmlns/prod/jazz/process/1.0/".
	 * 
	 * @return a <code>NamespaceContext</code>
	 */
	public NamespaceContext getDefaultNamespaceContext(){
	    if (fDefaultNamespaceContext == null) {
	        // Keys are namespace URIs and values are prefixes, the order setPrefixSuggestions
	        // expects. This is the reverse of the prefix-to-URI map the CustomNamespaceContext
	        // constructor takes.
	        Map<String, String> nsUriToPefixSuggestions = new HashMap<String, String>();
	        nsUriToPefixSuggestions.put("http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "jp");
	        nsUriToPefixSuggestions.put("http://galbenia.net/xmlns/prod/jazz/process/1.0/", "jp10");
	        
	        CustomNamespaceContext result = Namespaces.createDefaultContext();
	        // Each suggestion replaces the first prefix already bound to that URI in the context.
	        result.setPrefixSuggestions(nsUriToPefixSuggestions);
	        fDefaultNamespaceContext = result;
	    }
	    return fDefaultNamespaceContext;
	}
		
	/**
	 * Returns the live document, so changes made through it, such as addNewElement, are seen by
	 * later queries.
	 */
	public Document getRoot() {
		return fDocument;
	}
		
	/**
	 * Retrieves the text associated with the first result of an X-Path query 
	 * 
	 * @param xPathQuery (must be non null)
	 * @param namespaceContext (if null the default namespace context is used instead)
	 * @return The text of the first result of the specified query; an empty string if no result could be found
	 * @throws DocumentParseException
	 */
	public String getText(String xPathQuery, NamespaceContext namespaceContext) throws DocumentParseException {
	    return getText(xPathQuery, fDocument, namespaceContext);
	}
	
	/**
	 * @param xPathQuery with namespace context
	 * @return The text of the first result of the specified query; an empty string if no result could be found
	 * @throws DocumentParseException
	 */
	public String getText(XPathQuery query) throws DocumentParseException {
	    if (query == null) {
            throw new DocumentParseException(Messages.getString("CALMDocument.ERROR_NULL_XPATH_QUERY")); //$NON-NLS-1$
	    }
	    return getText(query.getXPath(), fDocument, query.getNamespaceContext());
	}
	
	/**
	 * Retrieves the text associated with the first result of an X-Path query at the root of the document.
	 * The default namespace context will be used
	 * 
	 * @param xPathQuery (must be non null)
	 * @return The text of the first result of the specified query; an empty string if no result could be found
	 * @throws DocumentParseException
	 */
	public String getText(String xPathQuery) throws DocumentParseException {
	    return getText(xPathQuery, fDocument, null);
	}

    /**
     * Retrieves the text associated with the first result of an X-Path query
     * by searching for the result only after a given node. The default namespace context will
     * be used
     * 
     * @param xPathQuery (must be non null)
     * @param node XML node after which to begin searching.  This may be a Document, Node, NodeList, 
     * or Boolean, Number, String as defined by XPathEvaluator. (must be non-null)
     * @return The text of the first result of the specified query; an empty string if no result could be found
     * @throws DocumentParseException
     */
    public String getText(String xPathQuery, Object node) throws DocumentParseException {
        return getText(xPathQuery, node, null);
    }
	
    /**
     * Retrieves the text associated with the first result of an X-Path query
     * by searching for the result only after a given node.
     * 
     * @param xPathQuery (must be non null)
     * @param node XML node after which to begin searching.  This may be a Document, Node, NodeList, 
     * or Boolean, Number, String as defined by XPathEvaluator. (must be non-null)
     * @param namespaceContext (if null the default namespace context is used instead)
     * @return The text of the first result of the specified query; an empty string if no result could be found
     * @throws DocumentParseException
     */
    public String getText(String xPathQuery, Object node, NamespaceContext namespaceContext) throws DocumentParseException {
        if (xPathQuery == null) {
            throw new DocumentParseException(Messages.getString("CALMDocument.ERROR_NULL_XPATH_QUERY")); //$NON-NLS-1$
        }
        if (node == null) {
            throw new DocumentParseException(Messages.getString("CALMDocument.ERROR_NULL_XML_NODE")); //$NON-NLS-1$
        }

        try {
            // A new XPath per call keeps one call's namespace context from carrying over to the
            // next.
            XPath xPath = fFactory.newXPath();
            xPath.setNamespaceContext(namespaceContext != null ? namespaceContext : getDefaultNamespaceContext());
            // The string form of the result is used: the text of the first matching node in
            // document order, or "" when nothing matches.
            return xPath.evaluate(xPathQuery, node);
        } catch (XPathExpressionException ex) {
            throw new DocumentParseException(ex);
        }
    }
    
	/**
	 * Retrieves the single text value, if any, associated with the given node.
	 * 
	 * @param node
	 * @return The text value of the given node.
	 */
	public String getText(Node node){
        // A null node throws NullPointerException.
        NodeList childNodes = node.getChildNodes();
        
        // Text is returned only when the node has exactly one child and that child is a Text node,
        // including CDATA. An empty element, several text pieces, or text mixed with elements or
        // comments gives null.
        if(childNodes.getLength() == 1 && 
                childNodes.item(0) instanceof Text){
            return ((Text)childNodes.item(0)).getTextContent();
        }
        
        return null;
	}
	
    /**
     * Retrieves the text associated with the first result of an X-Path query
     * by searching for the result only after a given node. The namespace context of
     * the query will be used
     * 
     * @param query (no null)
     * @param node XML node after which to begin searching.  This may be a Document, Node, NodeList, 
     * or Boolean, Number, String as defined by XPathEvaluator. (must be non-null)
     * @return The text of the first result of the specified query; an empty string if no result could be found
     * @throws DocumentParseException
     */
    public String getText(XPathQuery query, Object node) throws DocumentParseException {
        if (query == null) {
            throw new DocumentParseException(Messages.getString("CALMDocument.ERROR_NULL_XPATH_QUERY")); //$NON-NLS-1$
        }
        return getText(query.getXPath(), node, query.getNamespaceContext());
    }

	/**
	 * Retrives all nodes of this document that match the given X-Path query. If no matching node can
	 * be found an empty but non-null node list is returned. The default namespace context is used
	 * 
	 * @param xPathQuery
	 *            (must be non null)
	 * @return non null node list
	 * @throws DocumentParseException
	 *             also if the specified query is <em>null</em>
	 */
    public NodeList getNodes(String xPathQuery) throws DocumentParseException {
        return getNodes(xPathQuery, null);
    }
    
    /**
     * Retrives all nodes of this document that match the given X-Path query. If no matching node can
     * be found an empty but non-null node list is returned. 
     * 
     * @param xPathQuery
     *            (must be non null)
     * @param namespaceContext (if null the default namespace context is used instead)
     * @return non null node list
     * @throws DocumentParseException
     *             also if the specified query is <em>null</em>
     */
    public NodeList getNodes(String xPathQuery, NamespaceContext namespaceContext) throws DocumentParseException {
        return getNodes(xPathQuery, fDocument, namespaceContext);
    }

    /**
     * Retrives all nodes of this document that match the given X-Path query. If no matching node can
     * be found an empty but non-null node list is returned.
     * 
     * @param xPathQuery
     *            (must be non null)
     * @param node XML node after which to begin searching.  This may be a Document, Node, NodeList, 
     * or Boolean, Number, String as defined by XPathEvaluator. (must be non-null)
     * @param namespaceContext (if null the default namespace context is used instead)
     * @return non null node list
     * @throws DocumentParseException
     *             also if the specified query is <em>null</em>
     */
    public NodeList getNodes(String xPathQuery, Object node, NamespaceContext namespaceContext) throws DocumentParseException {
        // Unlike getText, the node argument is not checked for null here.
        if (xPathQuery == null) {
            throw new DocumentParseException(Messages.getString("CALMDocument.ERROR_NULL_XPATH_QUERY")); //$NON-NLS-1$
        }

        try {
            XPath xPath = fFactory.newXPath();
            xPath.setNamespaceContext(namespaceContext != null ? namespaceContext : getDefaultNamespaceContext());
            // A query whose result is not a node-set fails in evaluate and is rethrown as a
            // DocumentParseException.
            return (NodeList) xPath.evaluate(xPathQuery, node, XPathConstants.NODESET);
        } catch (XPathExpressionException ex) {
            throw new DocumentParseException(ex);
        }
    }

    /**
     * Retrives all nodes of this document that match the given X-Path query, provided with the required namespace context
     * 
     * @param xPathQuery (must be non null)
     * @return non null node list
     * @throws DocumentParseException
     *             also if the specified query is <em>null</em>
     */
    public NodeList getNodes(XPathQuery xPathQuery) throws DocumentParseException {
        if (xPathQuery == null) {
            throw new DocumentParseException(Messages.getString("CALMDocument.ERROR_NULL_XPATH_QUERY")); //$NON-NLS-1$
        }
        return getNodes(xPathQuery.getXPath(), xPathQuery.getNamespaceContext());
    }

	/**
	 * Concatenates multiple URL components without introducing redundant slashes (/).
	 * 
	 * Example usage { @code
	 * 
	 * String serverUrl = "https://localhost:9443/jts"; 
	 * String insertLocation = "service/projects/CALM_"; 
	 * String projectUuid = "_awSLkHQJEeGRg5vzXln0dg/resource/itemOid/com.ibm.team.filesystem.WorkspaceRoot"; 
	 * String url = CALMDocument.concatURL(serverUrl, insertLocation, projectUuid) 
	 *
	 * } Given the URL components from before, the result will be the same as executing the
	 * following: { @code
	 * 
	 * String serverUrl = "https://localhost:9443/jts"; 
	 * String insertLocation = "/service/projects/CALM_"; 
	 * String projectUuid = "_awSLkHQJEeGRg5vzXln0dg/resource/itemOid/com.ibm.team.filesystem.WorkspaceRoot"; 
	 * String url = String.format("%s%s%s", serverUrl, insertLocation, projectUuid)
	 *
	 * } The redundant slashes caused by both calls to String format are removed
	 * by using concatURL.
	 * 
	 * 
	 * @param baseUrlPart
	 *            the base URL, which must not be empty
	 * @param urlParts
	 *            the additional parts to add to the URL. They may have
	 *            trailing/leading slashes. The order is retained.
	 * @return the concatenated URL
	 */
	protected static String concatURL(String baseUrlPart,
			String... urlParts) {
		// baseUrlPart must be non-null and non-empty, since charAt on an empty buffer throws. A
		// null entry in urlParts throws NullPointerException.
		StringBuilder buf = new StringBuilder(baseUrlPart);

		for (String s : urlParts) {
			boolean slash1 = buf.charAt(buf.length() - 1) == '/';
			boolean slash2 = s.startsWith("/");

			// If there isn't a slash, append a slash
			if (!slash1 && !slash2) {
				buf.append('/');
			} else {
				// If both are slashes, remove a slash 
				if (slash1 && slash2) {
					// Only one slash is dropped, so "a/" + "//b" still gives "a//b".
					buf.setLength(buf.length() - 1);
				}
			}
			buf.append(s);
		}
		return buf.toString();
	}
	
	/**
	 * Creates a new namespace context from the specified prefix to URL map.
	 * A valid namespace context needs to provide a non-null and non-empty prefix and namespace
	 * URL for each entry of this map. Additionally no prefix can contain the URL separator ":"
	 * which would make it impossible to qualify element names.
	 * 
	 * @param namespacePrefixToURLs mapping each prefix to the corresponding URL 
	 * @return non null <code>namespaceContext</code>
	 * @throws IllegalArgumentException if one of the entries is invalid
	 */
	public static NamespaceContext createNamespaceContext(Map<String, String> namespacePrefixToURLs) throws IllegalArgumentException {
	    // The map is validated and then held by the context rather than copied. Prefixes the
	    // context later adds also appear in the caller's map.
	    return new CustomNamespaceContext(namespacePrefixToURLs);
	}
	
	/**
	 * Sets (adds or replaces) the specified property as a prefixed attribute on the given <code>linkElem</code>.
	 * 
	 * @param linkElem
	 *            The link to which the link attribute should be added.
	 * @param property
	 *            the property the property value refers to
	 * @param prefixSuggestion
	 *            the namespace prefix which should be used if the element does not already know a prefix for the namespace
	 * @param value
	 *            The value to assign to the link element's property.
	 */
	    public static void setAttribute(Element linkElem, Property property, String prefixSuggestion, String value) {
            // A null property throws NullPointerException.
            setAttribute(linkElem, property.getNamespaceURI(), property.getName(), prefixSuggestion, value);
        }
	    
        /**
         * Sets (adds or replaces) the specified property as a prefixed attribute on the given <code>linkElem</code>.
         * 
         * @param linkElem
         *            The link to which the link attribute should be added.
         * @param namespaceURI
         *            The namespace of the property into which the provided value should be set.
         * @param localName
         *            The name of the property into which the provided value should be set.
         * @param prefixSuggestion
         *            the namespace prefix which should be used if the element does not already know a prefix for the namespace
         * @param value
         *            The value to assign to the link element's property.
         */
	public static void setAttribute(Element linkElem, String namespaceURI, String localName, String prefixSuggestion, String value) {
	    // Invalid input is ignored silently, with no exception or result. value is not checked and
	    // is passed on as given.
	    if (linkElem == null || !isValidString(namespaceURI) || !isValidString(localName) || !isValidString(prefixSuggestion)) {
            return;
        }
	    
	    // try to re-use the same prefix as already used for the namespace, if one is present
	    String prefix = linkElem.lookupPrefix(namespaceURI);
	    // lookupPrefix gives null both when the namespace is unbound and when it is only the
	    // default namespace. In either case the suggestion is used.
	    if (prefix == null) {
	        prefix = prefixSuggestion;

	    }
	    
		linkElem.setAttributeNS(
				namespaceURI,
				new StringBuilder(prefix).append(':').append(localName).toString(),
				value);
	}
	
	/**
	 * Adds a new XML element with the specified namespace/local name into the provided input root element and returns it.
	 * The new element will get the <code>prefixSuggestion</code> as its prefix, except if
	 * <ul>
	 * <li>the new element's namespace already exists as a prefix mapping in <code>root</code> element
	 * or its parents. In this case, the namespace prefix known by <code>root</code> is used.</li>
	 * <li>the <code>prefixSuggestion</code> is <em>null</em> or empty. In this case, the prefix from
	 * the document's default namespace context (see {@link #getDefaultNamespaceContext()}) is used.</li>
	 * </ul>
	 * 
	 * @param root a non-null {@link Element} in the current document that will be root of the new element
	 * @param namespaceURI to be used when creating the new element, must not be <em>null</em> or empty
	 * @param localName name to be used when creating the new element, must not be <em>null</em> or empty
	 * @param prefixSuggestion the prefix which should be used on the new element in case it is not already bound to a prefix by another parent
	 * @return the created {@link Element} or null if <code>root</code> is null or the namespace or local name is null or empty
	 */
	public Element addNewElement(Element root, String namespaceURI, String localName, String prefixSuggestion) {
	    // Stays null when root is null or the namespace or local name is null or empty.
	    Element result = null;
	    
	    if (root != null && isValidString(namespaceURI) && isValidString(localName)) {
	        // Prefix order: a binding in scope at root, then prefixSuggestion, then the default
	        // context. The default context generates "ns1", "ns2", ... for an unknown URI, so
	        // prefix is never null below.
	        String prefix = root.lookupPrefix(namespaceURI); // root's namespace context bindings take precedence
	        if (!isValidString(prefix)) {
    	        prefix = prefixSuggestion;
    	        if (!isValidString(prefix)) {
    	            prefix = getDefaultNamespaceContext().getPrefix(namespaceURI);
    	        }
	        }
	        	        
    	        // The element is created in root's own document and appended as root's last child.
    	        result = root.getOwnerDocument().createElementNS(namespaceURI, 
    	            new StringBuilder(prefix).append(':').append(localName).toString());
    	    
    	        root.appendChild(result);
	       
	    }

	    return result;
	}

	/**
	 * Only null and "" are invalid; whitespace counts as valid.
	 */
	private static boolean isValidString(String str) {
	    if (str == null || str.length() <= 0) {
	        return false;
	    }
        return true;
    }

    private void initializeDocument(InputSource source) throws DocumentParseException {
		try {
			DocumentBuilderFactory dbf = SecureDocumentBuilderFactory.newInstance();
			// Without namespace awareness, prefixed XPath steps and lookupPrefix would find no
			// namespace URIs to match.
			dbf.setNamespaceAware(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			fDocument = db.parse(source);	
						
			// One factory per document. Every query derives its own XPath object from it.
			fFactory = XPathFactory.newInstance();
		} catch (SAXException e) {
			throw new DocumentParseException(e);
		} catch (ParserConfigurationException e) {
			throw new DocumentParseException(e);
		} catch (IOException e) {
			throw new DocumentParseException(e);
		} 
	}
}

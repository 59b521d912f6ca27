package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.datatypes.xsd.XSDDuration;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.RRCNamespaceContext;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.TransformerFactoryUtil;
import com.ibm.rdm.fronting.server.common.util.XMLDocumentBuilderUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Formatter;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.rdm.fronting.server.util.PubUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.nio.entity.NStringEntity;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class PublishServiceUtil {
	static final String EMPTY_STR = ""; //$NON-NLS-1$
	public enum PubNS { //$NON-NLS-1$
		WIDGET("http://galbenia.net/xmlns/alm/rm/widget/v0.1"),//$NON-NLS-1$
		H("http://www.w3.org/1999/xhtml"),//$NON-NLS-1$
		RRM("http://www.ibm.com/xmlns/rrm/1.0/"),//$NON-NLS-1$
		DS("http://galbenia.net/xmlns/alm/rm/datasource/v0.1"),//$NON-NLS-1$
		UISKETCH("http://galbenia.net/xmlns/alm/rm/uisketch/v0.1");//$NON-NLS-1$

		private final String namespaceUri;

		private PubNS(String namespaceUri) {
			this.namespaceUri = namespaceUri;
		}

		public String getNamespaceUri() {
			return namespaceUri;
		}
	}

	private static final String[] EMPTY_ATTRIBUTES = new String[0];
	private static final String[] SINGLE_ATTRIBUTE = new String[2];

	public static final String PATH_TO_RESOURCE = "/resources/resource"; //$NON-NLS-1$

	/** a private default constructor to prevent instantiation */
	private PublishServiceUtil() {
	}

	private static XPathFactory xpathFactory = XPathFactory.newInstance();

	public static final RRCConstants.Service TemplateLocation = RRCConstants.Service.Internal;

	public static final Element getChildElementByTagName(Node parentNode, String tagName, int index) {
		Element childElement = null;
		int currentIndex = -1;
		if (null != parentNode) {
			NodeList childNodeList = parentNode.getChildNodes();
			// index counts only children whose qualified name equals tagName, starting at 0. The
			// length test only skips lists too short to hold index+1 children.
			if (null != childNodeList && childNodeList.getLength() > index) {
				int childNodeListLength = childNodeList.getLength();
				for (int i = 0; i < childNodeListLength; i++) {
					Node childNode = childNodeList.item(i);
					String childNodeName = childNode.getNodeName();
					if (null != childNodeName && 0 == childNodeName.compareTo(tagName) && index == ++currentIndex) {
						childElement = (Element) childNode;
						break;
					}
				}
			}
		}
		return childElement;
	}

	public static final Element getChildElementByTagNameAndAttribute(Node parentNode, String tagName, String attributeName, int index) {
		Element childElement = null;
		int currentIndex = -1;
		if (null != parentNode) {
			NodeList childNodeList = parentNode.getChildNodes();
			if (null != childNodeList && childNodeList.getLength() > index) {
				int childNodeListLength = childNodeList.getLength();
				for (int i = 0; i < childNodeListLength; i++) {
					Node childNode = childNodeList.item(i);
					String childNodeName = childNode.getNodeName();
					if (null != childNodeName && 0 == childNodeName.compareTo(tagName)) {
						Node attributeNode = childNode.getAttributes().getNamedItem(attributeName);
						// Here index counts only children that have both the name and the
						// attribute.
						if (null != attributeNode && index == ++currentIndex) {
							childElement = (Element) childNode;
							break;
						}
					}
				}
			}
		}
		return childElement;
	}

	public static final Element[] getChildElementsByTagName(Node parentNode, String tagName) {

		ArrayList<Element> elementArrayList = new ArrayList<Element>();

		if (null != parentNode) {
			NodeList childNodeList = parentNode.getChildNodes();
			if (null != childNodeList) {
				int childNodeListLength = childNodeList.getLength();
				for (int i = 0; i < childNodeListLength; i++) {
					Node childNode = childNodeList.item(i);
					String childNodeName = childNode.getNodeName();
					// Only direct children are matched, by exact qualified name including any
					// prefix. With no match or a null parent the array is empty, never null.
					if (null != childNodeName && 0 == childNodeName.compareTo(tagName)) {
						elementArrayList.add((Element) childNode);
					}
				}
			}
		}
		return (Element[]) (elementArrayList.toArray(new Element[0]));
	}

	/**
	 * Get the Node by TagName from the source DOM
	 * 
	 */
	static Node getNodeByTagName(Document srcDom, String tagName) {
		org.w3c.dom.Node node = null;
		org.w3c.dom.NodeList nodeList = srcDom.getElementsByTagName(tagName);
		// This is the first match in document order, or null when there is none.
		if (nodeList.getLength() > 0) {
			node = nodeList.item(0);
		}
		return node;
	}

	public static final Element createElement(Document targetDOM, Node parent, Node refChild, String tagName) {
		return createElement(targetDOM, parent, refChild, tagName, EMPTY_ATTRIBUTES);
	}

	public static final Element createElement(Document targetDOM, Node parent, Node refChild, String tagName, String attributeName, String attributeValue) {
		// The pair is written into one static array shared by every call, and createElement reads
		// it before returning.
		SINGLE_ATTRIBUTE[0] = attributeName;
		SINGLE_ATTRIBUTE[1] = attributeValue;

		return createElement(targetDOM, parent, refChild, tagName, SINGLE_ATTRIBUTE);
	}

	public static final Element createElement(Document targetDOM, Node parent, Node refChild, String tagName, String[] attributes) {
		if (null == targetDOM) {
			throw new IllegalArgumentException("(null == targetDOM)"); //$NON-NLS-1$
		}

		if (null == parent) {
			throw new IllegalArgumentException("(null == parent)"); //$NON-NLS-1$
		}

		if (null == tagName) {
			throw new IllegalArgumentException("(null == tagName)"); //$NON-NLS-1$
		}

		if (0 == tagName.length()) {
			throw new IllegalArgumentException("(0 == tagName.length())"); //$NON-NLS-1$
		}

		// A null array means no attributes. Otherwise it holds name/value pairs, such as
		// {"id","a","class","b"}.
		if (null == attributes) {
			attributes = EMPTY_ATTRIBUTES;
		}

		if (0 != attributes.length % 2) {
			throw new IllegalArgumentException("(0 != (attributes.length % 2))"); //$NON-NLS-1$
		}

		Element newChild = targetDOM.createElement(tagName);

		for (int i = 0; i < attributes.length; i += 2) {
			newChild.setAttribute(attributes[i], attributes[i + 1]);
		}

		// A null refChild appends. Otherwise the new element goes directly before refChild, which
		// must be a child of parent.
		if (null == refChild) {
			parent.appendChild(newChild);
		} else {
			parent.insertBefore(newChild, refChild);
		}

		return newChild;
	}

	public static final Element createElementAncestry(Document targetDOM, Node parent, Node refChild, String[] tagNames) {
		return createElementAncestry(targetDOM, parent, refChild, tagNames, null);
	}

	public static final Element createElementAncestry(Document targetDOM, Node parent, Node refChild, String[] tagNames, String[][] attributes) {
		if (null == tagNames) {
			throw new IllegalArgumentException("(null == tagNames)"); //$NON-NLS-1$
		}

		if (0 == tagNames.length) {
			throw new IllegalArgumentException("(0 == tagNames.length)"); //$NON-NLS-1$
		}

		Element newChild = null;

		// Each name is created inside the previous one, so {"a","b","c"} yields parent/a/b/c and
		// returns c. attributes[i] applies to level i, and a missing or null entry means none.
		for (int i = 0; i < tagNames.length; i++) {
			String[] attrs;

			if (null != attributes && attributes.length > i && null != attributes[i]) {
				attrs = attributes[i];
			} else {
				attrs = EMPTY_ATTRIBUTES;
			}

			Node childRef;

			if (0 == i) {
				// The provided ref is the reference child for the first new node.
				childRef = refChild;
			} else {
				// The new child is always appended to the parents subsequent to
				// the first node.
				childRef = null;
			}

			newChild = createElement(targetDOM, parent, childRef, tagNames[i], attrs);

			parent = newChild;
		}

		// Return the element that was last created.
		return newChild;
	}

	/**
	 * 
	 * @see Node#importNode
	 */
	public static final void importNodes(Document sourceDOM, String xPathQuery, Node targetParentNode) {
		NodeList sourceNodeList = xPathQuery(sourceDOM, xPathQuery);
		importNodes(sourceNodeList, targetParentNode);
	}

	/**
	 * 
	 * @see Node#importNode
	 */
	public static final void importNodes(Node sourceParentNode, Node targetParentNode) {
		if (null != sourceParentNode) {
			NodeList sourceNodeList = sourceParentNode.getChildNodes();
			importNodes(sourceNodeList, targetParentNode);
		}
	}

	/**
	 * 
	 * @see Node#importNode
	 */
	public static final void importNodes(NodeList sourceNodeList, Node targetParentNode) {
		if (null != sourceNodeList) {
			int sourceNodeListLength = sourceNodeList.getLength();

			for (int i = 0; i < sourceNodeListLength; i++) {
				Node sourceNode = sourceNodeList.item(i);
				// The source node is cloned, then imported, so the source tree stays untouched.
				// targetParentNode must have an owner document, so it cannot be a Document itself.
				targetParentNode.appendChild(targetParentNode.getOwnerDocument().importNode(sourceNode.cloneNode(true), true));
			}
		}
	}

	protected static void transform(Source source, Result result) throws TransformerConfigurationException {
		// The stylesheet declares no templates, so XSLT's built-in rules apply: elements are
		// walked and only text nodes are copied. All markup, attributes and comments are dropped.
		String stylesheet = new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:h=\"http://www.w3.org/TR/REC-html40\" xmlns:rte=\"http://galbenia.net/xmlns/alm/rm/RichText/v0.1\" xmlns:base=\"http://galbenia.net/xmlns/alm/rm/Base/v0.1\"><xsl:output method=\"html\" omit-xml-declaration=\"yes\" indent=\"no\"/></xsl:stylesheet>");
		XPathParser.transform(StreamUtil.stringToUTFByteStream(stylesheet), source, result);
	}

	/**
	 * richTextToPlainText - convert richtext to displaytext in HTML format.
	 */
	protected static void richTextToPlainText(Node sourceParentNode, Node targetParentNode) {

		try {
			// Create Source for pseudo-RichText
			javax.xml.transform.Source xmlSource = new DOMSource(sourceParentNode);

			// Create Result for displayText HTML content
			javax.xml.transform.Result result = new DOMResult(targetParentNode);

			// Perform transformation
			transform(xmlSource, result);
		} catch (Exception te) {
			PublishService.logger.error(te.getMessage(), te);
		}
	}

	public static String plainTextToRichText(String text) {
		// null becomes an empty paragraph.
		if (null == text) {
			text = "";
		}

		// Text is inserted as-is, so markup characters in it become part of the wrapper. "abc"
		// ends up as <h:p>abc</h:p> inside rte:text. Input that already starts with "<rte:text" is
		// returned unchanged.
		if (!text.startsWith("<rte:text")) {
			final String startRT = "<rte:text xmlns:base=\"http://galbenia.net/xmlns/alm/rm/Base/v0.1\" xmlns:h=\"http://www.w3.org/TR/REC-html40\" xmlns:rte=\"http://galbenia.net/xmlns/alm/rm/RichText/v0.1\" base:name=\"dummy\"> <h:body><h:p>";
			final String endRT = "</h:p></h:body></rte:text>";
			text = startRT + text + endRT;
		}

		return text;
	}

	/**
	 * loadDomInputStream - Loads a DOM from an InputStream. It is the responsibility of the caller to close the InputStream.
	 */
	public static final Document loadDOMInputStream(InputStream inputStream) {
		// Parse errors are caught inside loadDOMInputSource, which then returns null, so this
		// method can still return null. Only other exceptions reach the catch below and fall back
		// to an empty document.
		Document doc;
		if (null == inputStream) {
			doc = loadDOMInputSource(null);
		} else {
			try {
				doc = loadDOMInputSource(new InputSource(inputStream));
			} catch (Exception ex) {
				PublishService.logger.warn(ex);
				doc = loadDOMInputSource(null);
			}
		}
		return doc;

	}

	/**
	 * loadDOM: Loads an XML Document into a memory DOM. If the param is null, returns an empty Document object!
	 */
	public static Document loadDOMInputSource(InputSource inputSource) {
		Document inputSourceDom = null;
		DocumentBuilder documentBuilder = null;

		try {
			// The builder comes from a pool and is returned in finally on every path. A null
			// source yields a new empty document, and SAX or I/O errors yield null.
			documentBuilder = XMLDocumentBuilderUtil.getDocumentBuilder(true);
			if (null != inputSource) {
				inputSourceDom = documentBuilder.parse(inputSource);
			} else {
				inputSourceDom = documentBuilder.newDocument();
			}

		} catch (SAXException saxe) {
			PublishService.logger.error(saxe.getMessage(), saxe);
			PublishService.logger.debug("Content is not xml");
			inputSourceDom = null;
		} catch (java.io.IOException ioe) {
			PublishService.logger.error(ioe.getMessage(), ioe);
			inputSourceDom = null;
		} finally {
			if (null != documentBuilder) {
				XMLDocumentBuilderUtil.returnDocumentBuilder(documentBuilder);
			}
		}

		return inputSourceDom;
	}

	/**
	 * Execute the XPath query on the source DOM.
	 * 
	 */
	public static NodeList xPathQuery(Document srcDom, String xPathQuery) {

		javax.xml.xpath.XPathExpression xPathExpression;
		// The default is an empty list, so this overload never returns null, and getNodeValue and
		// the other helpers below rely on that. A null query string still throws at equals.
		NodeList nodeList = new NodeList() {
			public Node item(int index) {
				return null;
			}

			public int getLength() {
				return 0;
			}
		};
		XPath xPath = xpathFactory.newXPath();

		if (!xPathQuery.equals("") && null != srcDom) {
			try {
				XPathNamespaceContext context = new XPathNamespaceContext(srcDom);
				xPath.setNamespaceContext(context);
				xPathExpression = xPath.compile(xPathQuery);
				nodeList = (NodeList) xPathExpression.evaluate(srcDom, XPathConstants.NODESET);

			} catch (XPathExpressionException xpee) {
				PublishService.logger.error(xpee.getMessage(), xpee);
			}

		}
		return nodeList;
	}

	/**
	 * Execute the XPath query on the source DOM.
	 * 
	 */
	public static NodeList xPathQuery(Node node, String xPathQuery) {

		// Unlike the Document overload, this returns null rather than an empty list for an empty
		// query, a null node or a bad expression, so callers must check. A null query string
		// throws at equals.
		XPathExpression xPathExpression;
		NodeList nodeList = null;
		XPath xPath = xpathFactory.newXPath();

		if (!xPathQuery.equals("") && null != node) {
			PublishService.logger.debug("XPath query '" + xPathQuery + "'");
			try {
				XPathNamespaceContext context = new XPathNamespaceContext(node.getOwnerDocument());
				xPath.setNamespaceContext(context);
				xPathExpression = xPath.compile(xPathQuery);
				nodeList = (NodeList) xPathExpression.evaluate(node, XPathConstants.NODESET);

			} catch (XPathExpressionException xpee) {
				PublishService.logger.error(xpee.getMessage(), xpee);
			}
		}

		return nodeList;
	}

	/**
	 * Get the NodeValue string from the source DOM that satisifies the xpath query. If its an empty string or if there is any problem, returns an empty string.
	 */
	static String getNodeValue(Document srcDom, String xPathQuery) {

		NodeList nodeList = xPathQuery(srcDom, xPathQuery);
		// The first match's value is used. getNodeValue is null for elements, so the query should
		// select attributes or text.
		return nodeList.getLength() == 0 ? "" : nodeList.item(0).getNodeValue();

	}

	/**
	 * Get the specified Node.
	 * 
	 * @param node
	 *            - the node
	 * @param xPathQuery
	 *            - xpath query to the node
	 * @return Node - the node
	 */
	public static Node getNode(Node node, String xPathQuery) {

		Node res_node = null;

		// No namespace context is set, so a prefixed name in the query fails. That exception is
		// swallowed and null is returned.
		XPath xpath = xpathFactory.newXPath();
		try {
			res_node = (Node) xpath.evaluate(xPathQuery, node, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
		}

		return res_node;
	}

	/**
	 * Get the LocalName string from the source DOM that satisifies the xpath query. If there is no match, returns an empty string.
	 */
	static String getLocalName(Document srcDom, String xPathQuery) {

		NodeList nodeList = xPathQuery(srcDom, xPathQuery);
		return nodeList.getLength() == 0 ? "" : nodeList.item(0).getLocalName();

	}

	/**
	 * Get the NodeValue strings of all nodes in the source DOM that satisfy the xpath query.
	 */
	static List<String> getNodeValues(Document srcDom, String xPathQuery) {

		NodeList nodeList = xPathQuery(srcDom, xPathQuery);
		List<String> nodes = new ArrayList<String>();
		for (int i = 0; i < nodeList.getLength(); i++) {

			nodes.add(nodeList.item(i).getNodeValue());
		}
		return nodes;

	}

	/**
	 * Get the LocalName strings of all nodes in the source DOM that satisfy the xpath query.
	 */
	static List<String> getLocalNames(Document srcDom, String xPathQuery) {

		NodeList nodeList = xPathQuery(srcDom, xPathQuery);
		List<String> nodes = new ArrayList<String>();
		for (int i = 0; i < nodeList.getLength(); i++) {

			nodes.add(nodeList.item(i).getLocalName());
		}
		return nodes;

	}

	/**
	 * Get the LocalName string despite of namespace
	 */
	static String getLocalName(org.w3c.dom.Node node) {
		String name = null;
		name = node.getLocalName();
		if (null == name) {
			name = node.getNodeName();
			if (null != name) {
				// The local name is null for nodes created without namespace awareness, hence the
				// fallback to the qualified name. "h:p" gives "p". A name without a colon has
				// indexOf -1, so the whole name is kept.
				name = name.substring(name.indexOf(":") + 1);
			}
		}
		return name;
	}

	/**
	 * 
	 * Takes a node and gets the value of a named attribute with the passed name.
	 * 
	 * @param node
	 * @param attrName
	 * @return value of the attribute, empty string "" if something went wrong or the attribute does not exist.
	 * 
	 */

	static String getNodeAttributeValue(Node node, String attrName) {

		String value = "";
		if (node != null && attrName != "" && node.hasAttributes()) {
			org.w3c.dom.NamedNodeMap attrNamedNodeMap = node.getAttributes();
			org.w3c.dom.Node attrNode = null;
			if (attrNamedNodeMap != null)
				attrNode = attrNamedNodeMap.getNamedItem(attrName);
			if (attrNode != null) {

				value = attrNode.getNodeValue();

			}
		}
		return value;
	}

	/**
	 * Imports the root element of a DOM and appends it to the node specified.
	 * 
	 * @param destNode
	 * @param srcDom
	 */
	static void appendNode(Node destNode, Document srcDom) {

		if (null != destNode && null != srcDom) {
			Element elementTo = (Element) destNode;
			Element elementFrom = srcDom.getDocumentElement();
			// importNode copies deeply and leaves srcDom unchanged. destNode must be an Element.
			Node newChild = destNode.getOwnerDocument().importNode(elementFrom, true);
			elementTo.appendChild(newChild);
		}
	}

	/**
	 * Imports a copy of the source node and appends it to the node specified.
	 * 
	 * @param destNode
	 * @param srcNode
	 */
	static void appendNode(Node destNode, Node srcNode) {

		if (null != destNode && null != srcNode) {
			Element elementTo = (Element) destNode;
			Element elementFrom = (Element) srcNode;
			Node newChild = destNode.getOwnerDocument().importNode(elementFrom, true);
			elementTo.appendChild(newChild);
		}
	}

	/**
	 * Append respective child Nodes of srcNodeList into destNode.
	 * 
	 * @param destNode
	 * @param srcNodeList
	 */
	static void appendChildNodes(Node destNode, NodeList srcNodeList) {

		if (null != destNode && null != srcNodeList) {
			Element elementTo = (Element) destNode;
			for (int i = 0; i < srcNodeList.getLength(); i++) {
				// Every item in the list must be an Element.
				Element elementSrc = (Element) srcNodeList.item(i);
				Node newChild = destNode.getOwnerDocument().importNode(elementSrc, true);
				elementTo.appendChild(newChild);
			}
		}
	}

	/**
	 * Takes a nodeList, and returns the trimmed text content of the first node in the list
	 * 
	 * @param nodeList
	 * @return
	 */

	static String getNodeTextContentFromNodeList(NodeList nodeList) {
		String str = "";
		if (nodeList.getLength() != 0)
			str = nodeList.item(0).getTextContent().trim();
		return str;
	}

	/**
	 * Returns the textContent of the node
	 * 
	 * @param node
	 * @return
	 */

	static String getNodeTextContentFromNode(org.w3c.dom.Node node) {
		return node.getTextContent().trim();

	}

	/**
	 * @param srcDom
	 * @param xPathQuery
	 * @return
	 */
	static String getNodeTextContent(Document srcDom, String xPathQuery) {
		String str = "";
		NodeList nodeList = xPathQuery(srcDom, xPathQuery);
		if (nodeList.getLength() != 0)
			str = nodeList.item(0).getTextContent().trim();
		return str;
	}

	private static class XPathNamespaceContext implements NamespaceContext {
		Document xmlnsDocument = null;

		// prefix cache
		Map<String, String> prefixCache = new HashMap<String, String>();

		// constructor gets the document required for parsing the namespace
		public XPathNamespaceContext(Document srcDom) {
			xmlnsDocument = srcDom;
		}

		// return Namespace URI for the prefix
		public String getNamespaceURI(String prefix) {
			String nsURI = ""; //$NON-NLS-1$

			// cache?
			nsURI = prefixCache.get(prefix);
			if (null != nsURI && !nsURI.equals("")) { //$NON-NLS-1$
				return nsURI;
			}

			// The empty prefix maps to the document's default namespace.
			if (prefix.equals("")) { //$NON-NLS-1$
				nsURI = xmlnsDocument.lookupNamespaceURI(null);
			} else {
				// Lookup order for a prefix: the publish namespace context first, then
				// declarations in the document, then the XPath namespace axis.
				nsURI = PubRRCNamespaceContext.getInstance().getNamespaceURI(prefix);

				if (null == nsURI || "".equals(nsURI)) { //$NON-NLS-1$
					nsURI = xmlnsDocument.lookupNamespaceURI(prefix);

					// fall back to an XPath namespace axis lookup
					if (null == nsURI) {
						try {
							// The prefix is used here as an unprefixed name test on the namespace
							// axis, so evaluating it does not need prefix resolution. The first
							// match's value is used, or "" when none matches.
							nsURI = PublishServiceUtil.getNodeValue(xmlnsDocument, "//namespace::" + prefix); //$NON-NLS-1$
						} catch (NullPointerException npe) {
							PublishService.logger.error(npe.getMessage(), npe);
						}
					}
				}
			}
			// cache it
			prefixCache.put(prefix, nsURI);
			return nsURI;
		}

		public Iterator<?> getPrefixes(String namespaceURI) {
			return null;
		}

		public String getPrefix(String namespaceURI) {
			String prefix = ""; //$NON-NLS-1$
			PublishService.logger.debug("namespace context: retrieve prefix for '" + namespaceURI + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			// This runs in the opposite order from getNamespaceURI: the document's declarations
			// first, then RRCNamespaceContext.
			prefix = xmlnsDocument.lookupPrefix(namespaceURI);
			PublishService.logger.debug("namespace context: prefix '" + prefix + "\" (try 1)"); //$NON-NLS-1$ //$NON-NLS-2$
			if (null == prefix) {
				prefix = RRCNamespaceContext.getInstance().getPrefix(namespaceURI);
				PublishService.logger.debug("namespace context: prefix'" + prefix + "\" (try 2)"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return prefix;
		}
	}

	static void writeResponse(HttpResponse response, String responseContents) throws java.io.IOException {
		// The body is encoded as UTF-8 and sent with the HTML content type.
		NStringEntity entity = new NStringEntity(responseContents, "UTF-8");
		response.setEntity(entity);
		response.setHeader("Content-Type", HttpContentTypes.HTML.getMimeType()); //$NON-NLS-1$
	}

	/**
	 * domToString: print the doc as a String
	 */
	static String domToString(final Document srcDom) {
		String output = null;
		// The transformer is borrowed from a pool and always returned in finally. On failure the
		// result is null.
		Transformer transformer = TransformerFactoryUtil.checkoutTransformer();
		try {
			StringWriter stringWriter = new StringWriter();

			// Pretty-print if requested
			boolean format = Boolean.getBoolean("com.ibm.rdm.fronting.server.services.publish.format"); //$NON-NLS-1$
			if (format) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			}

			// Serialize the document and get its String representation
			transformer.transform(new DOMSource(srcDom), new StreamResult(stringWriter));
			output = stringWriter.toString();
		} catch (Exception e) {
			PublishService.logger.error(e.getMessage(), e);
		} finally {
			TransformerFactoryUtil.checkinTransformer(transformer);
		}
		return output;
	}

	static void setResponse(HttpResponse response, final Document srcDOM) {
		// If serialization fails, domToString gives null, and the response gets status 200 with no
		// entity.
		setResponse(response, domToString(srcDOM));
	}

	/**
	 * Sets entity, MimeType and Status code to HttpResponse
	 * @param response
	 * @param str
	 * @param statusCode
	 */
	static void setResponse(HttpResponse response, String str, int statusCode) {
		// A null body leaves entity and content type untouched, but the status is set either way.
		if (null != str) {
			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(StreamUtil.stringToUTFByteStream(str));
			response.setEntity(entity);
			response.setHeader("Content-Type",HttpContentTypes.ApplicationXml.getMimeType()); //$NON-NLS-1$
		}		
		response.setStatusCode(statusCode);
	}

	/**
	 * Sets entity, MimeType and Status code 200 to HttpResponse
	 * @param response
	 * @param str
	 */
	static void setResponse(HttpResponse response, String str) {
		setResponse(response, str, HttpStatus.SC_OK);
	}

	/**
	 * gets path from the root node to the node specified.
	 * 
	 * @param node
	 * @return
	 */
	public static String getPathToNode(Node node) {
		String path = null;
		if (null != node) {
			List<String> nodeNames = new LinkedList<String>();
			do {
				nodeNames.add(node.getNodeName());
				node = node.getParentNode();
			} while (null != node);

			StringBuffer stringBuffer = new StringBuffer();
			// The last name collected is the root, normally "#document" for an attached node, and
			// it is skipped. For element b under a in a document the names are [b, a, #document]
			// and the path is "/a/b". A node without a parent gives "".
			for (int i = nodeNames.size() - 2; i > -1; i--) {// excluding the root node, removing -2
				stringBuffer.append("/");
				stringBuffer.append(nodeNames.get(i));
			}
			path = stringBuffer.toString();
		}
		return path;
	}

	/**
	 * 
	 * Concatenate the strings.
	 * 
	 * @param strings
	 *            The strings to concatenate.
	 * 
	 * @return The concatenated strings.
	 */
	public static final StringBuilder concatenateStrings(String... strings) {
		StringBuilder stringBuilder = new StringBuilder();

		return concatenateStrings(stringBuilder, strings);
	}

	/**
	 * 
	 * Concatenate the strings.
	 * 
	 * @param stringBuilder
	 *            The StringBuilder to which to append the strings.
	 * 
	 * @param strings
	 *            The strings to concatenate.
	 * 
	 * @return The concatenated strings.
	 */
	public static final StringBuilder concatenateStrings(StringBuilder stringBuilder, String... strings) {
		if (null != stringBuilder) {
			if (null != strings) {
				for (String string : strings) {
					// A null entry is appended as the text "null".
					stringBuilder.append(string);
				}
			}
		} else {
			throw new NullPointerException("(stringBuilder == null)"); //$NON-NLS-1$
		}

		return stringBuilder;
	}

	public static final void dumpRequestHeaders(HttpRequest request) {
		dumpRequestHeaders(request, System.out);
	}

	public static final void dumpRequestHeaders(HttpRequest request, String fileName) {
	}

	public static final void dumpRequestHeaders(HttpRequest request, PrintStream printStream) {
	}

	/**
	 * get the root node of element node given
	 * 
	 * @param node
	 * @return
	 */
	public static Node getRoot(Node node) {
		if (null == node) {
			return null;
		} else if (null == node.getParentNode()) {
			return node;
		}
		Node root = node.getParentNode();
		while (null != root.getParentNode()) {
			root = root.getParentNode();
		}
		return root;
	}

	/**
	 * create Next Page Url according to given request url.
	 * 
	 * @param request
	 * @param pageSize
	 * @param pagePos
	 * @param pagePrj
	 * @param mapToken
	 * @param nextQueryPage (optional)
	 * @param String [] paramsToRemove (optional) e.g. {"param1","param2"}
	 * @return next page url
	 */
	public static String getNextPageUrl(HttpRequest request, int pageSize, int pagePos, String pagePrj, String mapToken, String nextQueryPage, String[] paramsToRemove) {
		int match = 0;
		String nextPageUrl = request.getRequestLine().getUri();

		// Each parameter is stripped in two passes. An occurrence followed by '&' is replaced by a
		// single '&', then an occurrence at the end of the URI is dropped. Only the first
		// occurrence preceded by '&' is touched, so a parameter directly after '?' stays.
		nextPageUrl = nextPageUrl.replaceFirst("((&request_token_secret=)[^\\s]+(&))", "&");
		nextPageUrl = nextPageUrl.replaceFirst("((&request_token_secret=)[^\\s]+$)", "");

		nextPageUrl = nextPageUrl.replaceFirst("((&oauth_token=)[^\\s]+(&))", "&");
		nextPageUrl = nextPageUrl.replaceFirst("((&oauth_token=)[^\\s]+$)", "");

		nextPageUrl = nextPageUrl.replaceFirst("((&maptoken=)[^\\s]+(&))", "&");
		nextPageUrl = nextPageUrl.replaceFirst("((&maptoken=)[^\\s]+$)", "");

		nextPageUrl = nextPageUrl.replaceFirst("((&token=)[^\\s]+(&))", "&");
		nextPageUrl = nextPageUrl.replaceFirst("((&token=)[^\\s]+$)", "");

		nextPageUrl = nextPageUrl.replaceFirst("((&page=)[^\\s]+(&))", "&");
		nextPageUrl = nextPageUrl.replaceFirst("((&page=)[^\\s]+$)", "");

		if (paramsToRemove != null) {
			for (String param : paramsToRemove) {
				nextPageUrl = nextPageUrl.replaceFirst("((&" + param + "=)[^\\s]+(&))", "&");
				nextPageUrl = nextPageUrl.replaceFirst("((&" + param + "=)[^\\s]+$)", "");
			}
		}

		if (pagePrj != null) {
			nextPageUrl = nextPageUrl.replaceFirst("((&pagePrj=)[^\\s]+(&))", "&");
			nextPageUrl = nextPageUrl.replaceFirst("((&pagePrj=)[^\\s]+$)", "");
			// Any earlier pagePrj is removed, and the new value is appended without URL encoding.
			nextPageUrl += "&pagePrj=";
			nextPageUrl += pagePrj;
		}

		// pos is rewritten in place when it is present with a digit value, and appended otherwise.
		// With pagePos 100 and pageSize 50 the result holds pos=150.
		match = (nextPageUrl.matches("([^\\s]+(pos=)[0-9]{1,}[^\\s]*)")) ? 1 : 0;
		if (match == 1) {
			nextPageUrl = nextPageUrl.replaceFirst("((pos=)[0-9]{1,})", "pos=" + (pagePos + pageSize));
		} else {
			nextPageUrl += "&pos=" + (pagePos + pageSize);
		}

		// nextQueryPage and mapToken are appended as given, without encoding. maptoken was
		// stripped above, so it appears once, at the end.
		if (nextQueryPage != null && !"".equals(nextQueryPage.trim())) {
			nextPageUrl += '&' + nextQueryPage;
		}
		if (mapToken != null && !"".equals(mapToken.trim())) {
			nextPageUrl += "&maptoken=" + mapToken;
		}

		return nextPageUrl;
	}

	public static String getNextPageUrlByPrjPos(HttpRequest request, String paramName, String contextProjectID, int size, int pos) throws UnsupportedEncodingException {
		// The value is URL-encoded as UTF-8. paramName goes into the patterns below as-is.
		String nextID = URLEncoder.encode(contextProjectID, "UTF-8");
		String nextPageUrl = request.getRequestLine().getUri();
		int match = 0;

		nextPageUrl = nextPageUrl.replaceFirst("((&request_token_secret=)[^\\s]+(&))", "&");
		nextPageUrl = nextPageUrl.replaceFirst("((&request_token_secret=)[^\\s]+$)", "");

		nextPageUrl = nextPageUrl.replaceFirst("((&oauth_token=)[^\\s]+(&))", "&");
		nextPageUrl = nextPageUrl.replaceFirst("((&oauth_token=)[^\\s]+$)", "");

		String regExMiddle = "([^\\s]+(" + paramName + "=)[\\S]{1,}[&]+[^\\s]*)";

		// Three cases: the parameter has an '&' somewhere after it, it is present at the end, or
		// it is absent and gets appended.
		match = (nextPageUrl.matches(regExMiddle)) ? 1 : 0;
		if (match == 1) {
			nextPageUrl = nextPageUrl.replaceFirst("((" + paramName + "=)[\\S]{1,}[&])", paramName + "=" + nextID + "&");
		} else if (nextPageUrl.contains(paramName + "=")) {
			nextPageUrl = nextPageUrl.replaceFirst("((" + paramName + "=)[\\S]{1,})", paramName + "=" + nextID);
		} else {
			nextPageUrl += "&" + paramName + "=" + nextID;
		}

		match = (nextPageUrl.matches("([^\\s]+(pos=)[0-9]{1,}[^\\s]*)")) ? 1 : 0;
		if (match == 1) {
			nextPageUrl = nextPageUrl.replaceFirst("((pos=)[0-9]{1,})", "pos=" + (pos + size));
		} else {
			nextPageUrl += "&pos=" + (pos + size);
		}
		return nextPageUrl;
	}

	public static String getNextPageUrlByID(HttpRequest request, String paramName, String contextProjectID) throws UnsupportedEncodingException {
		return getNextPageUrlByIDAndLinkPage(request, paramName, contextProjectID, true, null, null);
	}

	public static String getNextPageUrlByIDAndLinkPage(HttpRequest request, String paramName, String contextProjectID, boolean removeLinkPage, String paramName2, String value2)
			throws UnsupportedEncodingException {
		String nextID = URLEncoder.encode(contextProjectID, "UTF-8");
		String nextPageUrl = request.getRequestLine().getUri();
		int match = 0;

		nextPageUrl = nextPageUrl.replaceFirst("((&request_token_secret=)[^\\s]+(&))", "&");
		nextPageUrl = nextPageUrl.replaceFirst("((&request_token_secret=)[^\\s]+$)", "");

		nextPageUrl = nextPageUrl.replaceFirst("((&oauth_token=)[^\\s]+(&))", "&");
		nextPageUrl = nextPageUrl.replaceFirst("((&oauth_token=)[^\\s]+$)", "");

		if (removeLinkPage) {
			nextPageUrl = nextPageUrl.replaceFirst("((&delPrjLinkPage=)[^\\s]+(&))", "&");
			nextPageUrl = nextPageUrl.replaceFirst("((&delPrjLinkPage=)[^\\s]+$)", "");
		}
		String regExMiddle = "([^\\s]+(" + paramName + "=)[\\S]{1,}[&]+[^\\s]*)";

		match = (nextPageUrl.matches(regExMiddle)) ? 1 : 0;
		if (match == 1) {
			nextPageUrl = nextPageUrl.replaceFirst("((" + paramName + "=)[\\S]{1,}[&])", paramName + "=" + nextID + "&");
		} else if (nextPageUrl.contains(paramName + "=")) {
			nextPageUrl = nextPageUrl.replaceFirst("((" + paramName + "=)[\\S]{1,})", paramName + "=" + nextID);
		} else {
			nextPageUrl += "&" + paramName + "=" + nextID;
		}

		if (null != paramName2) {
			// optional query param
			paramName = paramName2;
			// value2 is encoded as well, so it must be non-null whenever paramName2 is set.
			nextID = URLEncoder.encode(value2, "UTF-8");
			regExMiddle = "([^\\s]+(" + paramName + "=)[\\S]{1,}[&]+[^\\s]*)";
			match = (nextPageUrl.matches(regExMiddle)) ? 1 : 0;
			if (match == 1) {
				nextPageUrl = nextPageUrl.replaceFirst("((" + paramName + "=)[\\S]{1,}[&])", paramName + "=" + nextID + "&");
			} else if (nextPageUrl.contains(paramName + "=")) {
				nextPageUrl = nextPageUrl.replaceFirst("((" + paramName + "=)[\\S]{1,})", paramName + "=" + nextID);
			} else {
				nextPageUrl += "&" + paramName + "=" + nextID;
			}
		}

		return nextPageUrl;
	}

	/**
	 * Takes a node and gets the content returned as a document
	 * 
	 * @param srcDoc
	 *            - srcDoc
	 *            return - the Content in a Document Object.
	 */
	static Document getContentFromDocSrc(Node srcDoc, String path) {
		// The Node overload of xPathQuery can return null, hence the null check.
		NodeList contentList = xPathQuery(srcDoc, path + "//*[local-name()='rrcContent']");
		Document contentDocument = null;
		int contentListSize = null != contentList ? contentList.getLength() : 0;
		if (contentListSize > 0) {
			Node content = contentList.item(0);
			try {
				// rrcContent holds the XML as text, and newlines are removed before parsing. A
				// parse error returns null. No match also leaves the result null.
				contentDocument = PubUtils.getInstance().stringToDom(content.getTextContent().replaceAll("\n", ""));
			} catch (DOMException e) {
				return null;
			} catch (SAXException e) {
				return null;
			} catch (ParserConfigurationException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
		}
		PublishService.logger.debug("Loaded content:" + PubUtils.getInstance().parseNodeToString(contentDocument));

		return contentDocument;
	}

	/**
	 * Takes a uri of a RRC resource and extracts an ID from it.
	 * 
	 * @param uri
	 *            - uri to the resource.
	 */
	public static String getIdFromURI(String uri) {
		// The part after the last '/' and before the last '?' is kept, so ".../resources/_a1?x=1"
		// gives "_a1".
		int begin = uri.lastIndexOf('/');

		if (begin != -1) {
			uri = uri.substring(begin + 1);
		}

		begin = uri.lastIndexOf('?');

		if (begin != -1) {
			uri = uri.substring(0, begin);
		}
		return uri;
	}

	/**
	 * Convert the RRC attribute data type string and value to a display value string.
	 * 
	 * @param attrDataType
	 *            - RRC data type string
	 * @param attrValue
	 *            - RRC value string
	 */
	public static String formatAttributeValue(String attrDataType, String attrValue) {
		// Without a data type the value comes back unchanged, even when it is null. With a type, a
		// null or empty value becomes "". Types not listed below pass through unchanged.
		if (null == attrDataType || attrDataType.equals("")) { //$NON-NLS-1$
			return attrValue;
		}
		if (null != attrValue && !attrValue.equals("")) { //$NON-NLS-1$

			if (XSDDatatype.XSDdateTime.getURI().equals(attrDataType)) { // $NON-NLS-1$
				Date date = Formatter.dateTimeFromXsdString(attrValue);
				attrValue = Formatter.formatCompactRenderDateTime(date);
			} else if (XSDDatatype.XSDdate.getURI().equals(attrDataType)) {// $NON-NLS-1$
				Date date = Formatter.dateFromXsdString(attrValue);
				attrValue = Formatter.formatCompactRenderDate(date);
			} else if (XSDDatatype.XSDtime.getURI().equals(attrDataType)) {// $NON-NLS-1$
				Date date = Formatter.timeFromXsdString(attrValue);
				attrValue = Formatter.formatCompactRenderTime(date);
			} else if (XSDDatatype.XSDduration.getURI().equals(attrDataType)) {// $NON-NLS-1$
				XSDDuration duration = Formatter.durationFromXsdString(attrValue);
				attrValue = Formatter.formatCompactRenderDuration(duration);
			}
		} else {
			// formatted value is empty if the attribute value does not exist
			attrValue = EMPTY_STR;
		}
		return attrValue;
	}

	/**
	 * Convert the RRC attribute data type string and value to an XSD timestamp string.
	 * 
	 * @param attrDataType
	 *            - RRC data type string
	 * @param attrValue
	 *            - RRC value string
	 */
	public static String formatAttributeTSValue(String attrDataType, String attrValue) {

		if (null != attrValue && !attrValue.equals("")) { //$NON-NLS-1$

			if (XSDDatatype.XSDdateTime.getURI().equals(attrDataType)) { // $NON-NLS-1$
				Date date = Formatter.dateTimeFromXsdString(attrValue);
				return Formatter.toXsdString(date);
			} else if (XSDDatatype.XSDdate.getURI().equals(attrDataType)) {// $NON-NLS-1$
				Date date = Formatter.dateFromXsdString(attrValue);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				Calendar onlyDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// Year, month and day are read in the default time zone and then set as midnight
				// GMT, so the result keeps the same calendar day whatever the server's zone.
				// Calendar months are zero-based on both sides, so they carry over unchanged.
				onlyDate.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
				onlyDate.set(Calendar.MILLISECOND, 0);
				XSDDateTime dateTime = new XSDDateTime(onlyDate);
				return dateTime.toString();
			}

		}
		// Types other than xsd:dateTime and xsd:date, and a null or empty value, all give "".
		return EMPTY_STR;
	}

	// extract the content of an archive
	public static void unzipArchive(File archive, File outputDir) {
		long start = System.currentTimeMillis();
		try {
			ZipFile zipfile = new ZipFile(archive);
			for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
				// The first failing entry ends extraction, and entries already written stay on
				// disk.
				ZipEntry entry = (ZipEntry) e.nextElement();
				unzipEntry(zipfile, entry, outputDir);
			}
		} catch (Exception e) {
			PublishService.logger.error("Error while extracting file " + archive, e);
		}
		PublishService.logger.debug("Word templates extracted in " + (System.currentTimeMillis() - start) + " ms");
	}

	private static void unzipEntry(ZipFile zipfile, ZipEntry entry, File outputDir) throws IOException {

		if (entry.isDirectory()) {
			createDir(resolveEntryFile(outputDir, entry.getName()));
			return;
		}

		File outputFile = resolveEntryFile(outputDir, entry.getName());
		// Parent directories are created on demand, since a file entry can come without a
		// preceding directory entry.
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}
		PublishService.logger.debug("Extracting: " + entry); //$NON-NLS-1$

		BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
		try {
			StreamUtil.copyStreams(inputStream, outputStream);
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	private static File resolveEntryFile(File outputDir, String entryName) throws IOException {
		// Both paths are canonical so that ".." segments and links are resolved before the
		// containment test. An entry such as "../x" resolves outside the output directory and is
		// rejected.
		File base = outputDir.getCanonicalFile();
		File target = new File(outputDir, entryName).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator keeps a sibling such as "/out2/x" from passing the prefix test
		// for base "/out".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		// The base itself is accepted, for example for an entry named "./".
		if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
			throw new IOException("Archive entry is outside of the target dir: " + entryName); //$NON-NLS-1$
		}
		return target;
	}

	private static void createDir(File dir) {
		PublishService.logger.debug("Creating dir " + dir.getName());//$NON-NLS-1$
		// mkdirs also returns false when the directory already exists, so failure is only logged.
		if (!dir.mkdirs()) {
			PublishService.logger.debug("Can not create dir " + dir);//$NON-NLS-1$
		}
	}

	private static final Pattern ABSOLUTE_HTTP_URL_WITH_DEFAULT_PORT_PATTERN = Pattern.compile("^(\\s*http)(((://[\\w\\.\\-]+):80)|((s://[\\w\\.\\-]+):443))((/.*)*\\s*)$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Remove the appended port (defaults only) from the absolute url
	 * 
	 * @param absoluteUrl
	 *            - absolute url (or null)
	 * @return an absolute url with the default port (80 or 443) removed or the same absolute url that was passed in
	 */
	public static String removeDefaultPort(String absoluteUrl) {
		if (null != absoluteUrl && (absoluteUrl.trim().length() > 0)) {
			Matcher absoluteHttpUrlWithDefaultPortMatcher = ABSOLUTE_HTTP_URL_WITH_DEFAULT_PORT_PATTERN.matcher(absoluteUrl);
			if (absoluteHttpUrlWithDefaultPortMatcher.find()) {
				StringBuffer newAbsoluteUrl = new StringBuffer(absoluteHttpUrlWithDefaultPortMatcher.group(1));
				String host = absoluteHttpUrlWithDefaultPortMatcher.group(4);
				// Only one of groups 4 and 6 is set, depending on which alternative matched.
				if (null == host) {
					host = absoluteHttpUrlWithDefaultPortMatcher.group(6);
				}
				newAbsoluteUrl.append(host);
				String path = absoluteHttpUrlWithDefaultPortMatcher.group(7);
				if (null != path) {
					newAbsoluteUrl.append(path);
				}
				return newAbsoluteUrl.toString();
			}
		}

		return absoluteUrl;
	}

	/**
	 * Checks for null or empty string
	 * 
	 * @param String
	 *            , boolean - whether to throw an exception
	 */
	public static void checkForNullOrEmpty(String str, boolean throwIt) throws Exception {
		boolean shouldThrow = false;
		if (null == str)
			shouldThrow = true;
		else if (str.trim().isEmpty())
			shouldThrow = true;
		// Blank strings count as empty. Nothing is thrown unless throwIt is true.
		if (throwIt && shouldThrow)
			throw new Exception("Check for null string failed");
	}

	/**
	 * Handler to extract plain text from xhtml
	 * 
	 *
	 */
	static public class PlainTextHandler extends DefaultHandler {
		private StringBuilder plainText = null;

		public void startDocument() throws SAXException {
			// The buffer is reset at every document start, so a reused handler does not carry text
			// over.
			plainText = new StringBuilder();
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			if (plainText != null) {
				plainText.append(ch, start, length);
			}
		}

		public String getPlainText() {
			// Only leading newlines and tabs are removed; leading spaces and all trailing
			// whitespace stay. plainText is null until startDocument, so this must follow a parse.
			String plain = plainText.toString();

			while (plain.startsWith("\n") || plain.startsWith("\t"))
				plain = plain.substring(1);
			return plain;
		}
	}

	/**
	 * This method converts an xhtml string to plain text by parsing out markup.
	 * 
	 * @param String
	 * @return String
	 */
	public static String XhtmlToPlainText(String xhtml) throws Exception {
		// A new factory is made on every call. External general entities are off. The input must
		// be well-formed XML: undeclared named entities such as &nbsp; make the parse fail, and
		// the exception propagates to the caller.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		// do not resolve external general entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

		// Parse the input
		PlainTextHandler h = new PlainTextHandler();
		StringReader reader = new StringReader(xhtml);

		SAXParser sax = factory.newSAXParser();
		InputSource is = new InputSource();
		is.setCharacterStream(reader);
		sax.parse(is, h);
		return h.getPlainText();
	}

	/**
	 * Copy children nodes from given node to another node
	 * 
	 * @param fromNode
	 *            (org.w3c.dom.Node), toNode (org.w3c.dom.Node)
	 */
	public static void copyChildrenNodes(Node fromNode, Node toNode) {
		// The clones keep the owner document of fromNode, so both nodes must belong to the same
		// document for appendChild to accept them.
		NodeList nodes = fromNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			toNode.appendChild((nodes.item(i)).cloneNode(true));
		}

	}

	/**
	 * This method removes space generator nodes. We replace each Paragraph node with a div node and if the next non text type node is also a paragraph node, we just introduce a
	 * line break by adding a br node to the div node. Empty span nodes are removed.
	 * 
	 * @param primaryText
	 *            (org.w3c.dom.Node)
	 * @return Cloned primary text after the nodes are removed.
	 */

	public static org.w3c.dom.Node removeSpaceGenerators(org.w3c.dom.Node primaryText) {
		// All edits happen on a deep clone. On any exception the caller gets its own node back
		// unchanged.
		Node originalPrimText = primaryText.cloneNode(true);
		try {
			NodeList paragraphs = xPathQuery(originalPrimText, "//*[local-name()='p']");
			org.w3c.dom.Node paragraph;
			for (int i = 0; i < paragraphs.getLength(); i++) {
				paragraph = paragraphs.item(i);
				// The next sibling is read before the paragraph is replaced, because once
				// replaceChild detaches the paragraph its getNextSibling returns null.
				Node sibling = getNextSiblingNonTextType(paragraph);

				Node div = originalPrimText.getOwnerDocument().createElement("div");

				copyChildrenNodes(paragraph, div);
				// replaceChild is called on the cloned root, so each paragraph must be a direct
				// child of it. Otherwise the call throws, and the catch below returns the
				// untouched input.
				originalPrimText.replaceChild(div, paragraph);

				// A br is added only when the next non-text sibling's qualified name is "p" in
				// either case, so a prefixed "h:p" sibling adds none.
				if (sibling != null && "p".equalsIgnoreCase(sibling.getNodeName())) {
					div.appendChild(originalPrimText.getOwnerDocument().createElement("br"));
				}
			}
			paragraphs = xPathQuery(originalPrimText, "//*[local-name()='span']");
			for (int i = 0; i < paragraphs.getLength(); i++) {
				paragraph = paragraphs.item(i);
				// The query matches any span by local name, but only unprefixed spans are removed
				// here.
				if ("span".equals(paragraph.getNodeName())) {
					if (isEmptyNode(paragraph)) {
						paragraph.getParentNode().removeChild(paragraph);
					}
				}
			}
		} catch (Exception e) {
			PublishService.logger.debug("Unable to remove space generators", e);
			return primaryText;
		}
		return originalPrimText;
	}

	/**
	 * Reads the configuration setting that controls whether space generators are removed when publishing.
	 * 
	 * @return whether to attempt to remove extra spaces
	 */
	@SuppressWarnings("boxing")
	public static boolean isRemoveSpaceGeneratorsEnabled() {
		boolean shouldAttemptToRemoveExtraSpaces = false;
		try {
			// Any failure, including a missing config service, leaves the feature off.
			shouldAttemptToRemoveExtraSpaces = ((IConfig) Activator.getInstance().getService(IConfig.class)).getShouldRemovePublishSpaceGenerators();
		} catch (Throwable e) {
			return false;
		}
		return shouldAttemptToRemoveExtraSpaces;
	}

	/**
	 * This method retrieves the next non text type next sibling of a node
	 * 
	 * @param node
	 */
	private static Node getNextSiblingNonTextType(Node node) {
		Node sibling = node.getNextSibling();
		while (sibling != null) {
			// Only text nodes are skipped. Comments, CDATA sections and elements are all returned.
			if (Node.TEXT_NODE == sibling.getNodeType()) {
				sibling = sibling.getNextSibling();
			} else {
				return sibling;
			}
		}
		return null;
	}

	/**
	 * Checks whether a div or span node is empty: it has no children, or its only child is a blank text node.
	 * 
	 * @param div
	 *            or span node
	 * @return true if said node is empty. False otherwise
	 */
	public static boolean isEmptyNode(Node divOrSpan) {
		// More than one child: not empty
		if (divOrSpan.getChildNodes().getLength() > 1) {
			return false;
		}
		// Zero children means empty. A single child counts as empty only when it is a text node
		// whose content is null or blank. A lone childless element such as <br/> makes the node
		// non-empty.
		final Node firstChild = divOrSpan.getFirstChild();
		if (null != firstChild) {
			if (firstChild.getChildNodes().getLength() > 0) {
				return false;
			} else if (Node.TEXT_NODE == firstChild.getNodeType()) {
				String content = firstChild.getTextContent();
				if (CharUtil.isNullOrBlank(content)) {
					return true;
				}

			}
			return false; // It's not empty.
		}
		return true;
	}

	/**
	 * @param string
	 * @return true if string is null or empty
	 */
	public static boolean isNullOrEmpty(String string) {
		if (string == null)
			return true;
		if (string.trim().isEmpty())
			return true;
		string = string.replaceAll("\\p{javaSpaceChar}+", "").trim();
		if (string.isEmpty())
			return true;
		return false;
	}
}

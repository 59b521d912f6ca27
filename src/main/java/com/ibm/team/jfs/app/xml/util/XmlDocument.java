package com.ibm.team.jfs.app.xml.util;

import com.ibm.team.jfs.app.xml.DocumentBuilderPool;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A model of an XML document that can be queried, etc.
 */
@SuppressWarnings("restriction")
public class XmlDocument {

	/**
	 * A small namespace mapping implementation.
	 */
	public static class NamespaceMap implements NamespaceContext {
		
		/**
		 * Returned by getNamespaceURI for any prefix that is not in the map, but only when strict
		 * mode is off; the XPath engine then receives this string as the namespace URI.
		 */
		private final static String DEF_NAMESPACE="*"; //$NON-NLS-1$
		
		/**
		 * Strict mode treats namespaces as exact matches and uses both the prefix AND the
		 * URI. Non-strict ignores any prefixes.
		 */
		private boolean isStrict = true;
		
		/**
		 * Maps prefix to URI. Calling addMapping again with the same prefix replaces the earlier
		 * URI.
		 */
		private Map<String, String> nsMap;
		
		/**
		 * Default constructor. Does not map any namespaces. 
		 */
		public NamespaceMap() {
			nsMap = new HashMap<String, String>();
		}
		
		/**
		 * Initializing constructor. Initializes the context with the specified 
		 * namespace mapping. All other mappings will cause a failure when queried.
		 * 
		 * @param prefix
		 * @param namespaceURI
		 */
		public NamespaceMap(String prefix, String namespaceURI) {
			nsMap = new HashMap<String, String>();
			nsMap.put(prefix, namespaceURI);
		}
		
		public void addMapping(String prefix, String namespaceURI) {
			nsMap.put(prefix, namespaceURI);
		}
		
		/* (non-Javadoc)
		 * @see javax.xml.namespace.NamespaceContext#getNamespaceURI(java.lang.String)
		 */
		@Override
		public String getNamespaceURI(String prefix) {
			// For an unknown prefix, strict mode returns null and non-strict mode returns
			// DEF_NAMESPACE. containsKey is checked first, so a prefix mapped to null also returns
			// null.
			String namespace = null;
			if (nsMap.containsKey(prefix)) {
				namespace = nsMap.get(prefix);
			} else {
				if (!this.isStrict()) {
					namespace = DEF_NAMESPACE;
				}
			}
			
			return namespace;
		}

		/* (non-Javadoc)
		 * @see javax.xml.namespace.NamespaceContext#getPrefix(java.lang.String)
		 */
		@Override
		public String getPrefix(String namespaceURI) {
			// Reverse lookup by linear scan. HashMap iteration order is unspecified, so when
			// several prefixes share a URI, any one of them may be returned. A null URI stored in
			// the map throws NullPointerException at equals.
			String prefix = null;
			Iterator<String> iterator = nsMap.keySet().iterator();
			while(iterator.hasNext()) {
				String key = iterator.next();
				if (nsMap.get(key).equals(namespaceURI)) {
					prefix = key;
					break;
				}
			}
			return prefix;
		}

		/* (non-Javadoc)
		 * @see javax.xml.namespace.NamespaceContext#getPrefixes(java.lang.String)
		 */
		@Override
		public Iterator<String> getPrefixes(String namespaceURI) {
			ArrayList<String> prefixList = new ArrayList<String>();			
			Iterator<String> iterator = nsMap.keySet().iterator();
			while(iterator.hasNext()) {
				String key = iterator.next();
				if (nsMap.get(key).equals(namespaceURI)) {
					prefixList.add(key);
					break;
				}
			}
			return prefixList.iterator();
		}

		public boolean isStrict() {
			return isStrict;
		}

		public void setStrict(boolean isStrict) {
			this.isStrict = isStrict;
		}
	}
	
	/**
	 * Document builder pool that vends parsers to use to build XMLDocument instances.
	 */
	public static DocumentBuilderPool documentBuilderPool;
	static {
		// Namespace awareness is needed so that prefixed XPath steps, resolved through
		// NamespaceMap, match elements. Validation is off.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);	
		// Every builder this pool creates gets an EmptyEntityResolver, the same as builders from
		// createNewBuilder.
		documentBuilderPool = new DocumentBuilderPool(25, factory) {
			/* (non-Javadoc)
			 * @see com.ibm.team.jfs.app.xml.DocumentBuilderPool#createNewDocumentBuilder()
			 */
			protected DocumentBuilder createNewDocumentBuilder()
					throws ParserConfigurationException {
				DocumentBuilder ret = super.createNewDocumentBuilder();
				ret.setEntityResolver(new EmptyEntityResolver());
				return ret;
			}
		};
	}
	
   
	public Node root = null;
	public NamespaceMap context = null;
	
    /**
	 * Constructor. Initializes the internal document to the specified one. Called
	 * from queries where the result is a real Document object.
	 * 
	 * @param root
	 */
	public XmlDocument(Node root) {
		context = null;
		this.root = root;
	}
	
    /**
	 * Constructor. Initializes the internal document to the specified one. Called
	 * from queries where the result is a real Document object.
	 * 
	 * @param root
	 * @param context
	 */
	public XmlDocument(Node root, NamespaceMap context) {
		this.context = context;
		this.root = root;
	}
 
	/**
	 * Constructor. Initializes the internal document to the one supplied.
	 * 
	 * @param root
	 */
	public XmlDocument(String root) {
		context = null;
		this.root = constructDocument(root);
	}
	
	/**
	 * Constructor. Sets the context, then initializes the internal document to 
	 * the one supplied.
	 * 
	 * @param root
	 * @param context
	 */
	public XmlDocument(String root, XmlDocument.NamespaceMap context) {
		this.context = context;
		this.root = constructDocument(root);
	}
	
	/**
	 * Constructor. Sets the context, then initializes the internal document to 
	 * the one supplied.
	 * 
	 * @param root
	 * @param prefix
	 * @param namespaceURI
	 */
	public XmlDocument(String root, String prefix, String namespaceURI) {
		this.context = new XmlDocument.NamespaceMap(prefix, namespaceURI);
		this.root = constructDocument(root);
	}
	
	/**
	 * @return the context
	 */
	public XmlDocument.NamespaceMap getContext() {
		return context;
	}
	
	/**
	 * @param context the context to set
	 */
	public void setContext(XmlDocument.NamespaceMap context) {
		this.context = context;
	}
	
	public static DocumentBuilder createNewBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory
                        .newInstance();
        domFactory.setNamespaceAware(true); // never forget this!
        // With coalescing off, CDATA sections stay separate nodes instead of being merged into the
        // surrounding text.
        domFactory.setCoalescing(false);
        domFactory.setValidating(false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        builder.setEntityResolver(new EmptyEntityResolver());
        return builder;
	}
	
	/**
	 * Construct a document to represent the internal one. This is called to 
	 * re-create the internal representation or if the user is taking control
	 * over the document's text.
	 */
	protected Document constructDocument(String xmlDocument) {
		// Returns null when borrowing the builder, parsing, or anything else throws; the exception
		// is only printed. getBytes uses the platform default charset.
		Document ret = null;
		try {
			DocumentBuilder builder = documentBuilderPool.getBuilder();
	        ByteArrayInputStream bais = new ByteArrayInputStream(xmlDocument.getBytes());
	        ret = builder.parse(bais);
	        documentBuilderPool.returnBuilder(builder);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	public Element rootElement() {
		NodeList nodes = query("/*");
		return (Element)nodes.item(0);
	}
	
	/**
	 * Query the internal document with the supplied XPath expression.
	 * 
	 * @param xpathExpression The expression to use.
	 * 
	 * @return NodeList of nodes matching the expression.
	 */
	public IterableNodeList query(String xpathExpression) {
		return new IterableNodeList(query(this.root, xpathExpression));
	}
	
	/**
	 * Query the supplied node (or child nodes) with the supplied XPath expression.
	 * 
	 * @param xpathExpression The expression to use.
	 * 
	 * @return NodeList of nodes matching the expression.
	 */
	public IterableNodeList query(Node node, String xpathExpression) {
		// A new XPath object is built on every call. Returns null if compiling or evaluating the
		// expression throws; the exception is only printed.
		NodeList results = null;
		try {
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			
			// Without a context, prefixed names in the expression cannot be resolved.
			if (null != context) {
				xpath.setNamespaceContext(context);
			}
			
			XPathExpression expr = xpath.compile(xpathExpression);
			results = (NodeList)expr.evaluate(node, XPathConstants.NODESET);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (null != results) {
			return new IterableNodeList(results);
		}
		return null;
	}
	
	/**
	 * Return the list of all namespaces in use. Duplicates are ignored.
	 * 
	 * @return Set<String> of namespaces in the document.
	 */
	public Set<String> getNamespaces() {
		// The namespace axis yields one node per in-scope namespace on every element, so the same
		// URI repeats; the set keeps each URI once. The xml namespace is in scope on every
		// element, so it is always present when the document has an element.
		NodeList nodes = query(this.root, "//namespace::*"); //$NON-NLS-1$
		Set<String> nsSet = new HashSet<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			nsSet.add(node.getNodeValue());
		}
		return nsSet;
	}
	
	/**
	 * Given a node, build and return a simple XPath expression to find it within it's document.
	 * 
	 * @param node Node The node to generate an expression for.
	 * 
	 * @return String the expression
	 */
	final public String simpleXPathForNode(Node node) {
		// The path is built from node names only, without positions, so it selects every node
		// along the same chain of names. Example: a text node inside <b> inside <a> gives
		// "/a/b/text()".
		StringBuffer buffer = new StringBuffer();
		
		// Build the XPath portion that finds the node
		switch (node.getNodeType()) {
			case Node.ATTRIBUTE_NODE:
				buffer.append("@"+node.getNodeName()); //$NON-NLS-1$
				break;
			case Node.ELEMENT_NODE:
				buffer.append(node.getNodeName());
				break;
			case Node.TEXT_NODE:
				buffer.append("text()"); //$NON-NLS-1$
				break;
			case Node.COMMENT_NODE:
				buffer.append("comment()"); //$NON-NLS-1$
				break;
			case Node.DOCUMENT_NODE:
			case Node.ENTITY_NODE:
			case Node.CDATA_SECTION_NODE:
			case Node.NOTATION_NODE:
			default:
				// Error condition
				
				break;
		}
		
		// Now lets add parents to narrow the query
		Node parent = node.getParentNode();
		// In DOM, attributes have no parent node, so for an attribute this loop never runs and the
		// result is "/@name".
		while (parent != null && parent.getNodeType() != Node.DOCUMENT_NODE) {
			buffer.insert(0, parent.getNodeName()+"/"); //$NON-NLS-1$
			parent = parent.getParentNode();
		}
		
		return "/"+buffer.toString(); //$NON-NLS-1$
	}
	
	/**
	 * Given a node, return an XPath expression to find the node relative to the root node.
	 * This should be called on the document object to properly find the leaf node.
	 * 
	 * @param node Node the desired leaf node.
	 * 
	 * @return String The XPath expression
	 */
	final public String xpathForNode(Node node) {
	
	  // Only attribute and element nodes get a path; every other node type returns null.
	  if (node.getNodeType() == Node.ATTRIBUTE_NODE ||
	      node.getNodeType() == Node.ELEMENT_NODE) {
	    String xpath = "";
	    Node curr = node;
	    while (curr != null) {
	      // build the step
	      String step = "";
	      if (curr.getNodeType() == Node.ATTRIBUTE_NODE) {
	        step = "/@"+curr.getNodeName();
	        Attr attr = (Attr)curr;
	        // An attribute is reached from its owner element, not through getParentNode, which is
	        // null for attributes.
	        curr = attr.getOwnerElement();
	      } else if (curr.getNodeType() == Node.ELEMENT_NODE) {
	        Node parent = curr.getParentNode();
	        if (parent == null || parent.getNodeType() == Node.DOCUMENT_NODE) {
	          step = "/"+curr.getNodeName();
	        } else {
	          // find the index of the node
	          int index = -1;
	          int match = 0;
	          
	          NodeList nodes = parent.getChildNodes();
	          for (int i = 0; i < nodes.getLength(); i++) {
	            Node child = nodes.item(i);
	            if (child == curr) {
	              index = match;
	              break;
	            } else {
	              if (child.getNodeName().equals(curr.getNodeName())) {
	                match++;
	              }
	            }
		      }
	          step = "/"+curr.getNodeName()+"["+index+"]";
	        }
	        // For the top element the parent is the Document. The next pass takes the else branch
	        // with an empty step and then reaches null, which ends the loop.
	        curr = curr.getParentNode();
	      } else {
	    	curr = curr.getParentNode();
	      }
	      xpath = step + xpath;
	    }
	    
	    return xpath;
	  } else {
	    return null;
	  }
	}

}

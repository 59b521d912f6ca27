package com.ibm.team.calm.foundation.web.calmdialogs;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.dojox.xml.DomParser;
import com.ibm.jdojo.dojox.xml.DomParser.DomParserNode;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;

/**
 * Holds the XML text of a document. It is parsed only on the first getRoot call, and xPath-like
 * lookups run on the parsed tree.
 */
@ImplementationRequires("jazz.app.auth")
public class CALMDocument  extends DojoObject {
	
	/**
	 * 
	 * @param documentURL
	 * @param resultCallback Callback with CALMDocument as result object
	 * @param requestHeaders Optional Ajax headers
	 */
	public static void load(String documentURL, final Deferred<CALMDocument> resultCallback, JSMap<String> requestHeaders) {
		XhrArgs args= new XhrArgs();
		args.url= documentURL;
		args.headers= requestHeaders;

		args.load= new IoArgs.IIOCallback() {
			public void call(Object response, IoCallbackArgs ioArgs) {
				// The response is cast to a String, so the request must return the body as text.
				resultCallback.callback(new CALMDocument((String)response));
				
			}
		};
		
		args.error= new IoArgs.IIOCallback() {
			public void call(Object response, IoCallbackArgs ioArgs) {
				resultCallback.errback((String)response);
			}
		};
		
		Xhr.xhrGet(args);
	}
	
	
	private String content;
	private DomParserNode root;
	
	public CALMDocument(String content) {
		this.content = content;
		root = null;
	}
	
	public String getContent() {
		return content;
	}
	
	public DomParserNode getRoot() {
		// Parses once and caches the result. The content never changes after construction, so the
		// cached root stays valid.
		if(root == null) {
			root = DomParser.parse(content);
		}
		return root;
	}
	/**
	 * Search a node by xPath in the document and return its text content
	 * @param xPath can use prefixes in the node names only if they are defined in xPathNamespaceContext
	 * @return returns the found text node's value or null
	 */
	public String getNodeText(String xPath, NamespaceContext xPathNamespaceContext) {
		return getNodeTextForNode(getRoot(), xPath, xPathNamespaceContext);
	}
	
	/**
	 * Search a node by xPath in the document and its children and return the found node's text content
	 * @param xPath can use prefixes in the node names only if they are defined in xPathNamespaceContext
	 * @param xPathNamespaceContext 
	 * @param xmlNode the node in which to start the search 
	 * @return returns the found text node's value or null
	 */
	public String getNodeTextForNode(DomParserNode xmlNode, String xPath, NamespaceContext xPathNamespaceContext) {
		DomParserNode node = getFirstNodeForNode(xmlNode, xPath, xPathNamespaceContext);
		if(node != null) {
			return getText(node);
		}
		return null;		
	}
	
	/**
	 * Search nodes by xPath in the document and return the collection of nodes found (which can be empty).
	 * Only the "/" separated absolute tag names are supported in xPath (for example: node1/node2/node3).
	 * Individual tag names can be specialized by requiring certain attribute values or 
	 * child text values (for example: root/child[@att='val']/node)
	 *  
	 * @param xPath can use prefixes in the node names only if they are defined in xPathNamespaceContext
	 * @param xPathNamespaceContext 
	 * @return returns the found DomParserNode collection;
	 */
	public DomParserNode[] getNodes(String xPath, NamespaceContext xPathNamespaceContext) {
		return getNodesForNode(getRoot(), xPath, xPathNamespaceContext);
	}
	
	/**
	 * Search nodes by xPath in the document and return the collection of nodes found (which can be empty).
	 * Only the "/" separated absolute tag names are supported in xPath (for example: node1/node2/node3).
	 * Individual tag names can be specialized by requiring certain attribute values or 
	 * child text values (for example: root/child[@att='val']/node)
	 *  
	 * @param xPath can use prefixes in the node names only if they are defined in xPathNamespaceContext
	 * @param xPathNamespaceContext
	 * @return returns the found DomParserNode collection;
	 */
	public DomParserNode[] getNodesForNode(DomParserNode xmlNode, String xPath, NamespaceContext xPathNamespaceContext){
		// Matching starts at the children of xmlNode, so the first segment names a child rather
		// than xmlNode itself.
		String[] tagNames = JSStrings.split(xPath, "/");
		return _collectNodes(xmlNode, tagNames, new DomParserNode[0], xPathNamespaceContext);
	}
	
	/**
	 * Search for an attribute on a node by xPath in the document and return its value. The last segment of the xPath must be
	 * on the form node@attributeName 
	 * @param xPath can use prefixes in the node names only if they are defined in xPathNamespaceContext
	 * @param xPathNamespaceContext 
	 * @return
	 */
	public String getAttributeText(String xPath, NamespaceContext xPathNamespaceContext) {
		return getAttributeTextForNode(getRoot(), xPath, xPathNamespaceContext);
	}
	
	/**
	 * Search for an attribute on a node by xPath in the document and its children, and return its value.
	 * The last segment of the xPath must be on the form node@attributeName
	 * @param xPath can use prefixes in the node names only if they are defined in xPathNamespaceContext
	 * @param xPathNamespaceContext
	 * @param xmlNode the node in which to start the search
	 * @return
	 */
	public String getAttributeTextForNode(DomParserNode xmlNode, String xPath, NamespaceContext xPathNamespaceContext) {
		int index= xPath.lastIndexOf('/');
		String attributeName= null;
		
		// A trailing '/' (or an empty xPath) has no attribute segment, so the method returns null.
		if (index + 1 == xPath.length()) {
			return null;
		}
		// The '@' must directly follow the last '/'. "a/b/@id" reads id on a/b, while "a/b@id"
		// returns null.
		if (xPath.charAt(index + 1) == '@') {
			attributeName= xPath.substring(index + 2);
		} else {
			return null;
		}
		// With no '/', index is -1 and "@id" is read from xmlNode itself.
		if (index != -1) {
			String nodePath= xPath.substring(0, index);
			
			DomParserNode node= getFirstNodeForNode(xmlNode, nodePath, xPathNamespaceContext);
			if (node != null)
				return _getAttribute(node, attributeName, xPathNamespaceContext);
			return null;
		}
		return _getAttribute(xmlNode, attributeName, xPathNamespaceContext);
	}
	
	
	/**
	 * Search for a node by xPath in the document and return it.
	 * The xPath syntax is the same as for getNodes
	 * @param xPath can use prefixes in the node names only if they are defined in xPathNamespaceContext
	 * @param xPathNamespaceContext 
	 * @return
	 */
	public DomParser.DomParserNode getFirstNode(String xPath, NamespaceContext xPathNamespaceContext) {
		return getFirstNodeForNode(getRoot(), xPath, xPathNamespaceContext);
	}
	
	/**
	 * Search a node by xPath in the document and return the
	 * first node found
	 *  
	 * The xPath syntax is the same as for getNodes
	 * @param xPath can use prefixes in the node names only if they are defined in xPathNamespaceContext
	 * @param xPathNamespaceContext 
	 * @return returns the first DomParserNode found or null;
	 */
	public DomParserNode getFirstNodeForNode(DomParserNode xmlNode, String xPath, NamespaceContext xPathNamespaceContext) {
		DomParserNode[] nodes = getNodesForNode(xmlNode, xPath, xPathNamespaceContext);
		if(nodes.length > 0) {
			return nodes[0];
		}
		return null;
	}
	
	/**
	 * Depth-first recursion that appends into the shared result array and returns it. When no
	 * segments are left, the current node itself is added.
	 */
	private DomParserNode[] _collectNodes(DomParserNode xmlNode, String[] pathSegments, DomParserNode[] result, NamespaceContext xPathNamespaceContext) {
		
		if (pathSegments.length == 0) {
			JSArrays.push(result, xmlNode);
			return result;
		}
		
		String first = pathSegments[0];
		String[] segments= (String[])JSArrays.slice(pathSegments, 1);
		
		// Matches segments such as name[@attr='val'] or name[child='val']. The value cannot
		// contain a single quote.
		JSRegExp regEx= new JSRegExp("([\\d\\w-_:]+)\\[(@?[\\d\\w-_:]+)='([^']+)'\\]"); //$NON-NLS-1$
		String[] matches= JSStrings.match(first, regEx);
		
		if (matches == null) {
			// simple tag
			DomParserNode[] nodes= _getElementByTagName(xmlNode, first, xPathNamespaceContext);
			for (int i= 0; i < nodes.length; i++) {
				_collectNodes(nodes[i], segments, result, xPathNamespaceContext);
			}
			return result;
		}
		
		// special tag name
		String elementName= matches[1];
		String matchName= matches[2];
		String matchVal= matches[3];
		// A leading '@' selects an attribute test; otherwise the value is compared with a child
		// element's text.
		boolean isAttribMatch= matchName.charAt(0) == '@';
		if (isAttribMatch) {
			matchName= matchName.substring(1);
		}
		
		
		DomParserNode[] nodes= _getElementByTagName(xmlNode, elementName, xPathNamespaceContext);
		for (int i= 0; i < nodes.length; i++) {
			DomParserNode node= nodes[i];
			
			if (isAttribMatch) {
				if (_getAttribute(node, matchName, xPathNamespaceContext) == matchVal) {
					_collectNodes(node, segments, result, xPathNamespaceContext);
				}
				
			} else {
				DomParserNode[] innerNodes= _getElementByTagName(node, matchName, xPathNamespaceContext);
				// The child test applies only when exactly one child has that name. Nodes with
				// zero or several such children are skipped.
				if (innerNodes.length == 1) {
					if (getText(innerNodes[0]) == matchVal) {
						_collectNodes(node, segments, result, xPathNamespaceContext);
					}
				}
			}
		}
		
		return result;
	}
	
	public String getText(DomParserNode node) {
		// Returns text only when the single child is a text node. Empty elements and mixed content
		// give null.
		if(node.childNodes.length == 1 && "#text".equals(node.childNodes[0].nodeName)) {
			return node.childNodes[0].nodeValue;
		}
		return null;			
	}
	
	
	private String _getAttribute(DomParserNode node, String name, NamespaceContext xPathNamespaceContext) {
		// Splits at the first ':' only. Unprefixed names use a plain lookup, and prefixed names
		// resolve their URI through the namespace context.
		String[] s= JSStrings.split(name, ":", 2);
		
		if (s.length == 1) {
			return node.getAttribute(name);
		}
		String ns= xPathNamespaceContext.getNamespaceURI(s[0]);
		return node.getAttributeNS(s[1], ns);
	}
	
	
	private DomParserNode[] _getElementByTagName(DomParserNode node, String name, NamespaceContext xPathNamespaceContext) {
		String[] s= JSStrings.split(name, ":", 2); //$NON-NLS-1$
		
		if (s.length == 1) {
			return node.childrenByName(name);
		}
		
		String ns= xPathNamespaceContext.getNamespaceURI(s[0]);
		return node.childrenByNameNS(s[1], ns);
	}
	
	
}

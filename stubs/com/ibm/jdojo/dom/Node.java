// Stand-in for the browser-side binding class Node (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class Node {
	public static final int ATTRIBUTE_NODE = 2;
	public static final int CDATA_SECTION_NODE = 4;
	public static final int COMMENT_NODE = 8;
	public static final int DOCUMENT_FRAGMENT_NODE = 11;
	public static final int DOCUMENT_NODE = 9;
	public static final int DOCUMENT_TYPE_NODE = 10;
	public static final int ELEMENT_NODE = 1;
	public static final int ENTITY_NODE = 6;
	public static final int ENTITY_REFERENCE_NODE = 5;
	public static final int NOTATION_NODE = 12;
	public static final int PROCESSING_INSTRUCTION_NODE = 7;
	public static final int TEXT_NODE = 3;
	public com.ibm.jdojo.dom.NamedNodeMap attributes;
	public String baseURI;
	public com.ibm.jdojo.dom.NodeList childNodes;
	public com.ibm.jdojo.dom.Node firstChild;
	public com.ibm.jdojo.dom.Node lastChild;
	public com.ibm.jdojo.dom.Node nextSibling;
	public String nodeName;
	public int nodeType;
	public String nodeValue;
	public com.ibm.jdojo.dom.Node parentNode;
	public com.ibm.jdojo.dom.Node previousSibling;
	/** The tag name of an element node; null on other nodes. */
	public String tagName;
	public native com.ibm.jdojo.dom.Node appendChild(Object arg);
	public native Object cloneNode(boolean arg);
	public native void dragDrop();
	public native boolean hasChildNodes();
	public native void insertBefore(Object arg0, Object arg1);
	public native void removeChild(Object arg);
	public native void removeEventListener(com.ibm.jdojo.dom.events.EventType arg0, com.ibm.jdojo.dom.events.IEventHandler<?> arg1, boolean arg2);
	public native void replaceChild(Object arg0, Object arg1);
}

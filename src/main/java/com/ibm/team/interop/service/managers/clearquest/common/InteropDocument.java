package com.ibm.team.interop.service.managers.clearquest.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base for the XML form of operation documents: <map> holds <entry> elements, each exactly <name>
 * then <value>.
 */
class InteropDocument {

	protected static final String MAP_TAG = "map";
	protected static final String MAP_ENTRY_TAG = "mapEntry";
	protected static final String NAME_TAG = "name";
	protected static final String ENTRY_TAG = "entry";
	protected static final String VALUE_TAG = "value";

	protected Map<String, ?> deSerializeMap(Node mapNode) throws InteropException{
		// If the first child node is null, then retVal is null,
		// otherwise each entry's first and second child nodes are expected to be of
		// type <name> and <value>

		if (mapNode.getFirstChild() == null) {
			// A map with no children reads back as null, not empty; serializeMap writes an empty
			// <map> for both null and empty maps.
			return null;
		} else {
			Map<String, Object> result = new HashMap<String,Object>();
			for (Node n = mapNode.getFirstChild(); n != null; n = n.getNextSibling()) {
				final String nodeName = n.getNodeName();
				if (nodeName.equals(ENTRY_TAG)) {
					Node firstChild = n.getFirstChild();
					// Children are taken by position, so whitespace text between elements becomes
					// a child and fails the tag check; a missing second child throws
					// NullPointerException.
					Node secondChild = firstChild.getNextSibling();
					String firstChildTag = firstChild.getNodeName();
					String secondChildTag = secondChild.getNodeName();
					// An empty name throws; an empty value becomes null.
					String firstChildText = getTextContent(firstChild, true);
					String secondChildText = getTextContent(secondChild, false);
					if (firstChildTag.equals(NAME_TAG) && secondChildTag.equals(VALUE_TAG)) {
						// Duplicate names keep the later value; values are always Strings.
						result.put(firstChildText, secondChildText);
					} else {
						unexpectedNodeError(NAME_TAG, firstChild);
					}
				} else {
						unexpectedNodeError(ENTRY_TAG, n);
				}
			}
			return result;
		}
	}

	private void serializeMapEntry(Document doc, Node root, Object key, Map<String, ?> map) {
		Element name = doc.createElement(NAME_TAG);
		root.appendChild(name);
		// Keys and values are cast to String, so a non-String value throws ClassCastException; a
		// null value leaves <value> empty, which reads back as null.
		addTextContent(doc, name, (String) key);
		Element value = doc.createElement(VALUE_TAG);
		root.appendChild(value);
		addTextContent(doc,value,(String) map.get(key));
	}
	
	protected void serializeMap(Document doc, Node root, Map<String, ?> map) {
		Element child = doc.createElement(MAP_TAG);
		root.appendChild(child);
		if (map != null) {
			Set<String> keySet = map.keySet();
			if (keySet != null) {
				Iterator<String> i = keySet.iterator();
				while (i.hasNext()) {
					Object key = i.next();
					Element entry = doc.createElement(ENTRY_TAG);
					child.appendChild(entry);
					serializeMapEntry(doc, entry,key, map);
				}
			}
		}
	}

	/**
	 * Returns the textContent of the child Node.
	 * If the child node contains no data: 
	 * return null if errorIfNone is false, or 
	 * throw an InteropException if errorIfNone is true
	 * @param node, whose child we are interested in
	 * @param errorIfNone
	 * @return the xml value iff the Node represents data rather than markup, or null
	 * @throws InteropException iff the node contains no data and errorIfNone is true
	 */
	protected String getTextContent(Node node, boolean errorIfNone) throws InteropException {
		Node child = node.getFirstChild();
		// Only the first child is read.
		if (child != null && !(  (child.getNodeValue() == null) || child.getNodeValue().length() == 0)) {
			// Paired with encodeControlChars in addTextContent.
			return XMLControlEscaper.decodeControlChars(child.getNodeValue());
		} else if ( errorIfNone ) {
			throw new InteropException("The \""+ node.getNodeName() + "\" cannot be empty");
		} else {
			return null;
		}
	}
	
	/**
	 * Always throws, which is what stops deSerializeMap at the first bad node.
	 */
	protected void unexpectedNodeError(String expectedTagName, Node actualNode)
			throws InteropException {
		StringBuilder msgBuf = new StringBuilder();
		msgBuf.append("unexpected node \"");
		msgBuf.append(actualNode.getNodeName());
		msgBuf.append("\"");
		if (expectedTagName != null) {
			msgBuf.append("; expected \"");
			msgBuf.append(expectedTagName);
			msgBuf.append("\"");
		}
		throw new InteropException("Error in  interop operation: " + msgBuf);
	}
	

	protected void addTextContent(Document doc, Node node, String content){
		if (content != null) {
			node.appendChild(doc.createTextNode(XMLControlEscaper.encodeControlChars(content)));
		}
	}

}

package com.ibm.team.process.internal.authoring.jfs.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * Node of an in-memory XML tree filled by the element builders. Attributes are cached by qualified
 * name.
 */
public abstract class AbstractElement extends ModelElement {
	
	/**
	 * Cached copy of one attribute. Type stays null for attributes added through modifyAttribute.
	 */
	protected static class Attribute {
		String qName;
		String type; // may be null when attributes are set programmatically
		String value;
	}
	
	/**
	 * Children in document order. getChildElements hands out this live list, so changes a caller
	 * makes alter the tree.
	 */
	private List fChildElements = new ArrayList();
	private AbstractElement fParent;
	private String fName;
	private String fNamespaceURI;
	/**
	 * All offsets stay -1 unless a builder computes them, so readers should treat -1 as unknown.
	 */
	private int fStartOffset = -1;
	private int fStartTagEndOffset = -1;
	private int fEndOffset = -1;
	private int fSelectionStartOffset = -1;
	private int fSelectionLength = -1;
	protected final Map fAttributes;
	private String fCharacterData;

	
	/**
	 * The parent is only recorded here; the caller attaches the element with addChildElement. A
	 * null attributes argument gives an empty map.
	 */
	protected AbstractElement(AbstractElement parent, 
			                  String namespaceURI,
			                  String name,
			                  Attributes attributes) {
		fParent = parent;
		fName = name;
		fNamespaceURI = namespaceURI;
		fAttributes = createAttributeCache(attributes);
	}
	
	/**
	 * Hook for computing the start offsets of this element. The default implementation does
	 * nothing; subclasses may override it to initialize start offsets.
	 */
	public void setOffsetsForStart(BuildContext context) {
	}
	
	/**
	 * Computes the end offsets of this element.
	 */
	public void setOffsetsForEnd(BuildContext context)
	{
		// Delegates to the context overload, so overriding setEndOffset(BuildContext) is enough to
		// record the end position.
		setEndOffset(context);
	}
	
	/**
	 *  Set the offset at which the start tag of this element ends. The offset should be the first
	 *  character after the '>'
	 * @param offset
	 */
	public void setStartTagEndOffset(int offset)
	{
		fStartTagEndOffset = offset;
	}
	
	public void setStartOffset(int offset) {
		fStartOffset = offset;
	}

	public void setSelectionStartOffset(int offset) {
		fSelectionStartOffset = offset;
	}

	public void setSelectionLength(int length) {
		fSelectionLength = length;
	}

	public void setEndOffset(int offset) {
		fEndOffset = offset;
	}
	
	/**
	 * Computes and sets the end offset of this element.
	 * 
	 * This default implementation does nothing.
	 */
	public void setEndOffset(BuildContext context) {
	}

	public int getStartOffset() {
		return fStartOffset;
	}

	public int getStartTagEndOffset()
	{
		return fStartTagEndOffset;
	}
	
	public int getSelectionStartOffset() {
		return fSelectionStartOffset;
	}

	public int getSelectionLength() {
		return fSelectionLength;
	}

	public int getEndOffset() {
		return fEndOffset;
	}

	/**
	 * Appends without changing the child's parent. Returns the child so a builder can attach and
	 * push it in one call.
	 */
	public AbstractElement addChildElement(AbstractElement child) {
		fChildElements.add(child);
		return child;
	}

	public AbstractElement getParentElement() {
		return fParent;
	}

	public List getChildElements() {
		return fChildElements;
	}

	/**
	 * Returns whether anything was removed, so false for an element with no children.
	 */
	public boolean clearChildElements() {
		if (fChildElements.isEmpty()) {
			return false;
		}
		fChildElements.clear();
		return true;
	}

	public String getName() {
		return fName;
	}

	/**
	 * Creates the DOM element by its plain name, without a namespace. Children are appended depth
	 * first after this element is attached.
	 */
	public void appendElement(Element parent, Document document) {
		Element element = document.createElement(fName);
		addAttributes(element);
		parent.appendChild(element);

		Iterator childIter = getChildElements().iterator();
		while (childIter.hasNext()) {
			((AbstractElement) childIter.next()).appendElement(element,
					document);
		}
	}

	public String getNamespaceURI() {
		return fNamespaceURI;
	}

	/**
	 * Map is sized to the attribute count. A repeated qualified name keeps the last value read.
	 */
	private Map createAttributeCache(Attributes attributes) {
		if (attributes == null) {
			return new HashMap(0);
		}
		int cacheSize = attributes.getLength();
		HashMap cache = new HashMap(cacheSize);
		for (int i = 0; i < cacheSize; i++) {
			Attribute attribute = new Attribute();
			attribute.qName = attributes.getQName(i);
			attribute.type = attributes.getType(i);
			attribute.value = attributes.getValue(i);
			cache.put(attribute.qName, attribute);
		}
		return cache;
	}

	/**
	 * Returns null both for an unknown name and for an attribute whose value is null.
	 */
	public String getAttribute(String name) {
		Attribute attribute = (Attribute) fAttributes.get(name);
		if (attribute != null) {
			return attribute.value;
		} else {
			return null;
		}
	}

	/**
	 * An existing attribute is updated in place. A new one gets a null type.
	 */
	public void modifyAttribute(String name, String value) {
		Attribute attribute = (Attribute) fAttributes.get(name);
		if (attribute != null) {
			attribute.value = value;
		} else {
			attribute = new Attribute();
			attribute.qName = name;
			attribute.value = value;
			fAttributes.put(name, attribute);
		}
	}

	/**
	 * Order follows the HashMap, so serialized attributes need not keep document order.
	 */
	public String[] getAttributeNames() {
		Set keys = fAttributes.keySet();
		return (String[]) keys.toArray(new String[keys.size()]);
	}

	protected void addAttributes(Element element) {
		Iterator iter = fAttributes.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			String value = ((Attribute) entry.getValue()).value;
			element.setAttribute(key, value);
		}
	}

	public String getCharacterData() {
		return fCharacterData;
	}

	public void setCharacterData(String characters) {
		fCharacterData = characters;
	}

	/**
	 * Create a String XML representation of this element and its children. The
	 * result will contain a \n after every tag.
	 * 
	 * @param prefix
	 *            String to append to all the tags in the result.
	 * @param lineDelimiter
	 *            String representing the lineDelimiter that should be used
	 * 
	 * @return XML String representing this element and its children.
	 */
	public String toXML(String prefix, String lineDelimiter) {
		// Base form produces no XML. BasicElement supplies the real serialization.
		return null;
	}

	/**
	 * Create a String XML representation of this element and its children. The
	 * result will contain a \n after every tag.
	 * 
	 * @param prefix
	 *            String to append to all the tags in the result.
	 * @param lineDelimiter
	 *            String representing the lineDelimiter that should be used
	 * @param sb
	 *            StringBuilder to which the XML should be appended.
	 */
	public void toXML(String prefix, String lineDelimiter, StringBuilder sb) {
	}

	/**
	 * Create a String XML representation of this element and its children. The
	 * result will contain a \n after every tag.
	 * 
	 * @param prefix
	 *            String to append to all the tags in the result.
	 * @param lineDelimiter
	 *            String representing the lineDelimiter that should be used
	 * @param sb
	 *            StringBuilder to which the XML should be appended.
	 * @param idAttributeName
	 *            String representing an attribute that should be forced to be
	 *            written with the tag (this is so all objects are written with their 
	 *            ids as part of the tag, so they are retrieved when traversing the model)
	 * @param addPrefix
	 *            boolean indicating whether we should ad the prefix to the
	 *            output String.
	 */
	protected void toXML(String prefix, String lineDelimiter, String idAttributeName, StringBuilder sb, boolean addPrefix) {
		// This base form writes only the forced id attribute, if any. It always emits an open and
		// close tag pair, even without children.
		if (addPrefix)
			sb.append(prefix);
		sb.append('<').append(getName());

		if (idAttributeName != null)
			sb.append(' ').append(idAttributeName).append("=\"").append(getAttribute(idAttributeName)).append('\"');
		sb.append(">\n"); //$NON-NLS-1$

		childrenToXML(prefix, lineDelimiter, sb);

		sb.append(prefix).append("</").append(getName()).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Create a String XML representation of this element and its children. The
	 * result will contain a \n after every tag.
	 * 
	 * @param prefix
	 *            String to append to all the tags in the result.
	 * @param lineDelimiter
	 *            String representing the lineDelimiter that should be used
	 * @param sb
	 * 	          StringBuilder to which the XML should be appended.
	 * @param addPrefix
	 *            boolean indicating whether we should ad the prefix to the
	 *            output String.
	 */
	protected void toXML(String prefix, String lineDelimiter, StringBuilder sb, boolean addPrefix) {
		toXML(prefix, lineDelimiter, null, sb, addPrefix);
	}

	/**
	 * Create a String XML representation of this element's children. The
	 * result will contain a \n after every tag.
	 * 
	 * @param prefix
	 *            String to append to all the tags in the result.
	 * @param lineDelimiter
	 *            String representing the lineDelimiter that should be used
	 * @param sb
	 *            StringBuilder to which the XML should be appended.
	 */
	protected void childrenToXML(String prefix, String lineDelimiter, StringBuilder sb) {
		List children = getChildElements();
		// Each nesting level adds one tab, e.g. prefix "\t" gives children "\t\t". The caller's
		// prefix for its own closing tag is unaffected.
		prefix = prefix + '\t';
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			AbstractElement child = (AbstractElement) iterator.next();
			child.toXML(prefix, lineDelimiter, sb);
		}
	}
}

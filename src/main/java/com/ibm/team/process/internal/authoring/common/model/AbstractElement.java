package com.ibm.team.process.internal.authoring.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/*
 * Top of the model element hierarchy
 */
public abstract class AbstractElement extends ModelElement {

    /**
     * One parsed attribute, stored in fAttributes under its qName. Attributes added through
     * modifyAttribute have a null type.
     */
    protected static class Attribute {
        String qName, type, value;
    }

    private List<AbstractElement> fChildElements;
    private String fName;
    private String fNamespaceURI;
    private int fStartOffset, fStartTagEndOffset, fEndOffset, fSelectionStartOffset, fSelectionLength;
    private AbstractElement fParent;
    protected final Map<String, Attribute> fAttributes;
    private String fCharacterData;

    protected AbstractElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes) {
        fChildElements = new ArrayList<AbstractElement>();
        // -1 means "not set". The base offset hooks never assign these, so they stay -1 unless a
        // subclass or a caller sets them.
        fStartOffset = fStartTagEndOffset = fEndOffset = fSelectionStartOffset = fSelectionLength = -1;
        fParent = parent;
        fName = name;
        fNamespaceURI = namespaceURI;
        fAttributes = createAttributeCache(attributes);
    }

    /**
     * Set the start offset for the element when the start tag is found.
     * This may never get called, for instance in the case of a virtual root for the model.
     * 
     * @param context
     *            The context in which the model is being built.
     */
    public void setOffsetsForStart(BuildContext context) {
        // do nothing
    }

    /**
     * Set the end offset for the element when the end tag is found.
     * This may never get called, for instance in the case of a virtual root for the model.
     * 
     * @param context
     *            The context in which the model is being built.
     */
    public void setOffsetsForEnd(BuildContext context) {
        // The end offset is recorded through the setEndOffset(BuildContext) hook, which does
        // nothing here and is meant to be overridden.
        setEndOffset(context);
    }

    /**
     * @param offset
     *            the startTagEndOffset to set
     */
    public void setStartTagEndOffset(int offset) {
        fStartTagEndOffset = offset;
    }

    /**
     * @param offset
     *            the startOffset to set
     */
    public void setStartOffset(int offset) {
        fStartOffset = offset;
    }

    /**
     * @param offset
     *            the selectionStartOffset to set
     */
    public void setSelectionStartOffset(int offset) {
        fSelectionStartOffset = offset;
    }

    /**
     * @param length
     *            the selectionLength to set
     */
    public void setSelectionLength(int length) {
        fSelectionLength = length;
    }

    /**
     * @param offset
     *            the endOffset to set
     */
    public void setEndOffset(int offset) {
        fEndOffset = offset;
    }

    public void setEndOffset(BuildContext context) {
        // do nothing
    }

    /**
     * @return the startOffset
     */
    public int getStartOffset() {
        return fStartOffset;
    }

    /**
     * @return the startTagEndOffset
     */
    public int getStartTagEndOffset() {
        return fStartTagEndOffset;
    }

    /**
     * @return the selectionStartOffset
     */
    public int getSelectionStartOffset() {
        return fSelectionStartOffset;
    }

    /**
     * @return the selectionLength
     */
    public int getSelectionLength() {
        return fSelectionLength;
    }

    /**
     * @return the endOffset
     */
    public int getEndOffset() {
        return fEndOffset;
    }

    /**
     * Add child element and return it
     * 
     * @param child
     *            the child to add
     */
    public AbstractElement addChildElement(AbstractElement child) {
        fChildElements.add(child);
        return child;
    }

    /**
     * Get the parent element
     * 
     * @return the parent element
     */
    public AbstractElement getParentElement() {
        return fParent;
    }

    /**
     * Get the child elements
     * 
     * @return the child elements
     */
    public List<AbstractElement> getChildElements() {
        // Returns the live list, so changes made by callers alter the tree and what gets
        // serialized.
        return fChildElements;
    }

    /**
     * Clear child elements
     */
    public boolean clearChildElements() {
        // Returns false when there was nothing to remove, so callers can tell whether the tree
        // changed.
        if (fChildElements.isEmpty())
            return false;
        fChildElements.clear();
        return true;
    }

    /**
     * Get the element name
     * 
     * @return the name
     */
    public String getName() {
        return fName;
    }

    /**
     * Builds the DOM copy depth-first, with children in the order they were added. The element is
     * created from the plain name, without a namespace.
     */
    public void appendElement(Element parent, Document document) {
        Element element = document.createElement(fName);
        addAttributes(element);
        parent.appendChild(element);
        Iterator<AbstractElement> childIter = getChildElements().iterator();
        while (childIter.hasNext()) {
            AbstractElement child = childIter.next();
            child.appendElement(element, document);
        }
    }

    public String getNamespaceURI() {
        return fNamespaceURI;
    }

    /**
     * Keyed by qualified name, so a repeated qName keeps only the last value. Null attributes give
     * an empty map. HashMap order means later iteration does not follow document order.
     */
    private Map<String, Attribute> createAttributeCache(Attributes attributes) {
        if (attributes == null) {
            return new HashMap<String, Attribute>(0);
        }
        int cacheSize = attributes.getLength();
        Map<String, Attribute> cache = new HashMap<String, Attribute>(cacheSize);
        for (int i = 0; i < cacheSize; i++) {
            Attribute attribute = new Attribute();
            attribute.qName = attributes.getQName(i);
            attribute.type = attributes.getType(i);
            attribute.value = attributes.getValue(i);
            cache.put(attribute.qName, attribute);
        }
        return cache;
    }

    public String getAttribute(String name) {
        Attribute attribute = fAttributes.get(name);
        // Returns null both for an absent attribute and for one whose value is null.
        return attribute != null ? attribute.value : null;
    }

    /**
     * Updates the attribute in place if present, otherwise inserts a new one with no type.
     */
    public void modifyAttribute(String name, String value) {
        Attribute attribute = fAttributes.get(name);
        if (attribute != null) {
            attribute.value = value;
        } else {
            // insert a new attribute
            attribute = new Attribute();
            attribute.qName = name;
            attribute.value = value;
            fAttributes.put(name, attribute);
        }
    }

    /**
     * Names come back in HashMap order, not in the order they appeared in the document.
     */
    public String[] getAttributeNames() {
        Set<String> keys = fAttributes.keySet();
        return keys.toArray(new String[keys.size()]);
    }

    protected void addAttributes(Element element) {
        for(Iterator<?> iter = fAttributes.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iter.next();
            String key = (String)entry.getKey();
            String value = ((Attribute)entry.getValue()).value;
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
     * The base produces no text; subclasses such as BasicElement override this.
     */
    public String toXML(String prefix, String lineDelimiter) {
        return null;
    }

    public void toXML(String prefix, String lineDelimiter, StringBuilder sb) {
        // do nothing
    }

    /**
     * Writes only the id attribute, and always writes an open and a close tag, even with no
     * children. Line breaks are always "\n"; lineDelimiter is only passed on to the children.
     */
    protected void toXML(String prefix, String lineDelimiter, String idAttribute, StringBuilder sb,
            boolean appendPrefix) {
        if (appendPrefix) {
            sb.append(prefix);
        }
        sb.append('<').append(getName());
        if (idAttribute != null) {
            sb.append(' ').append(idAttribute).append("=\"").append(getAttribute(idAttribute)).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
        }
        sb.append(">\n"); //$NON-NLS-1$
        childrenToXML(prefix, lineDelimiter, sb);
        sb.append(prefix).append("</").append(getName()).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected void toXML(String prefix, String lineDelimiter, StringBuilder sb, boolean appendPrefix) {
        toXML(prefix, lineDelimiter, null, sb, appendPrefix);
    }

    protected void childrenToXML(String prefix, String lineDelimiter, StringBuilder sb) {
        List<AbstractElement> children = getChildElements();
        // Each level adds one tab, for example prefix "\t" gives the children "\t\t".
        String childPrefix = prefix + '\t';
        for (Iterator<AbstractElement> iterator = children.iterator(); iterator.hasNext();) {
            AbstractElement child = iterator.next();
            // Dispatches to the three-argument toXML, which does nothing in the base, so only
            // children that override it produce output.
            child.toXML(childPrefix, lineDelimiter, sb);
        }
    }
}

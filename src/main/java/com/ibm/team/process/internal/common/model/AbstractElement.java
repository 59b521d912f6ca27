package com.ibm.team.process.internal.common.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.process.common.ModelElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * An element of a model read from process XML: its tag name and namespace, its attributes (by
 * qualified name, in document order), its text and its child elements. When the generator computes
 * element offsets, it also knows where it stands in the parsed text: its start tag runs from
 * getStartOffset() (the '&lt;') to getStartTagEndOffset() (the '&gt;'), and the whole element ends
 * before getEndOffset(). Offsets that were not computed are -1.
 */
public abstract class AbstractElement extends ModelElement {

	private final AbstractElement fParent;
	private final String fNamespaceURI;
	private final String fName;
	private final Map<String, String> fAttributes;
	private final List<ModelElement> fChildElements = new ArrayList<ModelElement>();
	private String fCharacterData;
	private int fStartOffset = -1;
	private int fStartTagEndOffset = -1;
	private int fEndOffset = -1;

	/**
	 * An element made outside a parse: no offsets are recorded.
	 */
	protected AbstractElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes) {
		this(parent, namespaceURI, name, attributes, null);
	}

	/**
	 * @param parent the element this one is built below, null for a model
	 * @param namespaceURI the namespace of the tag, may be empty
	 * @param name the local name of the tag
	 * @param attributes the attributes of the tag, may be null
	 * @param context the context of the build, null when the element is not built by a parser
	 */
	protected AbstractElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		fParent = parent;
		fNamespaceURI = namespaceURI;
		fName = name;
		int count = attributes != null ? attributes.getLength() : 0;
		fAttributes = new LinkedHashMap<String, String>(count);
		for (int i = 0; i < count; i++) {
			fAttributes.put(attributes.getQName(i), attributes.getValue(i));
		}
		if (context != null && context.getDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS) != null) {
			setOffsetsForStart(context);
		}
	}

	/**
	 * Records where the start tag stands; the parser has just read the start tag.
	 */
	protected void setOffsetsForStart(BuildContext context) {
		int offset = context.getOffset();
		if (offset > 0) {
			fStartTagEndOffset = offset - 1;
			fStartOffset = context.getStartTagOffset(fStartTagEndOffset);
		}
	}

	/**
	 * Records where the element ends; the parser has just read its end (or empty) tag.
	 */
	protected void setOffsetsForEnd(BuildContext context) {
		fEndOffset = context.getOffset();
	}

	public int getStartOffset() {
		return fStartOffset;
	}

	public int getStartTagEndOffset() {
		return fStartTagEndOffset;
	}

	public int getEndOffset() {
		return fEndOffset;
	}

	/**
	 * Where an editor selects this element: at its start tag, -1 when offsets were not computed.
	 */
	public int getSelectionStartOffset() {
		return fStartOffset;
	}

	/**
	 * The length of the start tag, '&lt;' to '&gt;' inclusive; 0 when offsets were not computed.
	 */
	public int getSelectionLength() {
		return fStartOffset < 0 ? 0 : fStartTagEndOffset - fStartOffset + 1;
	}

	public AbstractElement getParentElement() {
		return fParent;
	}

	public String getNamespaceURI() {
		return fNamespaceURI;
	}

	public String getName() {
		return fName;
	}

	/**
	 * The live list of children, in the order they were built.
	 */
	public List<ModelElement> getChildElements() {
		return fChildElements;
	}

	/**
	 * The first child of the given type, or null.
	 */
	protected AbstractElement findChild(Class<? extends AbstractElement> type) {
		for (ModelElement child : fChildElements) {
			if (type.isInstance(child)) {
				return (AbstractElement) child;
			}
		}
		return null;
	}

	/**
	 * The children of the given type, in document order; the given array is filled when it is large
	 * enough, as with List.toArray.
	 */
	protected <T> T[] findChildren(Class<T> type, T[] array) {
		List<T> found = new ArrayList<T>();
		for (ModelElement child : fChildElements) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
		}
		return found.toArray(array);
	}

	/**
	 * The first child of the given type whose "id" attribute has the given value, or null.
	 */
	protected <T extends AbstractElement> T findChildWithId(Class<T> type, String id) {
		for (ModelElement child : fChildElements) {
			if (type.isInstance(child) && id != null && id.equals(((AbstractElement) child).getAttribute("id"))) { //$NON-NLS-1$
				return type.cast(child);
			}
		}
		return null;
	}

	public AbstractElement addChildElement(AbstractElement child) {
		fChildElements.add(child);
		return child;
	}

	/**
	 * @return the value of the attribute, or null when the element has no such attribute
	 */
	public String getAttribute(String name) {
		return fAttributes.get(name);
	}

	public String getCharacterData() {
		return fCharacterData;
	}

	public void setCharacterData(String characterData) {
		fCharacterData = characterData;
	}

	/**
	 * Sets the attributes of this element on the given DOM element.
	 */
	protected void addAttributes(Element element) {
		for (Map.Entry<String, String> entry : fAttributes.entrySet()) {
			element.setAttribute(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Appends a DOM copy of this element, its attributes, text and children, to the given parent.
	 */
	public void appendElement(Element parent, Document document) {
		Element element = document.createElement(fName);
		addAttributes(element);
		if (fCharacterData != null) {
			element.appendChild(document.createTextNode(fCharacterData));
		}
		parent.appendChild(element);
		for (ModelElement child : fChildElements) {
			((AbstractElement) child).appendElement(element, document);
		}
	}
}

/*
 * Maps objects to and from XML DOM trees by reflection. On writing, each annotated field becomes
 * an attribute, text, a child element or a run of child elements, and nested representations are
 * written recursively. Reading walks the same fields in the same order and fills them from the
 * matching nodes. Class annotations give element names, namespaces and an optional condition that
 * lets a mixed list pick the class for each child. Namespace declarations are added as explicit
 * xmlns attributes while the tree is built, and toXmlString serializes the result.
 */
package com.ibm.team.process.internal.common.rest.representations;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Base of the representations: classes whose annotated public fields are written to and read from
 * XML. The class is named by {@link Representation} (and {@link Namespace}); its fields are
 * {@link Attribute}s, child {@link Element}s, lists of child elements ({@link ElementList},
 * {@link MixedElementList}) or the element's {@link Text}. Fields of the superclasses come first.
 */
public abstract class AbstractRepresentation {

	/**
	 * Local name of a default-namespace declaration attribute and prefix of every prefixed one, as
	 * in xmlns="u" and xmlns:p="u".
	 */
	private static final String XMLNS_PREFIX= "xmlns"; //$NON-NLS-1$

	/**
	 * Tells whether an XML element is written in the form of the given representation class: the
	 * element has the class's representation name and namespace and meets its
	 * {@link RepresentationCondition}, if it has one.
	 *
	 * @param clazz a representation class
	 * @param element the element
	 * @return <code>true</code> if the element can be read as an instance of the class
	 */
	public static boolean isRepresentationClass(Class<?> clazz, org.w3c.dom.Element element) {
		Representation representation= findRepresentation(clazz);
		// A class without @Representation, on itself or any superclass, never matches.
		if (representation == null || element == null)
			return false;
		// Compared on the local name, so a prefixed element such as p:item is checked as item.
		if (!representation.value().equals(localName(element)))
			return false;
		Namespace namespace= findNamespace(clazz);
		// With no @Namespace any namespace is accepted; with one, an element in no namespace is
		// compared as the empty string.
		if (namespace != null && !namespace.uri().equals(nonNull(element.getNamespaceURI())))
			return false;
		RepresentationCondition condition= findCondition(clazz);
		if (condition == null)
			return true;
		String value;
		// The value is compared trimmed, and a missing attribute or child makes the match fail;
		// for example, a condition value "open" matches kind=" open " but not an element without
		// kind.
		if (condition.type() == RepresentationConditionType.ATTRIBUTE) {
			value= readAttribute(element, condition.name(), condition.namespace());
		} else {
			org.w3c.dom.Element child= findChild(element, condition.name(), condition.namespace().uri());
			value= child == null ? null : child.getTextContent();
		}
		return value != null && condition.value().equals(value.trim());
	}

	/**
	 * Fills the fields of this representation from an XML text.
	 *
	 * @param xml the XML text, whose root element is this representation
	 * @throws TeamRepositoryException if the text is no well-formed XML or a value doesn't fit its field
	 */
	public void fromXml(String xml) throws TeamRepositoryException {
		Document document;
		try {
			// The builder is namespace-aware, which the local-name and namespace matching during
			// reading relies on; parse and I/O errors are both wrapped.
			document= newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (SAXException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		fromXml(document.getDocumentElement());
	}

	/**
	 * Fills the fields of this representation from an XML element.
	 *
	 * @param element the element this representation was written as
	 * @throws TeamRepositoryException if a value doesn't fit its field
	 */
	public void fromXml(org.w3c.dom.Element element) throws TeamRepositoryException {
		read(this, element);
	}

	/**
	 * @return a new XML document whose root element is this representation
	 * @throws TeamRepositoryException if a field can't be read
	 */
	public Document toXmlDocument() throws TeamRepositoryException {
		Document document= newDocumentBuilder().newDocument();
		Class<?> clazz= getClass();
		Representation representation= findRepresentation(clazz);
		// Without @Representation the root is named after the class with its first letter lowered,
		// so a class SampleInfo is written as sampleInfo.
		String name= representation != null ? representation.value() : decapitalize(clazz.getSimpleName());
		org.w3c.dom.Element root= createElement(document, null, name, findNamespace(clazz));
		document.appendChild(root);
		// createElementNS records the namespace but adds no xmlns attribute, so the declaration is
		// added here; children later skip theirs when this scope already binds the same uri.
		declareNamespace(root);
		write(this, root);
		return document;
	}

	/**
	 * @return this representation as XML text
	 * @throws TeamRepositoryException if it can't be written
	 */
	public String toXmlString() throws TeamRepositoryException {
		Document document= toXmlDocument();
		try {
			// A transformer with no stylesheet copies the tree unchanged into text, and no XML
			// declaration is written.
			Transformer transformer= TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			StringWriter writer= new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * @return the media type of this representation written by {@link #toXmlString()}
	 */
	public String getContentType() {
		return "application/xml;charset=UTF-8"; //$NON-NLS-1$
	}

	// ---- writing

	private static void write(Object representation, org.w3c.dom.Element element) throws TeamRepositoryException {
		Document document= element.getOwnerDocument();
		// Field order, with superclasses first, decides the order of attributes and children in
		// the output.
		for (Field field : fields(representation.getClass())) {
			Object value= get(field, representation);
			// A null field writes nothing; reading then finds no node and leaves that field
			// untouched.
			if (value == null)
				continue;
			Namespace namespace= field.getAnnotation(Namespace.class);
			if (field.isAnnotationPresent(Attribute.class)) {
				String name= nameOf(field.getAnnotation(Attribute.class).value(), field);
				// Only a prefixed namespace qualifies an attribute, and that prefix is declared on
				// this element if it is not in scope. A namespace with an empty prefix leaves the
				// attribute unqualified, since a default namespace never applies to attributes.
				if (namespace != null && namespace.prefix().length() > 0) {
					element.setAttributeNS(namespace.uri(), namespace.prefix() + ':' + name, toText(value));
					declare(element, namespace.prefix(), namespace.uri());
				} else {
					element.setAttribute(name, toText(value));
				}
			} else if (field.isAnnotationPresent(Text.class)) {
				// Text is appended after any children written by earlier fields, so its place in
				// the output follows field order.
				element.appendChild(document.createTextNode(toText(value)));
			} else if (field.isAnnotationPresent(Element.class)) {
				// Named from the value's runtime class, while reading uses the field's declared
				// type, so a value whose class carries a different @Representation is written
				// under that other name.
				String name= elementName(field, value.getClass());
				// The wrapper takes the name elementName gives. Entries without a representation
				// reuse it, so @Element String[] tags = {"a", "b"} becomes
				// <tags><tags>a</tags><tags>b</tags></tags>, and null entries are skipped.
				if (value.getClass().isArray()) {
					// an array is written inside a wrapper element, one child per entry
					org.w3c.dom.Element wrapper= createElement(document, element, name, namespace);
					element.appendChild(wrapper);
					declareNamespace(wrapper);
					int length= Array.getLength(value);
					for (int i= 0; i < length; i++) {
						Object item= Array.get(value, i);
						if (item == null)
							continue;
						Representation itemRepresentation= findRepresentation(item.getClass());
						String itemName= itemRepresentation != null ? itemRepresentation.value() : name;
						// Each entry's namespace comes from its own class only; the field's
						// @Namespace applies to the wrapper, not to the entries.
						writeChild(wrapper, itemName, namespaceOf(null, item.getClass(), wrapper), item);
					}
				} else {
					// A @Namespace on the field wins over the one on the value's class.
					writeChild(element, name, namespaceOf(namespace, value.getClass(), element), value);
				}
			} else if (field.isAnnotationPresent(ElementList.class) || field.isAnnotationPresent(MixedElementList.class)) {
				boolean mixed= field.isAnnotationPresent(MixedElementList.class);
				// The field must hold an array; Array.getLength throws IllegalArgumentException
				// for anything else.
				int length= Array.getLength(value);
				for (int i= 0; i < length; i++) {
					Object item= Array.get(value, i);
					if (item == null)
						continue;
					Class<?> itemClass= item.getClass();
					Representation itemRepresentation= findRepresentation(itemClass);
					// Lists have no wrapper: each non-null entry is a direct child named by its
					// class's @Representation, else by the field name.
					String name= itemRepresentation != null ? itemRepresentation.value() : field.getName();
					// A mixed list ignores the field's @Namespace and uses each entry's class
					// namespace; a plain list lets the field's namespace win.
					Namespace itemNamespace= mixed ? namespaceOf(findNamespace(itemClass), itemClass, element) : namespaceOf(namespace, itemClass, element);
					writeChild(element, name, itemNamespace, item);
				}
			}
		}
	}

	private static void writeChild(org.w3c.dom.Element parent, String name, Namespace namespace, Object value) throws TeamRepositoryException {
		// The child is appended before declareNamespace runs, because declare looks up the
		// bindings of the parent node.
		org.w3c.dom.Element child= createElement(parent.getOwnerDocument(), parent, name, namespace);
		parent.appendChild(child);
		declareNamespace(child);
		// Nested representations recurse through write; any other value becomes a text node
		// through String.valueOf.
		if (isStructured(value.getClass())) {
			write(value, child);
		} else {
			child.appendChild(parent.getOwnerDocument().createTextNode(toText(value)));
		}
	}

	private static org.w3c.dom.Element createElement(Document document, org.w3c.dom.Element parent, String name, Namespace namespace) {
		if (namespace == null) {
			// An unqualified child under a parent with a default namespace in scope would inherit
			// it, so xmlns="" takes it back out; under <a xmlns="urn:x"> a plain child is written
			// as <b xmlns="">.
			if (parent != null && parent.getNamespaceURI() != null && parent.lookupNamespaceURI(null) != null) {
				// keeps the element out of an inherited default namespace
				org.w3c.dom.Element element= document.createElementNS(null, name);
				element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLNS_PREFIX, ""); //$NON-NLS-1$
				return element;
			}
			return document.createElementNS(null, name);
		}
		String prefix= namespace.prefix();
		// With a prefix the qualified name is prefix:name; with an empty prefix the element takes
		// the namespace as its default.
		return document.createElementNS(namespace.uri(), prefix.length() > 0 ? prefix + ':' + name : name);
	}

	/**
	 * Declares the namespace of an element that is in the document, unless it is in scope already.
	 */
	private static void declareNamespace(org.w3c.dom.Element element) {
		String uri= element.getNamespaceURI();
		if (uri != null)
			declare(element, element.getPrefix(), uri);
	}

	private static void declare(org.w3c.dom.Element element, String prefix, String uri) {
		// A null or empty prefix both mean the default namespace and are looked up as null.
		String key= prefix == null || prefix.length() == 0 ? null : prefix;
		Node parent= element.getParentNode();
		// Nothing is added when the parent already resolves this prefix to the same uri and this
		// element has no declaration of its own for it. The root's parent is the Document, so the
		// root always goes on.
		if (parent instanceof org.w3c.dom.Element && uri.equals(parent.lookupNamespaceURI(key)) && !redeclared(element, key))
			return;
		// A declaration already on this element for the same uri is kept; a different one is
		// overwritten by the setAttributeNS below.
		if (uri.equals(declaredHere(element, key)))
			return;
		if (key == null)
			element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLNS_PREFIX, uri);
		else
			element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLNS_PREFIX + ':' + key, uri);
	}

	private static boolean redeclared(org.w3c.dom.Element element, String prefix) {
		String declared= declaredHere(element, prefix);
		return declared != null;
	}

	/**
	 * A default declaration is the attribute with local name xmlns and a prefixed one has the
	 * prefix as local name, both in the XMLNS namespace; returns its value or null.
	 */
	private static String declaredHere(org.w3c.dom.Element element, String prefix) {
		Attr attr= prefix == null
			? element.getAttributeNodeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLNS_PREFIX)
			: element.getAttributeNodeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, prefix);
		return attr == null ? null : attr.getValue();
	}

	private static Namespace namespaceOf(Namespace given, Class<?> valueClass, org.w3c.dom.Element parent) {
		if (given != null)
			return given;
		if (isStructured(valueClass)) {
			Namespace namespace= findNamespace(valueClass);
			if (namespace != null)
				return namespace;
		}
		return null;
	}

	private static String toText(Object value) {
		// Enums are written with toString and read back by name(), so the two must agree for an
		// enum to round-trip.
		return String.valueOf(value);
	}

	// ---- reading

	private static void read(Object representation, org.w3c.dom.Element element) throws TeamRepositoryException {
		for (Field field : fields(representation.getClass())) {
			Namespace namespace= field.getAnnotation(Namespace.class);
			Class<?> type= field.getType();
			if (field.isAnnotationPresent(Attribute.class)) {
				String name= nameOf(field.getAnnotation(Attribute.class).value(), field);
				String text= readAttribute(element, name, namespace);
				// An absent attribute leaves the field at its current value.
				if (text != null)
					set(field, representation, fromText(text, type));
			} else if (field.isAnnotationPresent(Text.class)) {
				set(field, representation, fromText(element.getTextContent(), type));
			} else if (field.isAnnotationPresent(Element.class)) {
				// Reading names the child from the declared field type rather than from a runtime
				// class.
				String name= elementName(field, type);
				if (type.isArray()) {
					// The wrapper is matched against the field's namespace only; without
					// @Namespace, a child of that local name in any namespace is taken.
					org.w3c.dom.Element wrapper= findChild(element, name, namespace == null ? null : namespace.uri());
					// No wrapper leaves the field untouched, while an empty wrapper yields a
					// zero-length array.
					if (wrapper == null)
						continue;
					Class<?> componentType= type.getComponentType();
					Representation itemRepresentation= findRepresentation(componentType);
					String itemName= itemRepresentation != null ? itemRepresentation.value() : name;
					Namespace itemNamespace= namespaceOf(null, componentType, wrapper);
					// Only children with the item name count; other children inside the wrapper
					// are skipped.
					List<org.w3c.dom.Element> children= findChildren(wrapper, itemName, itemNamespace == null ? null : itemNamespace.uri());
					Object array= Array.newInstance(componentType, children.size());
					for (int i= 0; i < children.size(); i++)
						Array.set(array, i, readValue(children.get(i), componentType));
					set(field, representation, array);
				} else {
					Namespace childNamespace= namespaceOf(namespace, type, element);
					org.w3c.dom.Element child= findChild(element, name, childNamespace == null ? null : childNamespace.uri());
					// A missing child leaves the field as it was.
					if (child != null)
						set(field, representation, readValue(child, type));
				}
			} else if (field.isAnnotationPresent(ElementList.class)) {
				// Unlike an @Element array, the field is always replaced: no matching children
				// give a zero-length array rather than keeping the old value.
				Class<?> componentType= type.getComponentType();
				Representation itemRepresentation= findRepresentation(componentType);
				String name= itemRepresentation != null ? itemRepresentation.value() : field.getName();
				Namespace itemNamespace= namespaceOf(namespace, componentType, element);
				List<org.w3c.dom.Element> children= findChildren(element, name, itemNamespace == null ? null : itemNamespace.uri());
				Object array= Array.newInstance(componentType, children.size());
				for (int i= 0; i < children.size(); i++)
					Array.set(array, i, readValue(children.get(i), componentType));
				set(field, representation, array);
			} else if (field.isAnnotationPresent(MixedElementList.class)) {
				Class<?>[] classes= field.getAnnotation(MixedElementList.class).value();
				List<Object> items= new ArrayList<Object>();
				// Children are taken in document order and tested against the annotation's classes
				// in the order listed. The first class whose isRepresentationClass accepts a child
				// reads it, and children that no class accepts are dropped.
				for (Node node= element.getFirstChild(); node != null; node= node.getNextSibling()) {
					if (node.getNodeType() != Node.ELEMENT_NODE)
						continue;
					org.w3c.dom.Element child= (org.w3c.dom.Element) node;
					for (Class<?> clazz : classes) {
						if (isRepresentationClass(clazz, child)) {
							items.add(readValue(child, clazz));
							break;
						}
					}
				}
				// Each item must fit the field's component type, or Array.set throws
				// IllegalArgumentException.
				Object array= Array.newInstance(type.getComponentType(), items.size());
				for (int i= 0; i < items.size(); i++)
					Array.set(array, i, items.get(i));
				set(field, representation, array);
			}
		}
	}

	private static Object readValue(org.w3c.dom.Element element, Class<?> type) throws TeamRepositoryException {
		if (isStructured(type)) {
			// Structured types are built with their no-argument constructor and filled
			// recursively.
			Object value= newInstance(type);
			read(value, element);
			return value;
		}
		// getTextContent joins the text of all descendants of the element.
		return fromText(element.getTextContent(), type);
	}

	private static Object newInstance(Class<?> type) throws TeamRepositoryException {
		try {
			// Needs an accessible no-argument constructor; an abstract class, an interface or a
			// missing or hidden constructor ends in a TeamRepositoryException.
			return type.newInstance();
		} catch (InstantiationException e) {
			throw new TeamRepositoryException(e);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException(e);
		}
	}

	private static Object fromText(String text, Class<?> type) throws TeamRepositoryException {
		// A null text gives null, which set then ignores for primitive fields.
		if (text == null)
			return null;
		// String and Object fields get the text exactly as found; every other type is parsed from
		// the trimmed text, so " 42 " in an int field gives 42.
		if (type == String.class || type == Object.class)
			return text;
		String trimmed= text.trim();
		try {
			// Boolean.valueOf never fails: any text other than true, in any letter case, gives
			// false.
			if (type == boolean.class || type == Boolean.class)
				return Boolean.valueOf(trimmed);
			if (type == int.class || type == Integer.class)
				return Integer.valueOf(trimmed);
			if (type == long.class || type == Long.class)
				return Long.valueOf(trimmed);
			if (type == short.class || type == Short.class)
				return Short.valueOf(trimmed);
			if (type == double.class || type == Double.class)
				return Double.valueOf(trimmed);
			if (type == float.class || type == Float.class)
				return Float.valueOf(trimmed);
		} catch (NumberFormatException e) {
			// A text that is no number, such as "4x" for an int, becomes a
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		// Enum constants are matched by exact, case-sensitive name; no match, or any type not
		// handled above, ends in the exception below.
		if (type.isEnum()) {
			for (Object constant : type.getEnumConstants()) {
				if (((Enum<?>) constant).name().equals(trimmed))
					return constant;
			}
		}
		throw new TeamRepositoryException("A representation field of type " + type.getName() + " can't hold the text \"" + text + '"'); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Stops at the first of four lookups that finds the attribute. They are, in order: the
	 * prefixed namespace, no namespace, the namespace's uri even without a prefix, and finally the
	 * qualified name regardless of namespace.
	 */
	private static String readAttribute(org.w3c.dom.Element element, String name, Namespace namespace) {
		Attr attr= null;
		if (namespace != null && namespace.prefix().length() > 0)
			attr= element.getAttributeNodeNS(namespace.uri(), name);
		if (attr == null)
			attr= element.getAttributeNodeNS(null, name);
		if (attr == null && namespace != null)
			attr= element.getAttributeNodeNS(namespace.uri(), name);
		if (attr == null)
			attr= element.getAttributeNode(name);
		return attr == null ? null : attr.getValue();
	}

	private static org.w3c.dom.Element findChild(org.w3c.dom.Element element, String name, String uri) {
		for (Node node= element.getFirstChild(); node != null; node= node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && matches((org.w3c.dom.Element) node, name, uri))
				return (org.w3c.dom.Element) node;
		}
		return null;
	}

	private static List<org.w3c.dom.Element> findChildren(org.w3c.dom.Element element, String name, String uri) {
		List<org.w3c.dom.Element> children= new ArrayList<org.w3c.dom.Element>();
		NodeList nodes= element.getChildNodes();
		for (int i= 0; i < nodes.getLength(); i++) {
			Node node= nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && matches((org.w3c.dom.Element) node, name, uri))
				children.add((org.w3c.dom.Element) node);
		}
		return children;
	}

	private static boolean matches(org.w3c.dom.Element element, String name, String uri) {
		if (!name.equals(localName(element)))
			return false;
		// A null uri accepts any namespace; an element in no namespace is compared as the empty
		// string.
		return uri == null || uri.equals(nonNull(element.getNamespaceURI()));
	}

	// ---- reflection

	private static List<Field> fields(Class<?> clazz) {
		List<Class<?>> classes= new ArrayList<Class<?>>();
		// Each superclass is inserted at the front, so the topmost class's fields come first;
		// Object itself is left out.
		for (Class<?> c= clazz; c != null && c != Object.class; c= c.getSuperclass())
			classes.add(0, c);
		List<Field> fields= new ArrayList<Field>();
		for (Class<?> c : classes) {
			// Within one class the order is whatever getDeclaredFields returns, which the platform
			// does not fix.
			for (Field field : c.getDeclaredFields()) {
				int modifiers= field.getModifiers();
				// Static, final and synthetic fields are never mapped, even when annotated.
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic())
					continue;
				if (field.isAnnotationPresent(Attribute.class) || field.isAnnotationPresent(Element.class)
						|| field.isAnnotationPresent(ElementList.class) || field.isAnnotationPresent(MixedElementList.class)
						|| field.isAnnotationPresent(Text.class)) {
					// setAccessible lets private and protected annotated fields be read and
					// written too.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Object get(Field field, Object object) throws TeamRepositoryException {
		try {
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException(e);
		}
	}

	private static void set(Field field, Object object, Object value) throws TeamRepositoryException {
		// Null can't be stored in a primitive, so such a field keeps its value.
		if (value == null && field.getType().isPrimitive())
			return;
		try {
			// A value of the wrong type surfaces as IllegalArgumentException and is wrapped like
			// an access error.
			field.set(object, value);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException(e);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(e);
		}
	}

	private static Representation findRepresentation(Class<?> clazz) {
		// Walks up the superclasses, so the nearest annotated class wins; interfaces are not
		// searched.
		for (Class<?> c= clazz; c != null; c= c.getSuperclass()) {
			Representation representation= c.getAnnotation(Representation.class);
			if (representation != null)
				return representation;
		}
		return null;
	}

	private static Namespace findNamespace(Class<?> clazz) {
		for (Class<?> c= clazz; c != null; c= c.getSuperclass()) {
			Namespace namespace= c.getAnnotation(Namespace.class);
			if (namespace != null)
				return namespace;
		}
		return null;
	}

	private static RepresentationCondition findCondition(Class<?> clazz) {
		for (Class<?> c= clazz; c != null; c= c.getSuperclass()) {
			RepresentationCondition condition= c.getAnnotation(RepresentationCondition.class);
			if (condition != null)
				return condition;
		}
		return null;
	}

	/**
	 * The name of the child element of an {@link Element} field: the annotation's value, else the
	 * representation name of a nested representation, else the field's name.
	 */
	private static String elementName(Field field, Class<?> valueClass) {
		String given= field.getAnnotation(Element.class).value();
		// For an array field the value class is an array type, which is never structured, so
		// arrays fall back to the annotation's value or the field name.
		if (given.length() == 0 && isStructured(valueClass)) {
			Representation representation= findRepresentation(valueClass);
			if (representation != null)
				return representation.value();
		}
		return nameOf(given, field);
	}

	private static boolean isStructured(Class<?> clazz) {
		// A class counts as nested if it extends this class or carries @Representation on itself
		// or a superclass.
		return AbstractRepresentation.class.isAssignableFrom(clazz) || findRepresentation(clazz) != null;
	}

	private static String nameOf(String given, Field field) {
		return given == null || given.length() == 0 ? field.getName() : given;
	}

	private static String localName(org.w3c.dom.Element element) {
		String name= element.getLocalName();
		// getLocalName is null for nodes made without namespace support; the prefix is then cut
		// from the node name, so p:item gives item.
		if (name == null) {
			name= element.getNodeName();
			int colon= name.indexOf(':');
			if (colon >= 0)
				name= name.substring(colon + 1);
		}
		return name;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}

	private static String decapitalize(String name) {
		// Lowers only the first character, so ProjectInfo gives projectInfo; an empty name is
		// returned as is.
		return name.length() == 0 ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	private static DocumentBuilder newDocumentBuilder() throws TeamRepositoryException {
		// A new factory is made on every call, so no builder is shared between calls.
		DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
		// Namespace awareness gives parsed elements a local name and a namespace uri, which the
		// matching and isRepresentationClass compare.
		factory.setNamespaceAware(true);
		try {
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new TeamRepositoryException(e);
		}
	}
}

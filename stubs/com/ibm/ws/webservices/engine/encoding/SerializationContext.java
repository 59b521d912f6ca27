// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Writes XML to a writer for the serializers: elements with their attributes and namespace
 * declarations, text, and values in the lexical forms of their XML Schema types.
 */
public class SerializationContext {

	private static final String XSD = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$

	private final Writer writer;
	private final TypeMapping typeMapping;
	private final boolean sendXSIType;
	/** For each open element: its tag and the namespaces that are declared on it. */
	private final Deque<String> openTags = new ArrayDeque<String>();
	private final Deque<Map<String, String>> scopes = new ArrayDeque<Map<String, String>>();
	/** Namespaces given prefixes since the last start tag: declared on the next one. */
	private final Map<String, String> pending = new LinkedHashMap<String, String>();
	private int lastPrefix;

	/**
	 * @param writer where the XML goes
	 * @param typeMapping the factories for the values of child elements (may be null)
	 * @param sendXSIType whether the serializers are to write xsi:type
	 */
	public SerializationContext(Writer writer, TypeMapping typeMapping, boolean sendXSIType) {
		this.writer = writer;
		this.typeMapping = typeMapping;
		this.sendXSIType = sendXSIType;
	}

	public TypeMapping getTypeMapping() {
		return typeMapping;
	}

	/** Whether the serializers are to write xsi:type attributes. */
	public boolean shouldSendXSIType() {
		return sendXSIType;
	}

	private String prefixInScope(String namespaceURI) {
		String p = pending.get(namespaceURI);
		if (p != null) {
			return p;
		}
		for (Map<String, String> scope : scopes) {
			p = scope.get(namespaceURI);
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The name as written in the document: "prefix:local", or the local part alone when the name
	 * has no namespace. A namespace that has no prefix yet gets one; when writeNS is true it is
	 * declared on the next start tag.
	 */
	public String qName2String(QName qName, boolean writeNS) {
		String ns = qName.getNamespaceURI();
		if (ns == null || ns.length() == 0) {
			return qName.getLocalPart();
		}
		String prefix = prefixInScope(ns);
		if (prefix == null) {
			prefix = "ns" + (++lastPrefix); //$NON-NLS-1$
			if (writeNS) {
				pending.put(ns, prefix);
			}
		}
		return prefix + ':' + qName.getLocalPart();
	}

	/** Writes a start tag, with the namespace declarations it needs and the given attributes. */
	public void startElement(QName name, Attributes attributes) throws IOException {
		String tag = qName2String(name, true);
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(tag);
		Map<String, String> declared = new HashMap<String, String>(pending);
		for (Map.Entry<String, String> e : pending.entrySet()) {
			sb.append(" xmlns:").append(e.getValue()).append("=\"").append(escape(e.getKey(), true)).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
		}
		pending.clear();
		appendAttributes(sb, attributes);
		sb.append('>');
		writer.write(sb.toString());
		openTags.push(tag);
		scopes.push(declared);
	}

	/** Writes the end tag of the element opened last. */
	public void endElement() throws IOException {
		if (openTags.isEmpty()) {
			throw new IOException("endElement without an open element"); //$NON-NLS-1$
		}
		scopes.pop();
		writer.write("</" + openTags.pop() + '>'); //$NON-NLS-1$
	}

	/**
	 * Writes an element that holds only text; with no name, writes the text alone into the element
	 * that is open.
	 */
	public void simpleElement(QName name, Attributes attributes, String value) throws IOException {
		if (name == null) {
			if (value != null) {
				writer.write(escape(value, false));
			}
			return;
		}
		startElement(name, attributes);
		if (value != null) {
			writer.write(escape(value, false));
		}
		endElement();
	}

	private void appendAttributes(StringBuilder sb, Attributes attributes) {
		if (attributes == null) {
			return;
		}
		for (int i = 0; i < attributes.getLength(); i++) {
			String qname = attributes.getQName(i);
			if (qname == null || qname.length() == 0) {
				qname = attributes.getLocalName(i);
			}
			sb.append(' ').append(qname).append("=\"").append(escape(attributes.getValue(i), true)).append('"'); //$NON-NLS-1$
		}
	}

	/**
	 * The value in the lexical form of the XML type: dates and times, binary data, names and
	 * numbers in XML Schema's forms, other values as their text.
	 */
	public String getValueAsString(Object value, QName xmlType) {
		if (value == null) {
			return null;
		}
		String type = xmlType != null && XSD.equals(xmlType.getNamespaceURI()) ? xmlType.getLocalPart() : null;
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Date) {
			Calendar c = new GregorianCalendar();
			c.setTime((Date) value);
			value = c;
		}
		if (value instanceof Calendar) {
			if ("date".equals(type)) { //$NON-NLS-1$
				return DatatypeConverter.printDate((Calendar) value);
			}
			if ("time".equals(type)) { //$NON-NLS-1$
				return DatatypeConverter.printTime((Calendar) value);
			}
			return DatatypeConverter.printDateTime((Calendar) value);
		}
		if (value instanceof byte[]) {
			if ("hexBinary".equals(type)) { //$NON-NLS-1$
				return DatatypeConverter.printHexBinary((byte[]) value);
			}
			return DatatypeConverter.printBase64Binary((byte[]) value);
		}
		if (value instanceof QName) {
			return qName2String((QName) value, true);
		}
		if (value instanceof Double) {
			return DatatypeConverter.printDouble(((Double) value).doubleValue());
		}
		if (value instanceof Float) {
			return DatatypeConverter.printFloat(((Float) value).floatValue());
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	/** The text with the characters that XML reserves written as references. */
	static String escape(String text, boolean attribute) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\""); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case '\r':
				sb.append("&#13;"); //$NON-NLS-1$
				break;
			case '\n':
			case '\t':
				sb.append(attribute ? "&#" + (int) c + ';' : String.valueOf(c)); //$NON-NLS-1$
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

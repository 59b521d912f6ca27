// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.xml;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.parser.Parser;

/**
 * Reads the XML that {@link XmlSerializer} writes. An element without a {@code type} attribute is a
 * map if it has child elements, else a string.
 */
public class XmlParser extends Parser<Reader> {

	@Override
	public String[] getMediaTypes() {
		return new String[] { "text/xml", "application/xml" };
	}

	@Override
	protected Object parseTree(Reader in) throws IOException, ParseException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			return value(b.parse(new InputSource(in)).getDocumentElement());
		} catch (SAXException e) {
			throw new ParseException(e);
		} catch (ParserConfigurationException e) {
			throw new ParseException(e);
		}
	}

	private static Object value(Element e) {
		String type = e.getAttribute("type");
		if (type.isEmpty()) {
			String n = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
			if (n.equals("object") || n.equals("array") || n.equals("null"))
				type = n;
			else if (firstChild(e) != null)
				type = "object";
		}
		switch (type) {
			case "null":
				return null;
			case "object": {
				ObjectMap m = new ObjectMap();
				for (Element c = firstChild(e); c != null; c = nextSibling(c)) {
					String k = c.getTagName().equals("entry") && c.hasAttribute("name") ? c.getAttribute("name") : (c.getLocalName() != null ? c.getLocalName() : c.getTagName());
					m.put(k, value(c));
				}
				return m;
			}
			case "array": {
				ObjectList l = new ObjectList();
				for (Element c = firstChild(e); c != null; c = nextSibling(c))
					l.add(value(c));
				return l;
			}
			case "number": {
				BigDecimal d = new BigDecimal(e.getTextContent().trim());
				try {
					return d.intValueExact();
				} catch (ArithmeticException x) {
					try {
						return d.longValueExact();
					} catch (ArithmeticException y) {
						return d.doubleValue();
					}
				}
			}
			case "boolean":
				return Boolean.valueOf(e.getTextContent().trim());
			default:
				return e.getTextContent();
		}
	}

	private static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element)n;
		return null;
	}

	private static Element nextSibling(Element e) {
		for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element)n;
		return null;
	}
}

// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.html;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.utils.IOUtils;

/**
 * Reads the HTML that {@link HtmlDocSerializer} and {@link HtmlStrippedDocSerializer} write: tables of
 * type object as maps, tables of type array as lists of maps, {@code <ul>} lists as lists, links as
 * their text, {@code <null/>} as null, other text as strings.
 */
public class HtmlParser extends Parser<Reader> {

	@Override
	public String[] getMediaTypes() {
		return new String[] { "text/html", "text/html+stripped" };
	}

	@Override
	protected Object parseTree(Reader in) throws IOException, ParseException {
		String s = IOUtils.read(in).replaceFirst("(?is)^\\s*<!DOCTYPE[^>]*>", "").trim();
		if (s.isEmpty())
			return null;
		if (!s.startsWith("<"))
			return s;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader("<root>" + s + "</root>"))).getDocumentElement();
			Element data = find(root);
			List<Element> c = children(data == null ? root : data);
			if (c.isEmpty())
				return (data == null ? root : data).getTextContent();
			return value(c.get(0));
		} catch (Exception e) {
			throw new ParseException(e);
		}
	}

	private static Element find(Element e) {
		if ("div".equals(e.getTagName()) && "data".equals(e.getAttribute("class")))
			return e;
		for (Element c : children(e)) {
			Element r = find(c);
			if (r != null)
				return r;
		}
		return null;
	}

	private static List<Element> children(Element e) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				l.add((Element)n);
		return l;
	}

	private static Object cell(Element td) {
		List<Element> c = children(td);
		return c.isEmpty() ? td.getTextContent() : value(c.get(0));
	}

	private static Object value(Element e) {
		String t = e.getTagName();
		if (t.equals("null"))
			return null;
		if (t.equals("table")) {
			List<Element> rows = new ArrayList<Element>();
			for (Element r : children(e))
				if (r.getTagName().equals("tr"))
					rows.add(r);
				else if (r.getTagName().equals("tbody") || r.getTagName().equals("thead"))
					for (Element r2 : children(r))
						rows.add(r2);
			List<String> headers = new ArrayList<String>();
			if (!rows.isEmpty() && !children(rows.get(0)).isEmpty() && children(rows.get(0)).get(0).getTagName().equals("th")) {
				for (Element th : children(rows.get(0)))
					headers.add(th.getTextContent());
				rows.remove(0);
			}
			if ("array".equals(e.getAttribute("type"))) {
				ObjectList l = new ObjectList();
				for (Element r : rows) {
					ObjectMap m = new ObjectMap();
					List<Element> cells = children(r);
					for (int i = 0; i < cells.size() && i < headers.size(); i++)
						m.put(headers.get(i), cell(cells.get(i)));
					l.add(m);
				}
				return l;
			}
			ObjectMap m = new ObjectMap();
			for (Element r : rows) {
				List<Element> cells = children(r);
				if (cells.size() >= 2)
					m.put(cells.get(0).getTextContent(), cell(cells.get(1)));
			}
			return m;
		}
		if (t.equals("ul") || t.equals("ol")) {
			ObjectList l = new ObjectList();
			for (Element li : children(e))
				l.add(cell(li));
			return l;
		}
		return e.getTextContent();
	}
}

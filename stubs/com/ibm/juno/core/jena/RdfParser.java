// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.jena;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * Reads the RDF that {@link RdfSerializer} writes back into maps, lists and simple values. The root is
 * the first subject that no statement has as its object.
 */
public abstract class RdfParser extends Parser<Reader> {

	private static final String RDF = RdfSerializer.RDF, NS = RdfSerializer.NS, XSD = RdfSerializer.XSD;

	/** A statement's object: a node id, a URI or a literal with its datatype. */
	static final class Obj {
		final String value, datatype;
		final boolean node, uri;

		Obj(String value, boolean node, boolean uri, String datatype) {
			this.value = value;
			this.node = node;
			this.uri = uri;
			this.datatype = datatype;
		}
	}

	/** Statements by subject, then by predicate, in the order read. */
	protected abstract Map<String,List<String[]>> read(String text, Map<String,Obj> objects) throws ParseException;

	@Override
	protected Object parseTree(Reader in) throws IOException, ParseException {
		String text = IOUtils.read(in);
		Map<String,Obj> objects = new LinkedHashMap<String,Obj>();
		Map<String,List<String[]>> graph = read(text, objects);
		if (graph.isEmpty())
			return null;
		Set<String> referenced = new LinkedHashSet<String>();
		for (List<String[]> l : graph.values())
			for (String[] po : l) {
				Obj o = objects.get(po[1]);
				if (o.node)
					referenced.add(o.value);
			}
		String root = null;
		for (String s : graph.keySet())
			if (!referenced.contains(s)) {
				root = s;
				break;
			}
		if (root == null)
			root = graph.keySet().iterator().next();
		List<String[]> rootPo = graph.get(root);
		if (rootPo.size() == 1 && rootPo.get(0)[0].equals(NS + "value"))
			return value(objects.get(rootPo.get(0)[1]), graph, objects, new LinkedHashSet<String>());
		return node(root, graph, objects, new LinkedHashSet<String>());
	}

	private Object node(String id, Map<String,List<String[]>> graph, Map<String,Obj> objects, Set<String> stack) throws ParseException {
		if (!stack.add(id))
			throw new ParseException("The RDF graph has a cycle at node {0}", id);
		List<String[]> po = graph.get(id);
		if (po == null)
			po = new ArrayList<String[]>();
		boolean seq = false;
		for (String[] x : po)
			if (x[0].equals(RDF + "type") && objects.get(x[1]).uri && objects.get(x[1]).value.equals(RDF + "Seq"))
				seq = true;
		Object result;
		if (seq) {
			TreeMap<Integer,Object> items = new TreeMap<Integer,Object>();
			for (String[] x : po)
				if (x[0].startsWith(RDF + "_"))
					items.put(Integer.valueOf(x[0].substring(RDF.length() + 1)), value(objects.get(x[1]), graph, objects, stack));
			result = new ObjectList(items.values());
		} else {
			ObjectMap m = new ObjectMap();
			for (String[] x : po) {
				if (!x[0].startsWith(NS))
					continue;
				try {
					m.put(URLDecoder.decode(x[0].substring(NS.length()), "UTF-8"), value(objects.get(x[1]), graph, objects, stack));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new ParseException(e);
				}
			}
			result = m;
		}
		stack.remove(id);
		return result;
	}

	private Object value(Obj o, Map<String,List<String[]>> graph, Map<String,Obj> objects, Set<String> stack) throws ParseException {
		if (o.node)
			return node(o.value, graph, objects, stack);
		if (o.uri)
			return o.value.equals(RDF + "nil") ? null : o.value;
		if (o.datatype == null)
			return o.value;
		switch (o.datatype.startsWith(XSD) ? o.datatype.substring(XSD.length()) : "") {
			case "boolean":
				return Boolean.valueOf(o.value.trim());
			case "integer":
			case "int":
			case "long": {
				BigInteger b = new BigInteger(o.value.trim());
				return b.bitLength() < 32 ? (Object)b.intValue() : b.bitLength() < 64 ? (Object)b.longValue() : b;
			}
			case "decimal":
				return new BigDecimal(o.value.trim());
			case "double":
			case "float":
				return Double.valueOf(o.value.trim());
			default:
				return o.value;
		}
	}

	static void add(Map<String,List<String[]>> graph, Map<String,Obj> objects, String s, String p, Obj o) {
		String key = "o" + objects.size();
		objects.put(key, o);
		List<String[]> l = graph.get(s);
		if (l == null) {
			l = new ArrayList<String[]>();
			graph.put(s, l);
		}
		l.add(new String[] { p, key });
	}

	/** N-Triples. */
	public static class NTriple extends RdfParser {

		private static final Pattern LINE = Pattern.compile(
				"^\\s*(_:\\S+|<[^>]*>)\\s+<([^>]*)>\\s+(_:\\S+|<[^>]*>|\"((?:[^\"\\\\]|\\\\.)*)\"(?:\\^\\^<([^>]*)>|@[A-Za-z-]+)?)\\s*\\.\\s*$");

		@Override
		public String[] getMediaTypes() {
			return new String[] { "text/n-triple" };
		}

		@Override
		protected Map<String,List<String[]>> read(String text, Map<String,Obj> objects) throws ParseException {
			Map<String,List<String[]>> graph = new LinkedHashMap<String,List<String[]>>();
			int n = 0;
			for (String line : text.split("\r?\n")) {
				n++;
				if (line.trim().isEmpty() || line.trim().startsWith("#"))
					continue;
				Matcher m = LINE.matcher(line);
				if (!m.matches())
					throw new ParseException("Line {0} is not an N-Triples statement: {1}", n, line);
				String s = id(m.group(1));
				String o = m.group(3);
				Obj obj;
				if (o.startsWith("_:"))
					obj = new Obj(o.substring(2), true, false, null);
				else if (o.startsWith("<"))
					obj = new Obj(o.substring(1, o.length() - 1), false, true, null);
				else
					obj = new Obj(unescape(m.group(4)), false, false, m.group(5));
				add(graph, objects, s, m.group(2), obj);
			}
			return graph;
		}

		private static String id(String s) {
			return s.startsWith("_:") ? s.substring(2) : s.substring(1, s.length() - 1);
		}

		private static String unescape(String s) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c != '\\' || i + 1 >= s.length()) {
					sb.append(c);
					continue;
				}
				char d = s.charAt(++i);
				switch (d) {
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'u': sb.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
					default: sb.append(d);
				}
			}
			return sb.toString();
		}
	}

	/** Turtle, as far as N-Triples goes. */
	public static class Turtle extends NTriple {
		@Override
		public String[] getMediaTypes() {
			return new String[] { "text/turtle" };
		}
	}

	/** N3, as far as N-Triples goes. */
	public static class N3 extends NTriple {
		@Override
		public String[] getMediaTypes() {
			return new String[] { "text/n3" };
		}
	}

	/** RDF/XML. */
	public static class Xml extends RdfParser {

		@Override
		public String[] getMediaTypes() {
			return new String[] { "text/xml+rdf" };
		}

		@Override
		protected Map<String,List<String[]>> read(String text, Map<String,Obj> objects) throws ParseException {
			Map<String,List<String[]>> graph = new LinkedHashMap<String,List<String[]>>();
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
				int anon = 0;
				for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (!(n instanceof Element))
						continue;
					Element d = (Element)n;
					// This stub does not read the node element's own name, so a typed node element
					// such as rdf:Seq adds no rdf:type statement, and property attributes on the
					// element are ignored. Jena's RDF/XML reader turns both into statements.
					String s = d.hasAttributeNS(RDF, "nodeID") ? d.getAttributeNS(RDF, "nodeID") : d.hasAttributeNS(RDF, "about") ? d.getAttributeNS(RDF, "about") : "anon" + anon++;
					for (Node c = d.getFirstChild(); c != null; c = c.getNextSibling()) {
						if (!(c instanceof Element))
							continue;
						Element e = (Element)c;
						String ns = e.getNamespaceURI() == null ? "" : e.getNamespaceURI();
						String p = ns.equals(NS) ? NS + RdfSerializer.Xml.encodedKey(e.getLocalName()) : ns + e.getLocalName();
						Obj o;
						if (e.hasAttributeNS(RDF, "nodeID"))
							o = new Obj(e.getAttributeNS(RDF, "nodeID"), true, false, null);
						else if (e.hasAttributeNS(RDF, "resource"))
							o = new Obj(e.getAttributeNS(RDF, "resource"), false, true, null);
						else
							o = new Obj(e.getTextContent(), false, false, e.hasAttributeNS(RDF, "datatype") ? e.getAttributeNS(RDF, "datatype") : null);
						add(graph, objects, s, p, o);
					}
					if (!graph.containsKey(s))
						graph.put(s, new ArrayList<String[]>());
				}
			} catch (Exception e) {
				throw new ParseException(e);
			}
			return graph;
		}
	}
}

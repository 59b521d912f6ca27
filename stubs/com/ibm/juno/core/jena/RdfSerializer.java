// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.jena;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;
import com.ibm.juno.core.serializer.WriterSerializer;
import com.ibm.juno.core.xml.XmlUtils;

/**
 * Writes objects as RDF. Each map or bean is a blank node whose entries are statements with the
 * predicate {@value #NS} followed by the URL-encoded key; each list is a blank node of type rdf:Seq
 * with its entries as rdf:_1, rdf:_2 and so on; simple values are typed literals; null is rdf:nil. A
 * value that is not a map or list hangs off the root node as {@code <NS>value}. The subclasses say the
 * syntax: RDF/XML, or N-Triples (which is also valid Turtle and N3).
 */
public abstract class RdfSerializer extends WriterSerializer {

	/** The namespace of the predicates. */
	public static final String NS = "http://www.ibm.com/juno/";
	static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	static final String XSD = "http://www.w3.org/2001/XMLSchema#";

	/** A statement: subject node id, predicate URI, and an object that is a node id, a URI or a literal. */
	static final class Triple {
		final String subject, predicate, object, datatype;
		final boolean objectIsNode, objectIsUri;

		Triple(String subject, String predicate, String object, boolean objectIsNode, boolean objectIsUri, String datatype) {
			this.subject = subject;
			this.predicate = predicate;
			this.object = object;
			this.objectIsNode = objectIsNode;
			this.objectIsUri = objectIsUri;
			this.datatype = datatype;
		}
	}

	@Override
	protected void doSerialize(Object o, Writer out, SerializerContext ctx) throws IOException, SerializeException {
		Object tree = ctx.getBeanContext().toTree(o);
		List<Triple> triples = new ArrayList<Triple>();
		int[] ids = { 1 };
		if (tree instanceof Map || tree instanceof List)
			node("b0", tree, triples, ids);
		else
			triples.add(object("b0", NS + "value", tree, triples, ids));
		write(triples, out);
		out.flush();
	}

	protected abstract void write(List<Triple> triples, Writer out) throws IOException;

	private static void node(String id, Object v, List<Triple> triples, int[] ids) throws UnsupportedEncodingException {
		if (v instanceof Map) {
			for (Map.Entry<?,?> e : ((Map<?,?>)v).entrySet())
				triples.add(object(id, NS + URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"), e.getValue(), triples, ids));
		} else {
			triples.add(new Triple(id, RDF + "type", RDF + "Seq", false, true, null));
			int i = 1;
			for (Object e : (List<?>)v)
				triples.add(object(id, RDF + "_" + i++, e, triples, ids));
		}
	}

	private static Triple object(String subject, String predicate, Object v, List<Triple> triples, int[] ids) throws UnsupportedEncodingException {
		if (v == null)
			return new Triple(subject, predicate, RDF + "nil", false, true, null);
		if (v instanceof Map || v instanceof List) {
			String id = "b" + ids[0]++;
			Triple t = new Triple(subject, predicate, id, true, false, null);
			node(id, v, triples, ids);
			return t;
		}
		String dt = v instanceof Boolean ? XSD + "boolean" : v instanceof Integer || v instanceof Long || v instanceof BigInteger || v instanceof Short || v instanceof Byte ? XSD + "integer"
				: v instanceof BigDecimal ? XSD + "decimal" : v instanceof Number ? XSD + "double" : null;
		return new Triple(subject, predicate, v.toString(), false, false, dt);
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20)
						sb.append(String.format("\\u%04X", (int)c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

	/** N-Triples. */
	@Produces(value = "text/n-triple", contentType = "text/plain")
	public static class NTriple extends RdfSerializer {
		@Override
		protected void write(List<Triple> triples, Writer out) throws IOException {
			for (Triple t : triples) {
				out.write("_:" + t.subject + " <" + t.predicate + "> ");
				if (t.objectIsNode)
					out.write("_:" + t.object);
				else if (t.objectIsUri)
					out.write("<" + t.object + ">");
				else
					out.write("\"" + escape(t.object) + "\"" + (t.datatype == null ? "" : "^^<" + t.datatype + ">"));
				out.write(" .\n");
			}
		}
	}

	/** Turtle (written as N-Triples, a subset of it). */
	@Produces(value = "text/turtle", contentType = "text/turtle")
	public static class Turtle extends NTriple {
	}

	/** N3 (written as N-Triples, a subset of it). */
	@Produces(value = "text/n3", contentType = "text/n3")
	public static class N3 extends NTriple {
	}

	/** RDF/XML. */
	@Produces(value = "text/xml+rdf", contentType = "text/xml")
	public static class Xml extends RdfSerializer {
		@Override
		protected void write(List<Triple> triples, Writer out) throws IOException {
			out.write("<rdf:RDF xmlns:rdf=\"" + RDF + "\" xmlns:j=\"" + NS + "\">\n");
			String current = null;
			for (Triple t : triples) {
				if (!t.subject.equals(current)) {
					if (current != null)
						out.write("</rdf:Description>\n");
					current = t.subject;
					out.write("<rdf:Description rdf:nodeID=\"" + current + "\">\n");
				}
				String el = t.predicate.startsWith(RDF) ? "rdf:" + t.predicate.substring(RDF.length()) : "j:" + elementName(t.predicate.substring(NS.length()));
				if (t.objectIsNode)
					out.write("\t<" + el + " rdf:nodeID=\"" + t.object + "\"/>\n");
				else if (t.objectIsUri)
					out.write("\t<" + el + " rdf:resource=\"" + XmlUtils.encodeText(t.object) + "\"/>\n");
				else
					out.write("\t<" + el + (t.datatype == null ? "" : " rdf:datatype=\"" + t.datatype + "\"") + ">" + XmlUtils.encodeText(t.object) + "</" + el + ">\n");
			}
			if (current != null)
				out.write("</rdf:Description>\n");
			out.write("</rdf:RDF>\n");
		}

		/**
		 * The URL-encoded key as an XML name: '_' becomes "__", '%' "_x", '*' "_s", '+' "_p", and a name
		 * that does not start with a letter gets "_n" in front.
		 */
		static String elementName(String encodedKey) {
			StringBuilder sb = new StringBuilder();
			for (char c : encodedKey.toCharArray())
				sb.append(c == '_' ? "__" : c == '%' ? "_x" : c == '*' ? "_s" : c == '+' ? "_p" : String.valueOf(c));
			if (sb.length() == 0 || !Character.isLetter(sb.charAt(0)))
				sb.insert(0, "_n");
			return sb.toString();
		}

		/** The URL-encoded key of an element name that {@link #elementName(String)} made. */
		static String encodedKey(String elementName) {
			String n = elementName.startsWith("_n") ? elementName.substring(2) : elementName;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < n.length(); i++) {
				char c = n.charAt(i);
				if (c == '_' && i + 1 < n.length()) {
					char d = n.charAt(++i);
					sb.append(d == '_' ? '_' : d == 'x' ? '%' : d == 's' ? '*' : d == 'p' ? '+' : d);
				} else
					sb.append(c);
			}
			return sb.toString();
		}
	}

	/** RDF/XML, abbreviated where the syntax allows (here written as plain RDF/XML). */
	@Produces(value = "text/xml+rdf+abbrev", contentType = "text/xml")
	public static class XmlAbbrev extends Xml {
	}
}

// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.html;

import com.ibm.juno.core.xml.XmlUtils;

/**
 * Builds HTML text: {@code sTag("td")} writes {@code <td>}, {@code oTag("input")} writes
 * {@code <input} to be followed by {@code attr(...)} calls and {@code cTag()}, {@code eTag("td")} writes
 * {@code </td>}. Its {@code toString()} is the HTML written so far.
 */
public class SimpleHtmlWriter {

	private final StringBuilder sb = new StringBuilder();

	/** A start tag. */
	public SimpleHtmlWriter sTag(String name) {
		sb.append('<').append(name).append('>');
		return this;
	}

	/** An open start tag, to take attributes. */
	public SimpleHtmlWriter oTag(String name) {
		sb.append('<').append(name);
		return this;
	}

	/** Closes an open start tag. */
	public SimpleHtmlWriter cTag() {
		sb.append('>');
		return this;
	}

	/** An end tag. */
	public SimpleHtmlWriter eTag(String name) {
		sb.append("</").append(name).append('>');
		return this;
	}

	public SimpleHtmlWriter attr(String name, Object value) {
		return attr(name, value, true);
	}

	/** An attribute; when the value needs no encoding only its quotes are escaped. */
	public SimpleHtmlWriter attr(String name, Object value, boolean valueNeedsEncoding) {
		String v = value == null ? "" : value.toString();
		sb.append(' ').append(name).append("=\"").append(valueNeedsEncoding ? XmlUtils.encodeText(v) : v.replace("\"", "&quot;")).append('"');
		return this;
	}

	/** Text, with the characters HTML reserves encoded. */
	public SimpleHtmlWriter encodeText(Object text) {
		sb.append(XmlUtils.encodeText(text == null ? "null" : text.toString()));
		return this;
	}

	/** Text or markup, written as it is. */
	public SimpleHtmlWriter append(Object o) {
		sb.append(o);
		return this;
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}

// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.dto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import com.ibm.juno.core.html.HtmlLink;

/**
 * A named link, written in HTML as an anchor. The href is a {@link MessageFormat} pattern when
 * arguments are given; each argument is URL-encoded before it goes in.
 */
@HtmlLink(nameProperty = "name", hrefProperty = "href")
public class Link implements Comparable<Link> {

	private String name, href;

	public Link() {
	}

	public Link(String name, String href, Object... hrefArgs) {
		this.name = name;
		this.href = format(href, hrefArgs);
	}

	static String format(String pattern, Object... args) {
		if (pattern == null || args == null || args.length == 0)
			return pattern;
		Object[] a = new Object[args.length];
		try {
			for (int i = 0; i < args.length; i++)
				a[i] = args[i] == null ? "null" : URLEncoder.encode(String.valueOf(args[i]), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return MessageFormat.format(pattern, a);
	}

	public String getName() {
		return name;
	}

	public Link setName(String name) {
		this.name = name;
		return this;
	}

	public String getHref() {
		return href;
	}

	public Link setHref(String href) {
		this.href = href;
		return this;
	}

	@Override
	public int compareTo(Link o) {
		return String.valueOf(name).compareTo(String.valueOf(o.name));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Link && String.valueOf(name).equals(String.valueOf(((Link)o).name)) && String.valueOf(href).equals(String.valueOf(((Link)o).href));
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode() * 31 + String.valueOf(href).hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}

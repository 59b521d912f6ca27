/*
 * Lists HTML tags as constants, each holding its opening text and, unless the tag is self-closing,
 * its closing text. Tags and text are written into any buffer that is both a CharSequence and an
 * Appendable, such as a StringBuilder. open can splice attributes into the opening tag.
 * IOExceptions from appending are rethrown as RuntimeException, so callers need no checked
 * exception handling.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import java.io.IOException;

public enum Html {
	
	HTML("<html>", "</html>"), //$NON-NLS-1$ //$NON-NLS-2$
	HEAD("<head>", "</head>"), //$NON-NLS-1$ //$NON-NLS-2$
	TITLE("<title>", "</title>"), //$NON-NLS-1$ //$NON-NLS-2$
	SCRIPT("<script>", "</script>"), //$NON-NLS-1$ //$NON-NLS-2$
	META("<meta>", "</meta>"), //$NON-NLS-1$ //$NON-NLS-2$
	STYLE("<style>", "</style>"), //$NON-NLS-1$ //$NON-NLS-2$
	
	BODY("<body>", "</body>"), //$NON-NLS-1$ //$NON-NLS-2$
	
	BOLD("<b>", "</b>"), //$NON-NLS-1$ //$NON-NLS-2$
	ITALIC("<i>", "</i>"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * A null close text marks a self-closing tag, and close() then writes nothing for it.
	 */
	BR("<br/>", null), //$NON-NLS-1$
	HR("<hr/>", null), //$NON-NLS-1$
	
	DIV("<div>", "</div>"), //$NON-NLS-1$ //$NON-NLS-2$
	SPAN("<span>", "</span>"), //$NON-NLS-1$ //$NON-NLS-2$
	H5("<h5>", "</h5>"), //$NON-NLS-1$ //$NON-NLS-2$
	ANCHOR("<a>", "</a>"), //$NON-NLS-1$ //$NON-NLS-2$
	IMG("<img/>", null), //$NON-NLS-1$
	
	LI("<li>", "</li>"), //$NON-NLS-1$ //$NON-NLS-2$
	OL("<ol>", "</ol>"), //$NON-NLS-1$ //$NON-NLS-2$
	UL("<ul>", "</ul>"), //$NON-NLS-1$ //$NON-NLS-2$
	
	TABLE("<table>", "</table>"), //$NON-NLS-1$ //$NON-NLS-2$
	THEAD("<thead>", "</thead>"), //$NON-NLS-1$ //$NON-NLS-2$
	TR("<tr>", "</tr>"), //$NON-NLS-1$ //$NON-NLS-2$
	TD("<td>", "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Key and value pair that open() renders inside a tag as key="value", with a space before each
	 * pair.
	 */
	public static class Attribute {
		private final String fKey;
		private final String fValue;
		
		public Attribute(String key, String value) {
			fKey= key;
			fValue= value;
		}
		
		public String getKey() {
			return fKey;
		}
		
		public String getValue() {
			return fValue;
		}
		
	}
	
	public final String open;
	public final String close;
	
	private Html(String open, String close) {
		this.open= open;
		this.close= close;
	}
	
	public <T extends CharSequence & Appendable> void open(T body, Attribute... attributes) {
		if (open != null) {
			try {
				if (attributes.length == 0) {
					body.append(open);
				} else {
					// Attributes are inserted before the trailing "/>" or ">": for IMG the '/' at
					// index 4 gives "<img" + attributes + "/>", and for ANCHOR no '/' exists, so
					// the '>' at index 2 gives "<a" + attributes + ">".
					int separatorIndex= open.lastIndexOf('/');
					if (separatorIndex == -1) {
						separatorIndex= open.lastIndexOf('>');
					}
					body.append(open.substring(0, separatorIndex));
					for (Attribute attribute : attributes) {
						body.append(' ');
						body.append(attribute.getKey());
						body.append('=');
						body.append('"');
						body.append(attribute.getValue());
						body.append('"');
					}
					body.append(open.subSequence(separatorIndex, open.length()));
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	public <T extends CharSequence & Appendable> void close(T body) {
		if (close != null) {
			try {
				body.append(close);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Returns the same body so several appends can be chained.
	 */
	public static <T extends CharSequence & Appendable> T append(T body, CharSequence charSequence) {
		try {
			body.append(charSequence);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return body;
	}

}

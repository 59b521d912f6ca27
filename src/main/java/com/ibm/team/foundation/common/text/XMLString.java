package com.ibm.team.foundation.common.text;

import java.io.Serializable;

import com.ibm.team.foundation.common.internal.text.HTML2TextReader;
import com.ibm.team.foundation.common.internal.text.SubstitutionTextReader;

/**
 * Immutable text kept in its XML (XHTML fragment) form. Plain text is escaped when an
 * XMLString is made from it: markup characters become entities, line breaks become
 * <code>&lt;br/&gt;</code> and runs of spaces keep their width with <code>&amp;nbsp;</code>.
 * {@link #getPlainText()} turns the XML form back into plain text.
 */
public final class XMLString implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String BREAK_TAG = "<br/>"; //$NON-NLS-1$
	private static final String NBSP = "&nbsp;"; //$NON-NLS-1$

	public static final XMLString EMPTY = new XMLString(""); //$NON-NLS-1$

	private final String fXMLText;
	private transient String fPlainText;

	private XMLString(String xmlText) {
		fXMLText = xmlText;
	}

	/**
	 * Makes an XMLString from plain text, escaping it.
	 */
	public static XMLString createFromPlainText(String plainText) {
		if (plainText == null) {
			return null;
		}
		if (plainText.length() == 0) {
			return EMPTY;
		}
		XMLString result = new XMLString(escape(plainText));
		result.fPlainText = plainText;
		return result;
	}

	/**
	 * Makes an XMLString from text that is XML already; it is kept as it is.
	 */
	public static XMLString createFromXMLText(String xmlText) {
		if (xmlText == null) {
			return null;
		}
		if (xmlText.length() == 0) {
			return EMPTY;
		}
		return new XMLString(xmlText);
	}

	/**
	 * Escapes plain text as {@link #createFromPlainText(String)} does.
	 */
	static String escape(String text) {
		StringBuilder buf = new StringBuilder(text.length() + 16);
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '\r':
				if (i + 1 < length && text.charAt(i + 1) == '\n') {
					i++;
				}
				buf.append(BREAK_TAG);
				break;
			case '\n':
				buf.append(BREAK_TAG);
				break;
			case ' ':
				if (i + 1 < length && text.charAt(i + 1) == ' ') {
					buf.append(NBSP);
				} else {
					buf.append(' ');
				}
				break;
			case '<':
				buf.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				buf.append("&gt;"); //$NON-NLS-1$
				break;
			case '&':
				buf.append("&amp;"); //$NON-NLS-1$
				break;
			case '"':
				buf.append("&quot;"); //$NON-NLS-1$
				break;
			case '\t':
				buf.append("&#09;"); //$NON-NLS-1$
				break;
			default:
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	/**
	 * Collects the text of rich text: line breaks become line delimiters, and the end of a
	 * paragraph or division starts a new line when more text follows.
	 */
	private static class PlainTextHandler extends HTMLHandler {

		private final StringBuilder fText = new StringBuilder();
		private boolean fBreakPending;

		@Override
		public void text(CharSequence text) {
			if (fBreakPending) {
				fText.append(SubstitutionTextReader.LINE_DELIM);
				fBreakPending = false;
			}
			fText.append(text);
		}

		@Override
		public String substituteHtml(String htmlTag) {
			String name = HTML2TextReader.tagName(htmlTag);
			if (htmlTag.startsWith("/") && ("p".equals(name) || "div".equals(name))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				fBreakPending = fText.length() > 0;
				return ""; //$NON-NLS-1$
			}
			return super.substituteHtml(htmlTag);
		}
	}

	private static String unescape(String xml) {
		PlainTextHandler handler = new PlainTextHandler();
		XMLConverter.parseHTML(xml, handler);
		return handler.fText.toString();
	}

	/**
	 * @return the text an entity (the part between '&amp;' and ';') stands for, or
	 *         <code>null</code> if it is not known
	 */
	static String decodeEntity(String entity) {
		if (entity.length() > 1 && entity.charAt(0) == '#') {
			try {
				int code = (entity.charAt(1) == 'x' || entity.charAt(1) == 'X')
						? Integer.parseInt(entity.substring(2), 16)
						: Integer.parseInt(entity.substring(1));
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		if ("lt".equals(entity)) //$NON-NLS-1$
			return "<"; //$NON-NLS-1$
		if ("gt".equals(entity)) //$NON-NLS-1$
			return ">"; //$NON-NLS-1$
		if ("amp".equals(entity)) //$NON-NLS-1$
			return "&"; //$NON-NLS-1$
		if ("quot".equals(entity)) //$NON-NLS-1$
			return "\""; //$NON-NLS-1$
		if ("apos".equals(entity)) //$NON-NLS-1$
			return "'"; //$NON-NLS-1$
		if ("nbsp".equals(entity)) //$NON-NLS-1$
			return " "; //$NON-NLS-1$
		if ("circ".equals(entity)) //$NON-NLS-1$
			return "^"; //$NON-NLS-1$
		if ("tilde".equals(entity)) //$NON-NLS-1$
			return "~"; //$NON-NLS-1$
		return null;
	}

	/**
	 * @return the text in its XML form
	 */
	public String getXMLText() {
		return fXMLText;
	}

	/**
	 * @return the text with its markup removed and its entities resolved
	 */
	public String getPlainText() {
		if (fPlainText == null) {
			fPlainText = unescape(fXMLText);
		}
		return fPlainText;
	}

	/**
	 * @return the length of the XML form
	 */
	public int length() {
		return fXMLText.length();
	}

	public boolean isEmpty() {
		return fXMLText.length() == 0;
	}

	/**
	 * @return this text followed by <code>other</code>
	 */
	public XMLString concat(XMLString other) {
		if (other == null || other.isEmpty()) {
			return this;
		}
		return createFromXMLText(fXMLText + other.fXMLText);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof XMLString)) {
			return false;
		}
		return fXMLText.equals(((XMLString) obj).fXMLText);
	}

	@Override
	public int hashCode() {
		return fXMLText.hashCode();
	}

	@Override
	public String toString() {
		return fXMLText;
	}
}

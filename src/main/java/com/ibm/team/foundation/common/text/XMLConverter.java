package com.ibm.team.foundation.common.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.ibm.team.foundation.common.internal.text.HTML2TextReader;

/**
 * Reads rich text (HTML fragments as {@link XMLString}s hold them) and tells an
 * {@link HTMLHandler} what it finds. Understood are the style tags <code>b, strong, i, em,
 * u, s, strike, del, span</code> and <code>font</code> (with the colours, weight, style and
 * decoration of a <code>style</code> attribute, and a <code>color</code> attribute), and
 * links (<code>a href</code>); the handler gives the text for all other tags. Entities are
 * resolved; <code>&amp;nbsp;</code> is a space.
 */
public final class XMLConverter {

	// The values of SWT.BOLD, SWT.ITALIC, TextAttribute.UNDERLINE and TextAttribute.STRIKETHROUGH.
	static final int BOLD = 1 << 0;
	static final int ITALIC = 1 << 1;
	static final int STRIKETHROUGH = 1 << 29;
	static final int UNDERLINE = 1 << 30;

	private static final int NONE = 0;
	private static final int STYLE = 1;
	private static final int REFERENCE = 2;

	private XMLConverter() {
	}

	public static void parseHTML(XMLString html, HTMLHandler handler) {
		parseHTML(html == null ? "" : html.getXMLText(), handler); //$NON-NLS-1$
	}

	public static void parseHTML(String html, HTMLHandler handler) {
		handler.beginDocument();
		// the open tags that gave a style or a reference, innermost last, with their names
		List<String> openNames = new ArrayList<String>();
		List<Integer> openKinds = new ArrayList<Integer>();
		StringBuilder text = new StringBuilder();
		int length = html.length();
		int i = 0;
		while (i < length) {
			char ch = html.charAt(i);
			if (ch == '<') {
				if (html.startsWith("<!--", i)) { //$NON-NLS-1$
					int end = html.indexOf("-->", i + 4); //$NON-NLS-1$
					i = end < 0 ? length : end + 3;
					continue;
				}
				int end = findTagEnd(html, i + 1);
				if (end < 0) {
					text.append(html.substring(i));
					break;
				}
				String tag = html.substring(i + 1, end).trim();
				i = end + 1;
				if (tag.startsWith("!") || tag.startsWith("?")) { //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				flush(text, handler);
				handleTag(tag, handler, openNames, openKinds);
			} else if (ch == '&') {
				int end = html.indexOf(';', i);
				String decoded = end > i && end - i < 12 ? XMLString.decodeEntity(html.substring(i + 1, end)) : null;
				if (decoded == null) {
					text.append(ch);
					i++;
				} else {
					text.append(decoded);
					i = end + 1;
				}
			} else {
				text.append(ch);
				i++;
			}
		}
		flush(text, handler);
		for (int k = openKinds.size() - 1; k >= 0; k--) {
			close(openKinds.get(k).intValue(), handler);
		}
		handler.endDocument();
	}

	private static int findTagEnd(String html, int from) {
		char quote = 0;
		for (int i = from; i < html.length(); i++) {
			char ch = html.charAt(i);
			if (quote != 0) {
				if (ch == quote) {
					quote = 0;
				}
			} else if (ch == '"' || ch == '\'') {
				quote = ch;
			} else if (ch == '>') {
				return i;
			}
		}
		return -1;
	}

	private static void flush(StringBuilder text, HTMLHandler handler) {
		if (text.length() > 0) {
			handler.text(text.toString());
			text.setLength(0);
		}
	}

	private static void close(int kind, HTMLHandler handler) {
		if (kind == STYLE) {
			handler.endStyle();
		} else if (kind == REFERENCE) {
			handler.endReference();
		}
	}

	private static void handleTag(String tag, HTMLHandler handler, List<String> openNames, List<Integer> openKinds) {
		String name = HTML2TextReader.tagName(tag);
		boolean closing = tag.startsWith("/"); //$NON-NLS-1$
		boolean empty = tag.endsWith("/"); //$NON-NLS-1$
		int kind = kindOf(name);
		if (kind == NONE) {
			String substitute = handler.substituteHtml(tag);
			if (substitute != null && substitute.length() > 0) {
				handler.text(substitute);
			}
			return;
		}
		if (closing) {
			int k = openNames.lastIndexOf(name);
			if (k < 0) {
				return;
			}
			// tags left open inside the closed one are closed with it
			for (int j = openKinds.size() - 1; j >= k; j--) {
				close(openKinds.remove(j).intValue(), handler);
				openNames.remove(j);
			}
			return;
		}
		if (empty) {
			return;
		}
		if (kind == REFERENCE) {
			String href = attribute(tag, "href"); //$NON-NLS-1$
			if (href == null) {
				return;
			}
			handler.beginReference(href);
		} else {
			int[] foreground = null;
			int[] background = null;
			int fontStyle = 0;
			if ("b".equals(name) || "strong".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
				fontStyle |= BOLD;
			} else if ("i".equals(name) || "em".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
				fontStyle |= ITALIC;
			} else if ("u".equals(name)) { //$NON-NLS-1$
				fontStyle |= UNDERLINE;
			} else if ("s".equals(name) || "strike".equals(name) || "del".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				fontStyle |= STRIKETHROUGH;
			}
			String color = attribute(tag, "color"); //$NON-NLS-1$
			if (color != null) {
				foreground = parseColor(color);
			}
			String style = attribute(tag, "style"); //$NON-NLS-1$
			if (style != null) {
				for (String declaration : style.split(";")) { //$NON-NLS-1$
					int colon = declaration.indexOf(':');
					if (colon < 0) {
						continue;
					}
					String property = declaration.substring(0, colon).trim().toLowerCase(Locale.ENGLISH);
					String value = declaration.substring(colon + 1).trim().toLowerCase(Locale.ENGLISH);
					if ("color".equals(property)) { //$NON-NLS-1$
						foreground = parseColor(value);
					} else if ("background-color".equals(property) || "background".equals(property)) { //$NON-NLS-1$ //$NON-NLS-2$
						background = parseColor(value);
					} else if ("font-weight".equals(property) && ("bold".equals(value) || "bolder".equals(value) || "700".equals(value))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						fontStyle |= BOLD;
					} else if ("font-style".equals(property) && ("italic".equals(value) || "oblique".equals(value))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						fontStyle |= ITALIC;
					} else if ("text-decoration".equals(property)) { //$NON-NLS-1$
						if (value.contains("underline")) //$NON-NLS-1$
							fontStyle |= UNDERLINE;
						if (value.contains("line-through")) //$NON-NLS-1$
							fontStyle |= STRIKETHROUGH;
					}
				}
			}
			handler.beginStyle(foreground, background, fontStyle);
		}
		openNames.add(name);
		openKinds.add(Integer.valueOf(kind));
	}

	private static int kindOf(String name) {
		if ("a".equals(name)) //$NON-NLS-1$
			return REFERENCE;
		if ("b".equals(name) || "strong".equals(name) || "i".equals(name) || "em".equals(name) || "u".equals(name) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				|| "s".equals(name) || "strike".equals(name) || "del".equals(name) || "span".equals(name) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				|| "font".equals(name)) //$NON-NLS-1$
			return STYLE;
		return NONE;
	}

	/**
	 * @return the (entity-resolved) value of the attribute of the given name in the tag, or
	 *         <code>null</code>
	 */
	private static String attribute(String tag, String attributeName) {
		int i = HTML2TextReader.tagName(tag).length();
		int length = tag.length();
		while (i < length) {
			while (i < length && !Character.isLetter(tag.charAt(i))) {
				i++;
			}
			int nameStart = i;
			while (i < length && (Character.isLetterOrDigit(tag.charAt(i)) || tag.charAt(i) == '-' || tag.charAt(i) == ':')) {
				i++;
			}
			String name = tag.substring(nameStart, i);
			while (i < length && Character.isWhitespace(tag.charAt(i))) {
				i++;
			}
			String value = null;
			if (i < length && tag.charAt(i) == '=') {
				i++;
				while (i < length && Character.isWhitespace(tag.charAt(i))) {
					i++;
				}
				if (i < length && (tag.charAt(i) == '"' || tag.charAt(i) == '\'')) {
					char quote = tag.charAt(i++);
					int end = tag.indexOf(quote, i);
					if (end < 0) {
						end = length;
					}
					value = tag.substring(i, end);
					i = end + 1;
				} else {
					int start = i;
					while (i < length && !Character.isWhitespace(tag.charAt(i)) && tag.charAt(i) != '/') {
						i++;
					}
					value = tag.substring(start, i);
				}
			}
			if (name.length() == 0) {
				i++;
			} else if (name.equalsIgnoreCase(attributeName)) {
				return value == null ? "" : resolveEntities(value); //$NON-NLS-1$
			}
		}
		return null;
	}

	private static String resolveEntities(String value) {
		if (value.indexOf('&') < 0) {
			return value;
		}
		StringBuilder buf = new StringBuilder(value.length());
		int i = 0;
		while (i < value.length()) {
			char ch = value.charAt(i);
			int end = ch == '&' ? value.indexOf(';', i) : -1;
			String decoded = end > i ? XMLString.decodeEntity(value.substring(i + 1, end)) : null;
			if (decoded != null) {
				buf.append(decoded);
				i = end + 1;
			} else {
				buf.append(ch);
				i++;
			}
		}
		return buf.toString();
	}

	/**
	 * @return {red, green, blue} of a colour given as #rgb, #rrggbb or rgb(r, g, b), or
	 *         <code>null</code>
	 */
	static int[] parseColor(String color) {
		String c = color.trim().toLowerCase(Locale.ENGLISH);
		try {
			if (c.startsWith("#") && c.length() == 7) { //$NON-NLS-1$
				return new int[] { Integer.parseInt(c.substring(1, 3), 16), Integer.parseInt(c.substring(3, 5), 16),
						Integer.parseInt(c.substring(5, 7), 16) };
			}
			if (c.startsWith("#") && c.length() == 4) { //$NON-NLS-1$
				return new int[] { 17 * Integer.parseInt(c.substring(1, 2), 16), 17 * Integer.parseInt(c.substring(2, 3), 16),
						17 * Integer.parseInt(c.substring(3, 4), 16) };
			}
			if (c.startsWith("rgb(") && c.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
				String[] parts = c.substring(4, c.length() - 1).split(","); //$NON-NLS-1$
				if (parts.length == 3) {
					return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
							Integer.parseInt(parts[2].trim()) };
				}
			}
		} catch (NumberFormatException e) {
			// not a colour this converter reads
		}
		return null;
	}
}

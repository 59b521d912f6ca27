package com.ibm.team.apt.internal.common.util;

/**
 * Text for XML and HTML.
 */
public final class XMLStrings {

	private XMLStrings() {
	}

	/**
	 * @return the text with the five characters that XML reserves (<code>&lt; &gt; &amp; " '</code>)
	 *         written as entities; <code>null</code> for <code>null</code>
	 */
	public static String escape(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder result = null;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			String entity;
			switch (ch) {
			case '<':
				entity = "&lt;"; //$NON-NLS-1$
				break;
			case '>':
				entity = "&gt;"; //$NON-NLS-1$
				break;
			case '&':
				entity = "&amp;"; //$NON-NLS-1$
				break;
			case '"':
				entity = "&quot;"; //$NON-NLS-1$
				break;
			case '\'':
				entity = "&#39;"; //$NON-NLS-1$
				break;
			default:
				entity = null;
			}
			if (entity != null && result == null) {
				result = new StringBuilder(text.length() + 16).append(text, 0, i);
			}
			if (result != null) {
				if (entity != null) {
					result.append(entity);
				} else {
					result.append(ch);
				}
			}
		}
		return result == null ? text : result.toString();
	}
}

package com.ibm.team.foundation.common.text;

import com.ibm.team.foundation.common.internal.text.HTML2TextReader;
import com.ibm.team.foundation.common.internal.text.SubstitutionTextReader;

/**
 * Receives the content of rich text (HTML) as {@link XMLConverter#parseHTML(XMLString, HTMLHandler)}
 * reads it, or as a writer of rich text gives it (see {@link HTMLOutputHandler}): text, the
 * styles and references around it, and the text that stands for other tags. This class
 * ignores all but the tags; subclasses override what they need.
 * <p>
 * Styles are given as foreground and background colours ({red, green, blue}, or
 * <code>null</code> for the default) and a font style with the bits of <code>SWT.BOLD</code>,
 * <code>SWT.ITALIC</code>, and <code>TextAttribute.UNDERLINE</code> and
 * <code>TextAttribute.STRIKETHROUGH</code>.
 */
public class HTMLHandler {

	public void beginDocument() {
	}

	public void endDocument() {
	}

	public void text(CharSequence text) {
	}

	public void beginStyle(int[] foreground, int[] background, int fontStyle) {
	}

	public void endStyle() {
	}

	public void beginReference(CharSequence reference) {
	}

	public void endReference() {
	}

	/**
	 * Returns the text that stands for a tag that is neither a style nor a reference: a
	 * line delimiter for a line break, else nothing.
	 *
	 * @param htmlTag the text between the tag's angle brackets, such as "br/" or "/p"
	 * @return the text, never <code>null</code>
	 */
	public String substituteHtml(String htmlTag) {
		if ("br".equals(HTML2TextReader.tagName(htmlTag))) { //$NON-NLS-1$
			return SubstitutionTextReader.LINE_DELIM;
		}
		return ""; //$NON-NLS-1$
	}
}

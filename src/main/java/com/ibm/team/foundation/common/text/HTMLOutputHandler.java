package com.ibm.team.foundation.common.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes rich text (HTML) from the content an {@link HTMLHandler} is given: text is escaped
 * as {@link XMLString#createFromPlainText(String)} does, a style becomes one <code>b, i, u</code>
 * or <code>s</code> tag, or a <code>span</code> with the style's colours and font style and references become links, in the form
 * {@link XMLConverter} reads back.
 */
public class HTMLOutputHandler extends HTMLHandler {

	private StringBuilder fBuffer = new StringBuilder();
	/** the closing tags of the open styles and references, innermost last */
	private final List<String> fOpen = new ArrayList<String>();

	@Override
	public void beginDocument() {
		fBuffer = new StringBuilder();
		fOpen.clear();
	}

	@Override
	public void endDocument() {
		for (int i = fOpen.size() - 1; i >= 0; i--) {
			fBuffer.append(fOpen.remove(i));
		}
	}

	@Override
	public void text(CharSequence text) {
		fBuffer.append(XMLString.escape(text.toString()));
	}

	@Override
	public void beginStyle(int[] foreground, int[] background, int fontStyle) {
		String tag = null;
		if (foreground == null && background == null) {
			if (fontStyle == XMLConverter.BOLD) {
				tag = "b"; //$NON-NLS-1$
			} else if (fontStyle == XMLConverter.ITALIC) {
				tag = "i"; //$NON-NLS-1$
			} else if (fontStyle == XMLConverter.UNDERLINE) {
				tag = "u"; //$NON-NLS-1$
			} else if (fontStyle == XMLConverter.STRIKETHROUGH) {
				tag = "s"; //$NON-NLS-1$
			}
		}
		if (tag != null) {
			fBuffer.append('<').append(tag).append('>');
			fOpen.add("</" + tag + '>'); //$NON-NLS-1$
			return;
		}
		// one span carries all of the style, so that it reads back as one style
		StringBuilder css = new StringBuilder();
		if (foreground != null) {
			css.append("color: ").append(toHex(foreground)).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (background != null) {
			css.append("background-color: ").append(toHex(background)).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if ((fontStyle & XMLConverter.BOLD) != 0) {
			css.append("font-weight: bold; "); //$NON-NLS-1$
		}
		if ((fontStyle & XMLConverter.ITALIC) != 0) {
			css.append("font-style: italic; "); //$NON-NLS-1$
		}
		boolean underline = (fontStyle & XMLConverter.UNDERLINE) != 0;
		boolean strikethrough = (fontStyle & XMLConverter.STRIKETHROUGH) != 0;
		if (underline || strikethrough) {
			css.append("text-decoration:"); //$NON-NLS-1$
			if (underline)
				css.append(" underline"); //$NON-NLS-1$
			if (strikethrough)
				css.append(" line-through"); //$NON-NLS-1$
			css.append("; "); //$NON-NLS-1$
		}
		fBuffer.append("<span style=\"").append(css.toString().trim()).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
		fOpen.add("</span>"); //$NON-NLS-1$
	}

	@Override
	public void endStyle() {
		closeLast();
	}

	@Override
	public void beginReference(CharSequence reference) {
		fBuffer.append("<a href=\"").append(XMLString.escape(reference.toString())).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
		fOpen.add("</a>"); //$NON-NLS-1$
	}

	@Override
	public void endReference() {
		closeLast();
	}

	private void closeLast() {
		if (!fOpen.isEmpty()) {
			fBuffer.append(fOpen.remove(fOpen.size() - 1));
		}
	}

	private static String toHex(int[] rgb) {
		return String.format("#%02x%02x%02x", Integer.valueOf(rgb[0] & 0xff), Integer.valueOf(rgb[1] & 0xff), Integer.valueOf(rgb[2] & 0xff)); //$NON-NLS-1$
	}

	/**
	 * @return the rich text written since {@link #beginDocument()}
	 */
	public XMLString getHTML() {
		return XMLString.createFromXMLText(fBuffer.toString());
	}
}

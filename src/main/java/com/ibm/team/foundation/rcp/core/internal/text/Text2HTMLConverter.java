/*
 * Turns a range of a styled document into HTML. It cuts the range at each point where a style or
 * reference starts or ends, then writes each piece with the style and reference that cover its
 * first offset. A reference always wraps a style: when the covering reference changes, any open
 * style is closed first and reopened inside, so the tags nest.
 */
package com.ibm.team.foundation.rcp.core.internal.text;

import java.util.TreeSet;

import com.ibm.team.foundation.common.text.HTMLOutputHandler;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.foundation.rcp.core.text.StylePosition;

import org.eclipse.jface.text.BadLocationException;

/**
 * Writes the text of a styled document, with its styles and (permanent) references, as
 * rich text (HTML). Where a style and a reference overlap in part, the style is closed and
 * opened again so that the tags nest.
 */
public final class Text2HTMLConverter {

	private Text2HTMLConverter() {
	}

	public static XMLString fromText2HTML(IStyledDocument document) {
		try {
			return fromText2HTML(document, 0, document.getLength());
		} catch (BadLocationException e) {
			// the whole document is always a valid range
			throw new IllegalStateException(e);
		}
	}

	public static XMLString fromText2HTML(IStyledDocument document, int offset, int length) throws BadLocationException {
		String text = document.get(offset, length);
		StylePosition[] styles = document.getStylePositions(offset, length);
		ReferencePosition[] references = document.getReferencePositions(offset, length, false);

		// Boundaries are offsets relative to the range start, sorted and deduplicated by the set;
		// 0 and length are always added so the text before the first position and after the last
		// one is written too.
		TreeSet<Integer> boundaries = new TreeSet<Integer>();
		boundaries.add(Integer.valueOf(0));
		boundaries.add(Integer.valueOf(length));
		for (StylePosition style : styles) {
			addBoundaries(boundaries, style.getOffset() - offset, style.getLength(), length);
		}
		for (ReferencePosition reference : references) {
			addBoundaries(boundaries, reference.getOffset() - offset, reference.getLength(), length);
		}

		HTMLOutputHandler handler = new HTMLOutputHandler();
		handler.beginDocument();
		StylePosition openStyle = null;
		ReferencePosition openReference = null;
		Integer start = null;
		for (Integer boundary : boundaries) {
			// Each pair of consecutive boundaries is one piece; because the set is sorted and has
			// no duplicates, the size check only skips the first pass. Example: length 10, style
			// 2..5, reference 4..8 gives boundaries 0,2,4,5,8,10.
			if (start != null && boundary.intValue() > start.intValue()) {
				int from = start.intValue();
				StylePosition style = find(styles, offset + from);
				ReferencePosition reference = find(references, offset + from);
				// In that example, at piece 4-5 the reference changes, so the style opened at 2 is
				// closed, the reference opened, and the style reopened inside it.
				if (reference != openReference) {
					if (openStyle != null) {
						handler.endStyle();
						openStyle = null;
					}
					if (openReference != null) {
						handler.endReference();
					}
					openReference = reference;
					if (reference != null) {
						handler.beginReference(reference.getReference() == null ? "" : reference.getReference().toString()); //$NON-NLS-1$
					}
				}
				if (style != openStyle) {
					if (openStyle != null) {
						handler.endStyle();
					}
					openStyle = style;
					if (style != null) {
						handler.beginStyle(style.getForeground(), style.getBackground(), style.getStyle());
					}
				}
				handler.text(text.substring(from, boundary.intValue()));
			}
			start = boundary;
		}
		if (openStyle != null) {
			handler.endStyle();
		}
		if (openReference != null) {
			handler.endReference();
		}
		handler.endDocument();
		return handler.getHTML();
	}

	private static void addBoundaries(TreeSet<Integer> boundaries, int start, int length, int max) {
		// Clamping to 0..max cuts positions that start before or end after the range, so a style
		// beginning before offset gets relative start 0.
		boundaries.add(Integer.valueOf(Math.max(0, Math.min(max, start))));
		boundaries.add(Integer.valueOf(Math.max(0, Math.min(max, start + length))));
	}

	/**
	 * @return the position (of positions sorted by offset that do not overlap) that covers
	 *         the given document offset, or <code>null</code>
	 */
	private static <T extends org.eclipse.jface.text.Position> T find(T[] positions, int documentOffset) {
		for (T position : positions) {
			if (position.getOffset() <= documentOffset && documentOffset < position.getOffset() + position.getLength()) {
				return position;
			}
		}
		return null;
	}
}

package com.ibm.team.foundation.rcp.core.internal.text;

import com.ibm.team.foundation.common.text.HTMLHandler;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.foundation.rcp.core.text.StylePosition;
import com.ibm.team.foundation.rcp.core.text.TextConverter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * HTMLHandler that converts HTML text into a FeaturedText object.
 */
public class FeaturedTextHandler extends HTMLHandler {

	private StringBuffer fBuffer;
	private int fGlobalOffset;
	private List<StylePosition> fStylePositions;
	private int fStyleOffset = -1;
	private int[] fForeground;
	private int[] fBackground;
	/**
	 * Font styles of the open styles, innermost on top. fStyleOffset is where the top style's
	 * current segment began in the local buffer.
	 */
	private Stack<Integer> fStyles = new Stack<Integer>();
	private List<ReferencePosition> fReferencePositions;
	private int fReferenceOffset = -1;
	private String fReference;
	private TextConverter.FeaturedText fFeaturedText;

	/**
	 * Constructor: the given global offset allows setting the offset where this text will be
	 * inserted later into the global text. All document consumers (mostly presentation components)
	 * only know the global offset but not the local text offset. So this constructor ensures proper
	 * notation of local attributes offsets from the document consumer point of view.
	 * 
	 * @param offset the global offset where this document fragment will be inserted.
	 */
	public FeaturedTextHandler(int offset) {
		fGlobalOffset = offset;
	}

	@Override
	public void beginDocument() {
		fFeaturedText = null;
		fBuffer = new StringBuffer();
		fStylePositions = new ArrayList<StylePosition>();
		fReferencePositions = new ArrayList<ReferencePosition>();
	}

	@Override
	public void endDocument() {
		fFeaturedText = new TextConverter.FeaturedText(fBuffer.toString(),
				fStylePositions.toArray(new StylePosition[fStylePositions.size()]),
				fReferencePositions.toArray(new ReferencePosition[fReferencePositions.size()]));
		// The working state is dropped, so text, style and reference callbacks are valid only
		// between beginDocument and endDocument.
		fBuffer = null;
		fStylePositions = null;
		fReferencePositions = null;
	}

	@Override
	public void text(CharSequence text) {
		fBuffer.append(text);
	}

	@Override
	public void beginStyle(int[] foreground, int[] background, int fontStyle) {
		beginStyle(foreground, background, fontStyle, null, null);
	}

	/**
	 * Begins a style that might have a font family and size attribute, too.
	 * 
	 * @param foreground
	 * @param background
	 * @param fontStyle
	 * @param fontFamily
	 * @param fontSize
	 */
	public void beginStyle(int[] foreground, int[] background, int fontStyle, String fontFamily, String fontSize) {
		// An open outer style is closed here and its style pushed back. Nested styles therefore
		// become adjacent segments that do not overlap.
		if (!fStyles.isEmpty()) {
			// extend previous style to here
			int previousStyle = fStyles.peek();
			endStyle();
			fStyles.push(previousStyle);
		}
		fStyleOffset = fBuffer.length();
		fForeground = foreground;
		fBackground = background;
		fStyles.push(fontStyle);
	}

	@Override
	public void endStyle() {
		if (fStyles.isEmpty())
			return;
		int styleOffset = fStyleOffset;
		int style = fStyles.pop();
		// extend previous style to here
		if (!fStyles.isEmpty()) {
			int activeStyle = fStyles.peek();
			// The closed segment also carries the outer style's bits, so bold inside italic is
			// recorded as bold|italic.
			style |= activeStyle;
			// The outer style resumes at this position. Its earlier part is recorded below.
			fStyleOffset = fBuffer.length();
		}
		// A style that enclosed no text records nothing.
		int length = fBuffer.length() - styleOffset;
		if (length > 0) {
			// Stored offsets are global. With a global offset of 100, a span from local 5 to a
			// buffer length of 12 becomes StylePosition(105, 7).
			int newStylePositionOffset = fGlobalOffset + styleOffset;
			if (fStylePositions.size() > 0) {
				StylePosition lastStylePosition = fStylePositions.get(fStylePositions.size() - 1);
				if (lastStylePosition.getOffset() == newStylePositionOffset && lastStylePosition.getLength() == length) {
					// no new StylePosition was added since the last one equals the still open one.
					return;
				}
			}
			fStylePositions.add(new StylePosition(newStylePositionOffset, length, fForeground, fBackground, style));
		}
	}

	@Override
	public void beginReference(CharSequence reference) {
		fReferenceOffset = fBuffer.length();
		fReference = reference.toString();
	}

	@Override
	public void endReference() {
		URI uri = null;
		try {
			uri = new URI(fReference);
		} catch (URISyntaxException x) {
			// we have to set a URI
			try {
				uri = new URI(""); //$NON-NLS-1$
			} catch (URISyntaxException e) {
			}
		}
		fReferencePositions.add(new ReferencePosition(fGlobalOffset + fReferenceOffset, fBuffer.length()
				- fReferenceOffset, uri, false));
		fReferenceOffset = -1;
	}

	/**
	 * @return the resulting FeaturedText from parsing HTML.
	 */
	public TextConverter.FeaturedText getFeaturedText() {
		// This is null until endDocument and again after the next beginDocument.
		return fFeaturedText;
	}
}

package com.ibm.team.process.internal.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Locator;

/**
 * State shared by the builders while one document is parsed: the parser's locator, the stack of
 * open model elements (the model itself at the bottom) and the directives of the generator.
 */
public class BuildContext {
	private Locator fLocator;
	private final Stack<AbstractElement> fElements = new Stack<AbstractElement>();
	private Map<Object, Object> fDirectives;
	private String fText;
	private int[] fLineOffsets;

	public BuildContext(AbstractElement root) {
		pushCurrentModelElement(root);
	}

	public Locator getLocator() {
		return fLocator;
	}

	public void setLocator(Locator locator) {
		fLocator = locator;
	}

	/**
	 * The text being parsed, against which offsets are computed.
	 */
	public void setText(String text) {
		fText = text;
		fLineOffsets = null;
	}

	/**
	 * The offset in the parsed text of the parser's position (the character after what it has just
	 * read), or -1 when the text or the position is not known.
	 */
	public int getOffset() {
		if (fText == null || fLocator == null || fLocator.getLineNumber() < 1 || fLocator.getColumnNumber() < 1) {
			return -1;
		}
		int[] lineOffsets = getLineOffsets();
		int line = fLocator.getLineNumber();
		if (line > lineOffsets.length) {
			return -1;
		}
		return Math.min(lineOffsets[line - 1] + fLocator.getColumnNumber() - 1, fText.length());
	}

	/**
	 * The offset of the '&lt;' that opens the tag closed by the '&gt;' at the given offset.
	 */
	int getStartTagOffset(int startTagEndOffset) {
		return fText.lastIndexOf('<', startTagEndOffset);
	}

	/**
	 * The offsets at which the lines of the text start; a line ends with \r\n, \n or \r.
	 */
	private int[] getLineOffsets() {
		if (fLineOffsets == null) {
			List<Integer> offsets = new ArrayList<Integer>();
			offsets.add(Integer.valueOf(0));
			int length = fText.length();
			for (int i = 0; i < length; i++) {
				char c = fText.charAt(i);
				if (c == '\r' && i + 1 < length && fText.charAt(i + 1) == '\n') {
					i++;
				}
				if (c == '\r' || c == '\n') {
					offsets.add(Integer.valueOf(i + 1));
				}
			}
			fLineOffsets = new int[offsets.size()];
			for (int i = 0; i < fLineOffsets.length; i++) {
				fLineOffsets[i] = offsets.get(i).intValue();
			}
		}
		return fLineOffsets;
	}

	public AbstractElement getCurrentModelElement() {
		return fElements.peek();
	}

	public AbstractElement popCurrentModelElement() {
		return fElements.pop();
	}

	public void pushCurrentModelElement(AbstractElement element) {
		fElements.push(element);
	}

	/**
	 * Keeps a copy of the given directives; null clears them.
	 */
	public void setDirectives(Map<?, ?> directives) {
		fDirectives = directives == null ? null : new HashMap<Object, Object>(directives);
	}

	public Object getDirective(Object directive) {
		return fDirectives == null ? null : fDirectives.get(directive);
	}
}

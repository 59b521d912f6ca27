package com.ibm.team.apt.internal.common.util;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

/**
 * The HTML elements that planning writes, with their start and end tags. An element that HTML
 * leaves empty (a line break, an image, a rule, a meta datum) has no end tag: its
 * <code>close</code> is empty.
 */
public enum Html {

	ANCHOR("a"), //$NON-NLS-1$
	BODY("body"), //$NON-NLS-1$
	BOLD("b"), //$NON-NLS-1$
	BR("br", true), //$NON-NLS-1$
	DIV("div"), //$NON-NLS-1$
	HEAD("head"), //$NON-NLS-1$
	HR("hr", true), //$NON-NLS-1$
	HTML("html"), //$NON-NLS-1$
	IMG("img", true), //$NON-NLS-1$
	ITALIC("i"), //$NON-NLS-1$
	LI("li"), //$NON-NLS-1$
	META("meta", true), //$NON-NLS-1$
	OL("ol"), //$NON-NLS-1$
	SCRIPT("script"), //$NON-NLS-1$
	SPAN("span"), //$NON-NLS-1$
	STYLE("style"), //$NON-NLS-1$
	TABLE("table"), //$NON-NLS-1$
	TD("td"), //$NON-NLS-1$
	THEAD("thead"), //$NON-NLS-1$
	TITLE("title"), //$NON-NLS-1$
	TR("tr"); //$NON-NLS-1$

	/**
	 * An attribute of a start tag. Its value is escaped when it is written.
	 */
	public static class Attribute {
		private final String fName;

		private final String fValue;

		public Attribute(String name, String value) {
			fName = name;
			fValue = value;
		}

		@Override
		public String toString() {
			return fName + "=\"" + (fValue == null ? "" : XMLStrings.escape(fValue)) + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	/**
	 * Writes HTML, keeping the elements opened so far, so that {@link #close()} ends the last one.
	 */
	public static class Writer {
		private final StringBuilder fBuffer = new StringBuilder();

		private final Deque<Html> fOpen = new ArrayDeque<Html>();

		/**
		 * Starts the element; an empty element (see {@link Html}) needs no closing.
		 */
		public Writer open(Html element, Attribute... attributes) {
			element.open(fBuffer, attributes);
			if (!element.fEmpty) {
				fOpen.push(element);
			}
			return this;
		}

		/**
		 * Ends the element opened last.
		 */
		public Writer close() {
			if (fOpen.isEmpty()) {
				throw new IllegalStateException("No element is open"); //$NON-NLS-1$
			}
			fOpen.pop().close(fBuffer);
			return this;
		}

		/**
		 * Writes the text, escaped.
		 */
		public Writer text(String text) {
			fBuffer.append(XMLStrings.escape(text));
			return this;
		}

		/**
		 * Writes an image of the given source.
		 */
		public Writer img(String source) {
			return open(IMG, new Attribute("src", source)); //$NON-NLS-1$
		}

		/**
		 * Writes each item as the text of an element of the given kind (the items of a list, for
		 * instance).
		 */
		public Writer many(Html element, Collection<?> items) {
			for (Object item : items) {
				open(element).text(String.valueOf(item));
				if (!element.fEmpty) {
					close();
				}
			}
			return this;
		}

		@Override
		public String toString() {
			return fBuffer.toString();
		}
	}

	/**
	 * The start tag, without attributes.
	 */
	public final String open;

	/**
	 * The end tag (empty for an empty element).
	 */
	public final String close;

	private final String fTag;

	private final boolean fEmpty;

	private Html(String tag) {
		this(tag, false);
	}

	private Html(String tag, boolean empty) {
		fTag = tag;
		fEmpty = empty;
		open = "<" + tag + ">"; //$NON-NLS-1$ //$NON-NLS-2$
		close = empty ? "" : "</" + tag + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private String startTag(Attribute... attributes) {
		if (attributes == null || attributes.length == 0) {
			return open;
		}
		StringBuilder result = new StringBuilder("<").append(fTag); //$NON-NLS-1$
		for (Attribute attribute : attributes) {
			result.append(' ').append(attribute);
		}
		return result.append('>').toString();
	}

	public void open(StringBuilder buffer, Attribute... attributes) {
		buffer.append(startTag(attributes));
	}

	public void open(StringBuffer buffer, Attribute... attributes) {
		buffer.append(startTag(attributes));
	}

	public void close(StringBuilder buffer) {
		buffer.append(close);
	}

	public void close(StringBuffer buffer) {
		buffer.append(close);
	}

	/**
	 * Appends the text as it is (it is not escaped: it may hold markup).
	 */
	public static void append(StringBuilder buffer, CharSequence text) {
		buffer.append(text);
	}

	/**
	 * Appends the text as it is (it is not escaped: it may hold markup).
	 */
	public static void append(StringBuffer buffer, CharSequence text) {
		buffer.append(text);
	}
}

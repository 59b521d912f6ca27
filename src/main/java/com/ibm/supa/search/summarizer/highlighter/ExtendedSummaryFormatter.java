package com.ibm.supa.search.summarizer.highlighter;

import com.ibm.es.nuvo.search.summarizer.highlighter.SummaryFormatter;

/**
 * A summary formatter that can also mark secondary highlights, preformatted text and the start
 * and end of lines, and append plain text. Each prefix is closed by its postfix.
 */
public interface ExtendedSummaryFormatter extends SummaryFormatter {

	void appendSecondaryHighlightGroupPrefix(StringBuilder buffer);

	void appendSecondaryHighlightGroupPostfix(StringBuilder buffer);

	void appendSecondaryHighlightPrefix(StringBuilder buffer, int id);

	void appendSecondaryHighlightPostfix(StringBuilder buffer, int id);

	void appendPreStylePrefix(StringBuilder buffer);

	void appendPreStylePostfix(StringBuilder buffer);

	void appendLineStart(StringBuilder buffer, int lineNumber);

	void appendLineEnd(StringBuilder buffer, int lineNumber);

	void appendText(StringBuilder buffer, CharSequence text);
}

/*
 * Finds every case-insensitive occurrence of a filter in a text, using locale lower-casing, and
 * records each one as an index and a length for AutoCompleteAction.highlight.
 */
package com.ibm.team.rtc.foundation.web.ui.views.autocomplete;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;

/**
 * Positions of the filter text within a label, used for highlighting
 */
public class MatchInformation extends DojoObject {
	public static class Highlight {

		public final int index;

		public final int length;

		public Highlight(final int index, final int length) {
			this.index = index;
			this.length = length;
		}

	}

	private final Highlight[] _highlights = (Highlight[]) JSArrays.create();

	public MatchInformation(String text, String filter) {
		filter = filter != null ? JSStrings.toLocaleLowerCase(filter) : "";
		text = text != null ? JSStrings.toLocaleLowerCase(text) : "";

		if (filter.length() > 0) {
			int index = -1;

			// The search restarts one position past the last hit, so overlapping matches are kept:
			// filter ab in abcab gives (0,2) and (3,2), and filter aa in aaa gives (0,2) and
			// (1,2). A null or empty filter yields no highlights.
			while ((index = JSStrings.indexOf(text, filter, index + 1)) != -1) {
				JSArrays.push(this._highlights, new Highlight(index, filter.length()));
			}
		}
	}

	public Highlight[] getHighlights() {
		return this._highlights;
	}

	public boolean hasHighlights() {
		return this._highlights.length > 0 ? true : false;
	}

}

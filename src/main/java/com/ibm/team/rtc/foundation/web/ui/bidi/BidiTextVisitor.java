/*
 * Turns the traverser's callbacks into a list of TextSegment objects, each tagged with a
 * direction. Open markers are kept on the _cur stack: three markers push LTR, three push RTL, and
 * onPop drops the top. Each text run takes the direction on top of the stack, or null when the
 * stack is empty.
 */
package com.ibm.team.rtc.foundation.web.ui.bidi;

import com.ibm.jdojo.jazz.app.I18n.TextDirection;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.bidi.BidiTextTraverser.BidiVisitor;

public class BidiTextVisitor extends BidiVisitor {

	public static class TextSegment {

		public String text;
		public TextDirection dir;

		public TextSegment(String text) {
			this.text = text;
		}

		public native TextSegment text(String text);
		/**
		 * Declared to return the segment, so construction and the direction setter chain in one
		 * expression.
		 */
		public native TextSegment dir(TextDirection dir);

	}

	private TextSegment[] _segments = new TextSegment[] {};
	private TextDirection[] _cur = new TextDirection[] {};

	@Override
	public void onMarker(String marker) {
		if (marker == "\u202A" || marker == "\u200E" || marker == "\u202D") {
			JSArrays.push(_cur, TextDirection.LTR);
		}
		if (marker == "\u202B" || marker == "\u200F" || marker == "\u202E") {
			JSArrays.push(_cur, TextDirection.RTL);
		}
	}

	@Override
	public void onText(String text) {
		JSArrays.push(_segments, new TextSegment(text).dir((_cur.length == 0) ? null : _cur[_cur.length - 1]));
	}

	@Override
	public void onPop() {
		JSArrays.pop(_cur);
	}

	public TextSegment[] getSegments() {
		/*
		 * Markers without any text still yield one empty segment carrying the
		 * outermost direction
		 */
		if (_cur.length > 0 && _segments.length == 0) {
			JSArrays.push(_segments, new TextSegment("").dir(_cur[0]));
			_cur = new TextDirection[] {};
		}
		return _segments;
	}

}

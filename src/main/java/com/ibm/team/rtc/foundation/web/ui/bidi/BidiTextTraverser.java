package com.ibm.team.rtc.foundation.web.ui.bidi;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSStrings;

public class BidiTextTraverser extends DojoObject {

	private String _text;

	public BidiTextTraverser(String text) {
		this._text = text;
	}

	public <T extends IBidiVisitor> T accept(T visitor) {
		String[] txt = JSStrings.as(this._text, String[].class);

		String buffer = "";
		for (String c : txt) {
			if (c == "\u202A" || c == "\u200E" || c == "\u202D" || c == "\u202B" || c == "\u200F"
					|| c == "\u202E") {
				// Pending text is flushed before the marker, so the visitor sees runs and markers
				// in their original order.
				buffer = _flushBuffer(visitor, buffer);
				visitor.onMarker(c);
			} else if (c == "\u202C") {
				buffer = _flushBuffer(visitor, buffer);
				visitor.onPop();
			} else {
				buffer = (buffer + c);
			}
		}
		_flushBuffer(visitor, buffer);
		return visitor;
	}

	private <T extends IBidiVisitor> String _flushBuffer(T visitor, String buffer) {
		// Empty buffers are skipped, so adjacent markers never cause an empty onText call.
		if (buffer != "") {
			visitor.onText(buffer);
		}
		return "";
	}

	public static interface IBidiVisitor {
		void onText(String text);

		void onMarker(String marker);

		void onPop();

	}

	public static class BidiVisitor extends DojoObject implements IBidiVisitor {

		@Override
		public void onText(String text) {
		}

		@Override
		public void onMarker(String marker) {
		}

		@Override
		public void onPop() {
		}

	}

}

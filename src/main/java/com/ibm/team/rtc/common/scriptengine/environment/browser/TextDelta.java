package com.ibm.team.rtc.common.scriptengine.environment.browser;

import org.w3c.dom.Text;

public class TextDelta extends NodeDelta {

	private String fOldContent = null;
	private String fNewContent = null;

	TextDelta(NodeDelta parentDelta, Text node) {
		super(parentDelta, node);
	}

	/**
	 * Only the first old content is kept, so a change a→b followed by b→c records old a and new c.
	 */
	void setOldContent(String oldContent) {
		if (fOldContent == null) {
			fOldContent = oldContent;
		}
	}

	void setNewContent(String newContent) {
		fNewContent = newContent;
	}
}

/*
 * Attribute delta holding the value from before the changes in one compound change and the value
 * after them.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import org.w3c.dom.Attr;

public class AttrDelta extends NodeDelta {
	private String fOldValue = null;
	private String fNewValue = null;
	
	AttrDelta(NodeDelta parentDelta, Attr node) {
		super(parentDelta, node);
	}
	
	public String getOldValue() {
		return fOldValue;
	}
	
	public String getNewValue() {
		return fNewValue;
	}
	
	void setOldValue(String oldValue) {
		// Only the first old value is kept, so values going a, then b, then c report old a and new
		// c.
		if (fOldValue == null) {
			fOldValue = oldValue;
		}
	}
	
	void setNewValue(String newValue) {
		fNewValue = newValue;
	}
}

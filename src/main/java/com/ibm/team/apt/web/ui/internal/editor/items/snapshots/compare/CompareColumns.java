/*
 * Holds one compare-grid column's id, label and timestamp label. The header gadget reads the
 * timestamp label to draw the header's second line.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.lang.DojoObject;

/**
 *  Class to record Compare grid columns
 */
public class CompareColumns extends DojoObject {
	private final String fLabel;
	private final String fTimestampLabel;
	private final String fId;
	
	public CompareColumns(String id, String label, String timestampLabel) {
		fLabel = label;
		fTimestampLabel = timestampLabel;
		fId = id;
	}
	
	public String getLabel() {
		return fLabel;
	}
	public String getTimestampLabel() {
		return fTimestampLabel;
	}
	public String getId() {
		return fId;
	}
}

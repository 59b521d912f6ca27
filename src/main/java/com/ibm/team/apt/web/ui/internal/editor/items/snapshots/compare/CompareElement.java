/*
 * Holds one compare-grid row as read-only values. The texts and the sub-row flag are copied from
 * CompareElementParams at construction, so later changes to that params object don't reach the
 * row. CompareCell reads these values to fill each column.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

/**
 *  One element for each Compare Grid row.
 */
public class CompareElement extends AbstractCompareElement {
		
	private final String fFirstSnapshotAttribute;
	private final String fAttributeDifference;
	private final String fSecondSnapshotAttribute;
	/**
	 * When true, CompareCell draws the attribute cell as a sub-row header rather than a main row
	 * header.
	 */
	private final boolean fIsSubRow;
	
	public CompareElement(CompareElementParams compareElementParams, CompareGroupElement groupElement) {
		
		super(compareElementParams.id, compareElementParams.attributeName, groupElement);

		fIsSubRow = compareElementParams.isSubRow;
		fFirstSnapshotAttribute = compareElementParams.firstSnapshotAttribute;
		fAttributeDifference = compareElementParams.attributeDifference;
		fSecondSnapshotAttribute = compareElementParams.secondSnapshotAttribute;
	}
	
	public boolean isSubRowHeaderAttribute() {
		return fIsSubRow;
	}
	
	public String getFirstSnapshotAttribute() {
		return fFirstSnapshotAttribute;
	}

	public String getAttributeDifference() {
		return fAttributeDifference;
	}
	
	public String getSecondSnapshotAttribute() {
		return fSecondSnapshotAttribute;
	}
	
	}

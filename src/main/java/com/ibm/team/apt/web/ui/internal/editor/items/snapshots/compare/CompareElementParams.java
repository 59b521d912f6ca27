/*
 * A mutable set of values, filled by the caller and read once by the CompareElement constructor.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

public class CompareElementParams {
	public String id;
	public String attributeName;
	public String firstSnapshotAttribute;
	public String attributeDifference;
	public String secondSnapshotAttribute;
	public boolean isSubRow;
	
}

/*
 * Fixed rows of the snapshot grid. Its one constant, CURRENTPLAN, has an id that is compared with
 * snapshot element identifiers to find the current plan row.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

public enum SnapshotRows {
	CURRENTPLAN("com.ibm.team.apt.ui.snapshots.rows.currentplan","This is the current plan.");
	
	private SnapshotRows(String id,String comment){
		this.fComment = comment;
		this.fId = id;
	}
	private final String fComment;
	private final String fId;
	
	public String getComment(){
		return fComment;
	}
	public String getId(){
		return this.fId;
	}
}

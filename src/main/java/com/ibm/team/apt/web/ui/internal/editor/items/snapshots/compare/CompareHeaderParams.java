package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

/**
 * Encapsulates the parameters used for Snapshots Overview Header section in the
 * Compare Snapshots tab
 * 
 * 
 */
public class CompareHeaderParams {

	/**
	 * Date and Time for the Compare column header
	 * */
	public String timestamp;

	/**
	 * First Snapshot Name
	 * */
	public String firstSnapshotName;

	/**
	 * First Snapshot creation time
	 * */
	public String firstSnapshotTimestamp;

	/**
	 * Second Snapshot Name
	 * */
	public String secondSnapshotName;

	/**
	 * Second Snapshot creation time
	 * */
	public String secondSnapshotTimestamp;
}

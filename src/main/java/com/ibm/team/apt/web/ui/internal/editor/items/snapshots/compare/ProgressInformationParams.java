/*
 * Plain mutable holder of an identifier and progress counts, with public fields and no behavior.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

/**
 * Parameters structure
 */
public class ProgressInformationParams {
	public String id;
	public long workCompleted;
	public long workRemaining;
	public long openCount;
	public long resolvedCount;
	public long estimatedCount;
	
}

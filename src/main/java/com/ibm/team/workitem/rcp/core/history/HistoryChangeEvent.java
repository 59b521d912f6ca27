/*
 * Pairs a work item editor history entry with its change type, ENTRY_ADDED or ENTRY_REMOVED; only
 * code in this package can build one or read its entry back.
 */
package com.ibm.team.workitem.rcp.core.history;

import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;

public class HistoryChangeEvent {

	public static final int ENTRY_ADDED= 1;
	
	public static final int ENTRY_REMOVED= 2;
	
	private int fType;
	
	private WorkItemEditorHistoryEntry fWorkItemEditorHistoryEntry;
	
	HistoryChangeEvent(int type, WorkItemEditorHistoryEntry entry) {
		fType= type;
		fWorkItemEditorHistoryEntry= entry;
	}
	
	WorkItemEditorHistoryEntry getWorkItemEditorHistoryEntry() {
		return fWorkItemEditorHistoryEntry;
	}
	
	public int getType() {
		return fType;
	}
}

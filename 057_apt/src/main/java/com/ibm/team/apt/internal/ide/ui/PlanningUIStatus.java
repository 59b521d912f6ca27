/*
 * Builds Eclipse status objects for this plug-in from a fixed table of codes, each carrying its
 * own severity and numeric id, so callers pass only a code and a message. Both constructors use
 * the plug-in id.
 */
package com.ibm.team.apt.internal.ide.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PlanningUIStatus extends Status {
	public enum Codes {
		/**
		 * Ids are grouped in blocks of ten by origin: 1000 to 1003 here, then 1010, then 1020.
		 */
		IterationPlanRecordHyperlinkHandler_UNKNOWN_OBJECT(IStatus.ERROR, 1000),
		IterationPlanRecordHyperlinkHandler_NO_WORKBENCH(IStatus.ERROR, 1001),
		IterationPlanRecordHyperlinkHandler_ERROR_RESOLVING_PLAN(IStatus.ERROR, 1002),
		IterationPlanRecordHyperlinkHandler_PLAN_NOT_FOUND(IStatus.ERROR, 1003),
		PageDescriptor_CREATE_FAILED(IStatus.ERROR, 1010),
		PlanElementSelectionTrasnfer_INVALID_TYPE(IStatus.ERROR, 1020),
		/**
		 * Uses -1 for both severity and id; -1 equals none of the IStatus severity constants.
		 */
		__SENTINEL(-1,-1),
		;
		
		private final int fSeverity;
		private final int fId;
		
		Codes(int severity, int id) {
			fSeverity = severity;
			fId = id;
		}
		
		public int getSeverity() {
			return fSeverity;
		}
		
		public int getId() {
			return fId;
		}
	}
	
	public PlanningUIStatus(Codes code, String message, Throwable exception) {
		super(code.getSeverity(), PlanningUIPlugin.getPluginId(), code.getId(), message, exception);
	}

	/**
	 * Same as the three-argument form, with no exception attached.
	 */
	public PlanningUIStatus(Codes code, String message) {
		super(code.getSeverity(), PlanningUIPlugin.getPluginId(), code.getId(), message, null);
	}

}

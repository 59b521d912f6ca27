/*
 * Loads the time codes of a work item's project area in a background job and hands them to the
 * timesheet part. The job asks the TPT client for the area's code list by UUID, wraps each entry
 * as a UITimeCode with its item ID and label, and calls onTimeCodesLoaded.
 */
package com.ibm.team.tpt.ide.ui.timesheet.internal.util;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.tpt.ide.ui.timesheet.internal.TimeSheetEntryPartIDE;
import com.ibm.team.tpt.ide.ui.timesheet.internal.UITimeCode;
import com.ibm.team.tpt.internal.client.ITptClient;
import com.ibm.team.tpt.internal.common.items.dto.UIItemDTO;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.IWorkItemCommon;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TimeCodeUtil {

	public void fetchLiterals(final TimeSheetEntryPartIDE timesheetIDE,final WorkItemWorkingCopy workItem){
				
		Job job = new FoundationJob(TimesheetMessages.LOADING_TIMECODE) {

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				IWorkItemCommon.ITimeCode[] timecodes = null;
				try {
					IProjectAreaHandle timecodeProjectArea = workItem.getWorkItem().getProjectArea();
					ITeamRepository repo = workItem.getTeamRepository();
					ITptClient client = (ITptClient) repo.getClientLibrary(ITptClient.class);
					
					// Runs inside the job, after fetchLiterals has already returned to its caller.
					UIItemDTO[] codes = client.getProjectAreaTimecodeList(timecodeProjectArea.getItemId().getUuidValue(), monitor);
					// With a null or empty list, timecodes stays null and the callback receives
					// null rather than an empty array.
					if (codes != null && codes.length > 0){
						timecodes = new IWorkItemCommon.ITimeCode[codes.length]; 
						for (int i = 0; i < codes.length; i++){							
							timecodes[i] = new UITimeCode(codes[i].getItemId(),codes[i].getLabel());
						}
					}	
				} catch (TeamRepositoryException e) {
					// On failure the job ends with an error status and onTimeCodesLoaded is not
					// called at all.
					return new Status(IStatus.ERROR, "com.ibm.team.tpt.ide.ui", e //$NON-NLS-1$
							.getMessage());
				}
				
				timesheetIDE.onTimeCodesLoaded(timecodes);
				
				return Status.OK_STATUS;
				
			}
			
		};
		
		job.schedule();
			
	}
}

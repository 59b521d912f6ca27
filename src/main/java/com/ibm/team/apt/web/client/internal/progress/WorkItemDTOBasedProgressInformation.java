/*
 * Extends the DTO-based progress information by also recording the descendant work item ids listed
 * in the progress DTO, with one addDescendantItemId call per id.
 */
package com.ibm.team.apt.web.client.internal.progress;

import com.ibm.team.apt.web.client.internal.dto.WorkItemProgressDTO;

/**
 * DTO Based Progress information with added support for descendant item ids
 */
public class WorkItemDTOBasedProgressInformation extends
		DTOBasedProgressInformation {
	public WorkItemDTOBasedProgressInformation(long realTimeDone, long realTimeLeft, WorkItemProgressDTO workItemProgressDTO) {
		
		super(realTimeDone, realTimeLeft, workItemProgressDTO);
		// A null descendants array records no ids.
		if (workItemProgressDTO.descendants != null) {
			for(String descendant : workItemProgressDTO.descendants) {
				addDescendantItemId(descendant);
			}
		}
	}
}

/*
 * Wraps a WorkflowResolutionDTO as an IWorkflowResolution and only adds getId, read straight from
 * the DTO.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.web.client.internal.dto.WorkflowResolutionDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class WorkflowResolution extends UIItem<WorkflowResolutionDTO> implements IWorkflowResolution {

	public WorkflowResolution(WorkflowResolutionDTO source) {
		super(source);
	}

	public String getId() {
		return fSource.id;
	}


}

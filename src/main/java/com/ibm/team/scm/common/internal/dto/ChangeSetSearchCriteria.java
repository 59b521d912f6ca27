package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;

/**
 * The ChangeSetSearchCriteria of the scm data transfer metamodel: author, component, context,
 * item, name, change type, modification times, suspender, original, order, and whether an item's
 * intermediate states are searched.
 */
public interface ChangeSetSearchCriteria extends Virtual, IChangeSetSearchCriteria {

	/**
	 * @return the context when it is a workspace or stream, else null
	 */
	IWorkspaceHandle getWorkspace();

	/**
	 * @return the context when it is a baseline, else null
	 */
	IBaselineHandle getBaseline();

	boolean getSearchIntermediatesForItem();

	UUID getSourceId();
}

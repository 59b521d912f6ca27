/*
 * Supplies the search criteria for a workspace query creation operation. The working copy's
 * PlaceSearchCriteria are converted by asSearchCriteriaDTO into an IWorkspaceSearchCriteria and
 * returned as IItemSearchCriteria.
 */
package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces.WorkspaceQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

public class NewWorkspaceQueryOperation extends CreateQueryItemOperation {

	public NewWorkspaceQueryOperation(WorkspaceQueryWorkingCopy workingCopy) {
		super(workingCopy);
	}

	@Override
	protected IItemSearchCriteria getSearchCriteria() {
		// The cast requires the working copy to hold PlaceSearchCriteria; any other criteria type
		// throws ClassCastException.
		PlaceSearchCriteria workingCopySearchCriteria = (PlaceSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		IWorkspaceSearchCriteria dtoSearchCriteria = PlaceSearchCriteria.asSearchCriteriaDTO(workingCopySearchCriteria);
		return dtoSearchCriteria;
	}

}

package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces.WorkspaceQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

/**
 * Performs the operation of updating an existing query item on the repository
 * with some ability to refresh the original query item along with it.
 *
 */
public class EditWorkspaceQueryOperation extends EditQueryItemOperation {

	public EditWorkspaceQueryOperation(WorkspaceQueryWorkingCopy workingCopy) {
		super(workingCopy);
	}

	@Override
	protected IItemSearchCriteria getSearchCriteria() {
		// The cast requires the working copy to hold a PlaceSearchCriteria. The result is the DTO
		// form passed to the workspace manager.
		PlaceSearchCriteria workingCopySearchCriteria = (PlaceSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		IWorkspaceSearchCriteria dtoSearchCriteria = PlaceSearchCriteria.asSearchCriteriaDTO(workingCopySearchCriteria);
		return dtoSearchCriteria;
	}

}

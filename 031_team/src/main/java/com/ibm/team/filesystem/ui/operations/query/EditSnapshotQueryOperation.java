package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots.SnapshotQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;

/**
 * Performs the operation of updating an existing query item on the repository
 * with some ability to refresh the original query item along with it.
 *
 */
public class EditSnapshotQueryOperation extends EditQueryItemOperation {

	public EditSnapshotQueryOperation(SnapshotQueryWorkingCopy workingCopy) {
		super(workingCopy);
	}

	@Override
	protected IItemSearchCriteria getSearchCriteria() {
		// The cast requires the working copy to hold a SnapshotSearchCriteria. The result is the
		// DTO form passed to the workspace manager.
		SnapshotSearchCriteria workingCopySearchCriteria = (SnapshotSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		IBaselineSetSearchCriteria dtoSearchCriteria = SnapshotSearchCriteria.asSearchCriteriaDTO(workingCopySearchCriteria);
		return dtoSearchCriteria;
	}

}

/*
 * Supplies the search criteria for a snapshot query creation operation. The snapshot criteria from
 * the working copy are converted by asSearchCriteriaDTO into an IBaselineSetSearchCriteria and
 * returned as IItemSearchCriteria.
 */
package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots.SnapshotQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;

public class NewSnapshotQueryOperation extends CreateQueryItemOperation {

	public NewSnapshotQueryOperation(SnapshotQueryWorkingCopy workingCopy) {
		super(workingCopy);
	}

	@Override
	protected IItemSearchCriteria getSearchCriteria() {
		// The cast requires the working copy to hold SnapshotSearchCriteria; any other criteria
		// type throws ClassCastException.
		SnapshotSearchCriteria workingCopySearchCriteria = (SnapshotSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		IBaselineSetSearchCriteria dtoSearchCriteria = SnapshotSearchCriteria.asSearchCriteriaDTO(workingCopySearchCriteria);
		return dtoSearchCriteria;
	}

}

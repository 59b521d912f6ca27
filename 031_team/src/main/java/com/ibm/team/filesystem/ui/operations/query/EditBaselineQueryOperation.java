package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines.BaselineQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;

/**
 * Performs the operation of updating an existing query item on the repository
 * with some ability to refresh the original query item along with it.
 *
 */
public class EditBaselineQueryOperation extends EditQueryItemOperation {

	public EditBaselineQueryOperation(BaselineQueryWorkingCopy workingCopy) {
		super(workingCopy);
	}

	@Override
	protected IItemSearchCriteria getSearchCriteria() {
		// The cast requires the working copy to hold a BaselineSearchCriteria. The result is the
		// DTO form passed to the workspace manager.
		BaselineSearchCriteria workingCopySearchCriteria = (BaselineSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		IBaselineSearchCriteria dtoSearchCriteria = BaselineSearchCriteria.getEquivalentSearchCriteria(workingCopySearchCriteria);
		return dtoSearchCriteria;
	}

}

/*
 * Saves a new baseline query: getSearchCriteria casts the working copy's criteria to
 * BaselineSearchCriteria, failing with a ClassCastException for any other type, and converts it to
 * the IBaselineSearchCriteria form that CreateQueryItemOperation stores.
 */
package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines.BaselineQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;

/**
 * Performs the operation of saving a new query item on the repository.
 *
 */
public class NewBaselineQueryOperation extends CreateQueryItemOperation {

	public NewBaselineQueryOperation(BaselineQueryWorkingCopy workingCopy) {
		super(workingCopy);
	}

	@Override
	protected IItemSearchCriteria getSearchCriteria() {
		BaselineSearchCriteria workingCopySearchCriteria = (BaselineSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		IBaselineSearchCriteria dtoSearchCriteria = BaselineSearchCriteria.getEquivalentSearchCriteria(workingCopySearchCriteria);
		return dtoSearchCriteria;
	}

}

/*
 * Supplies the search criteria for an edit operation by converting the working copy's baseline
 * criteria into its DTO form.
 */
package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines.BaselineQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;

public class EditBaselineQueryOperation extends EditQueryItemOperation {

    public EditBaselineQueryOperation(BaselineQueryWorkingCopy editQueryWCs){
		super(editQueryWCs);
	}

    @Override
    protected IItemSearchCriteria getSearchCriteria(){
		// The cast needs the working copy to hold a BaselineSearchCriteria. Any other criteria
		// type throws ClassCastException here.
		BaselineSearchCriteria workingCopySearchCriteria = (BaselineSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		IBaselineSearchCriteria dtoSearchCriteria = BaselineSearchCriteria.asSearchCriteriaDTO(workingCopySearchCriteria);
		return dtoSearchCriteria;
	}
}

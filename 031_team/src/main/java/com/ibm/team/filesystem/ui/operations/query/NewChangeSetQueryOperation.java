/*
 * Supplies the search criteria for a change-set query creation operation. It reads the change-set
 * criteria held by the working copy and converts them to the equivalent IItemSearchCriteria.
 */
package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets.ChangeSetQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;

public class NewChangeSetQueryOperation extends CreateQueryItemOperation {

	public NewChangeSetQueryOperation(ChangeSetQueryWorkingCopy workingCopy) {
		super(workingCopy);
	}

	@Override
	protected IItemSearchCriteria getSearchCriteria() {
		// The cast assumes the working copy holds ChangeSetSearchCriteria; a working copy holding
		// any other criteria type throws ClassCastException here.
		ChangeSetSearchCriteria workingCopySearchCriteria = (ChangeSetSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		return ChangeSetSearchCriteria.getEquivalentSearchCriteria(workingCopySearchCriteria);
	}

}

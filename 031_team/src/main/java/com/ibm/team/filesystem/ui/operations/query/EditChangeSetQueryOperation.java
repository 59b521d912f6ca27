package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets.ChangeSetQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;

/**
 * Performs the operation of updating an existing query item on the repository
 * with some ability to refresh the original query item along with it.
 *
 */
public class EditChangeSetQueryOperation extends EditQueryItemOperation {

	public EditChangeSetQueryOperation(ChangeSetQueryWorkingCopy workingCopy) {
		super(workingCopy);
	}

	@Override
	protected IItemSearchCriteria getSearchCriteria() {
		// The cast requires the working copy to hold a ChangeSetSearchCriteria. The result is
		// converted to its equivalent DTO form.
		ChangeSetSearchCriteria workingCopySearchCriteria = (ChangeSetSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		return ChangeSetSearchCriteria.getEquivalentSearchCriteria(workingCopySearchCriteria);
	}

}

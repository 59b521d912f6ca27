package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.components.ComponentQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;

/**
 * Performs the operation of updating an existing query item on the repository
 * with some ability to refresh the original query item along with it.
 *
 */
public class EditComponentQueryOperation extends EditQueryItemOperation {

	public EditComponentQueryOperation(ComponentQueryWorkingCopy workingCopy) {
		super(workingCopy);
	}

	@Override
	protected IItemSearchCriteria getSearchCriteria() {
		// The cast requires the working copy to hold a ComponentSearchCriteria. The result is the
		// DTO form passed to the workspace manager.
		ComponentSearchCriteria workingCopySearchCriteria = (ComponentSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		IComponentSearchCriteria dtoSearchCriteria = ComponentSearchCriteria.getEquivalentSearchCriteria(workingCopySearchCriteria);
		return dtoSearchCriteria;
	}

}

/*
 * Supplies the search criteria for a component query creation operation. The component criteria
 * edited in the working copy are converted to an IComponentSearchCriteria, which is returned as
 * the generic IItemSearchCriteria.
 */
package com.ibm.team.filesystem.ui.operations.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.components.ComponentQueryWorkingCopy;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;

public class NewComponentQueryOperation extends CreateQueryItemOperation {

	public NewComponentQueryOperation(ComponentQueryWorkingCopy workingCopy) {
		super(workingCopy);
	}

	@Override
	protected IItemSearchCriteria getSearchCriteria() {
		// The cast requires the working copy to hold ComponentSearchCriteria; any other criteria
		// type throws ClassCastException.
		ComponentSearchCriteria workingCopySearchCriteria = (ComponentSearchCriteria) getWorkingCopy().getQuerySearchCriteria();
		IComponentSearchCriteria dtoSearchCriteria = ComponentSearchCriteria.getEquivalentSearchCriteria(workingCopySearchCriteria);
		return dtoSearchCriteria;
	}

}

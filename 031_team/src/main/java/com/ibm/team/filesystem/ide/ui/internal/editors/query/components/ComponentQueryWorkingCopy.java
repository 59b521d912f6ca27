/*
 * Holds the editable state of a component query and supplies the operations that create or update
 * the stored query item. It accepts only component query editor inputs and exposes the current and
 * original criteria as component-specific types. Saving is allowed only once the base checks pass
 * and current criteria exist.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.components;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.operations.query.CreateQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.EditComponentQueryOperation;
import com.ibm.team.filesystem.ui.operations.query.EditQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.NewComponentQueryOperation;
import com.ibm.team.filesystem.ui.wrapper.ComponentQueryWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

/**
 * The model working copy for the component query editor.
 *
 */
public class ComponentQueryWorkingCopy extends ScmQueryWorkingCopy {

	public ComponentQueryWorkingCopy(Object editorInput, IOperationRunner runner, Shell shell) {
		super(editorInput, Messages.ComponentQueryWorkingCopy_WORKING_COPY_NAME, runner, shell);
	}

	/**
	 * A null input fails the instanceof test as well, so it is rejected with the same exception.
	 */
	protected void validateEditorInputType(Object editorInput) throws IllegalArgumentException {
		if (!(editorInput instanceof ComponentQueryEditorInput)) {
			throw new IllegalArgumentException(Messages.ComponentQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG);
		}
	}

	public ComponentQueryWrapper getComponentQueryWrapper() {
		return (ComponentQueryWrapper)getQueryItemWrapper();
	}

    public String getNewQueryName() {
    	return Messages.ComponentQueryWorkingCopy_NEW_QUERY_NAME;
    }

	/**
	 * When no current criteria are set, the two original-value getters are still called, their
	 * results are discarded, and null is returned. Callers such as validateForSave and the header
	 * treat that null as incomplete criteria.
	 */
	public AbstractSearchInput getQuerySearchCriteria() {
        if (fQuerySearchCriteria != null) {
            return fQuerySearchCriteria;
        }
        
        getOriginalRepository();
        getOriginalComponentSearchCriteria();
        return null;
    }
	
    /**
     * 
     * @return the current search criteria as component search criteria
     */
    public ComponentSearchCriteria getComponentSearchCriteria() {
    	// The cast fails if the current criteria are some other search input type.
    	return (ComponentSearchCriteria)getQuerySearchCriteria();
    }
    
    /**
     * 
     * @return the original search criteria as component search criteria
     */
    public IComponentSearchCriteria getOriginalComponentSearchCriteria() {
        return (IComponentSearchCriteria)getOriginalQuerySearchCriteria();
    }
   
    public IStatus validateForSave() {
		// When the base checks fail, they run a second time to produce the status that is
		// returned.
		if (!super.validateForSave().isOK()) {
			return super.validateForSave();
		}

		// A query cannot be saved until current criteria exist, because before then this getter
		// returns null.
		if (getComponentSearchCriteria() == null) {
			return StatusUtil.newStatus(this, Messages.ComponentQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG);
		}

		return Status.OK_STATUS;
	}

    /**
     * Each call makes a new operation bound to this working copy; the same holds for the edit
     * operation below.
     */
    public CreateQueryItemOperation getNewScmQueryOperation() {
		return new NewComponentQueryOperation(this);
	}

    public EditQueryItemOperation getEditScmQueryOperation() {
		return new EditComponentQueryOperation(this);
	}	    
}

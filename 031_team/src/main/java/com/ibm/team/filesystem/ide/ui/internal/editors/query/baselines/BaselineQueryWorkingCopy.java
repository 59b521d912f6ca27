/*
 * Holds the editable state of one baseline query for the editor and supplies the operations that
 * persist it. It refuses any editor input other than BaselineQueryEditorInput. It exposes the
 * current UI criteria and the saved query's original criteria as baseline types, and requires a
 * chosen component before a save validates. New queries are saved through
 * NewBaselineQueryOperation, existing ones through EditBaselineQueryOperation.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.operations.query.CreateQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.EditBaselineQueryOperation;
import com.ibm.team.filesystem.ui.operations.query.EditQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.NewBaselineQueryOperation;
import com.ibm.team.filesystem.ui.wrapper.BaselineQueryWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public class BaselineQueryWorkingCopy extends ScmQueryWorkingCopy {

	public BaselineQueryWorkingCopy(Object editorInput, IOperationRunner runner, Shell shell) {
		super(editorInput, Messages.BaselineQueryWorkingCopy_WORKING_COPY_NAME, runner, shell);
	}

	@Override
	protected void validateEditorInputType(Object editorInput)
			throws IllegalArgumentException {
		// Null also fails the instanceof test, so it is rejected with the same exception.
		if (!(editorInput instanceof BaselineQueryEditorInput)) {
			throw new IllegalArgumentException(Messages.BaselineQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG);
		}	
	}
	
    public BaselineQueryWrapper getBaselineQueryWrapper() {
        return (BaselineQueryWrapper) getQueryItemWrapper();
    }
        
	public AbstractSearchInput getQuerySearchCriteria() {
		// Until criteria have been set, this calls the getters for the original repository and
		// original criteria, discards their results and returns null, so callers such as the
		// header and isSearchCriteriaValid must handle null.
		if (fQuerySearchCriteria != null) {
			return fQuerySearchCriteria;
		} else {	
            getOriginalRepository();
            getOriginalBaselineSearchCriteria();
            return null;
        }
    }
	    
    public String getNewQueryName() {
        return Messages.BaselineQueryWorkingCopy_NEW_QUERY_NAME; 
    }
		
	public BaselineSearchCriteria getBaselineSearchCriteria() {
		return (BaselineSearchCriteria) getQuerySearchCriteria();
	}
	
	public IBaselineSearchCriteria getOriginalBaselineSearchCriteria() {
		return (IBaselineSearchCriteria) getOriginalQuerySearchCriteria();
	}

    @Override
    public IStatus validateForSave() {    
    	// The superclass status wins when it is not OK, so its message is reported before the
    	// baseline-specific one.
    	if (!super.validateForSave().isOK()) return super.validateForSave();
        if (!isSearchCriteriaValid()) return StatusUtil.newStatus(this, Messages.BaselineQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG); 
        return Status.OK_STATUS;
    }

	public boolean isSearchCriteriaValid() {
		BaselineSearchCriteria criteria = getBaselineSearchCriteria();
		// A save validates only with criteria present and a component chosen; name text, dates and
		// creator are not checked here.
		if (criteria == null) return false;
		if (criteria.getComponentHandle() == null) return false;
		return true;
	}

	/**
	 * Operation used to save a query that does not exist yet; it receives this working copy.
	 */
	@Override
	public CreateQueryItemOperation getNewScmQueryOperation() {
		return new NewBaselineQueryOperation(this);
	}
	
	/**
	 * Operation used to save changes to an existing query; it also receives this working copy.
	 */
	@Override
	public EditQueryItemOperation getEditScmQueryOperation() {
		return new EditBaselineQueryOperation(this);
	}

	
}

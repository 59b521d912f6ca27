package com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.operations.query.CreateQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.EditChangeSetQueryOperation;
import com.ibm.team.filesystem.ui.operations.query.EditQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.NewChangeSetQueryOperation;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetQueryWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteria;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

/**
 * The working copy for change set query operations.
 *
 */
public class ChangeSetQueryWorkingCopy extends ScmQueryWorkingCopy {
	
	/**
	 * The constructor.
	 */
	public ChangeSetQueryWorkingCopy(Object editorInput, IOperationRunner runner, Shell shell) {
		super(editorInput, Messages.ChangeSetQueryWorkingCopy_WORKING_COPY_NAME, runner, shell);
	}
	
	/**
	 * Template method to validate the editor input type.
	 * 
	 * @param editorInput
	 *            the editor input
	 * @throws IllegalArgumentException
	 */
	protected void validateEditorInputType(Object editorInput) throws IllegalArgumentException {
		// Null fails this check as well, so a working copy can only wrap a change set query input.
		if (!(editorInput instanceof ChangeSetQueryEditorInput)) {
			throw new IllegalArgumentException(Messages.ChangeSetQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG);
		}
	}
	
	/**
	 * Return the ChangeSetQueryWrapper for the working copy.
	 *
	 * @return The ChangeSetQueryWrapper, which may be null.
	 */
	public ChangeSetQueryWrapper getChangeSetQueryWrapper() {
		// Null for a query that has not been saved yet.
		return (ChangeSetQueryWrapper) getQueryItemWrapper();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getNewQueryName() {
		return Messages.ChangeSetQueryWorkingCopy_NEW_QUERY_NAME;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractSearchInput getQuerySearchCriteria() {
		// Once criteria are set, they are returned unchanged.
		if (fQuerySearchCriteria != null)
			return fQuerySearchCriteria;
		
		// no criteria is built from the originals yet
		getOriginalRepository();
		getOriginalChangeSetSearchCriteria();
		
		return null;
	}
	
	/**
	 * Return the search criteria being managed by the working copy.
	 * 
	 * @return the search criteria being managed by the working copy.
	 */
	public ChangeSetSearchCriteria getChangeSetSearchCriteria() {
		return (ChangeSetSearchCriteria) getQuerySearchCriteria();
	}

	public IChangeSetSearchCriteria getOriginalChangeSetSearchCriteria() {
		// Null passes through, but criteria of any other type throw ClassCastException.
		return (IChangeSetSearchCriteria) getOriginalQuerySearchCriteria();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IStatus validateForSave() {
		
		// valid if the queries's info is valid
		if (!super.validateForSave().isOK()) {
			// The base status is returned as is, so its message reaches the user.
			return super.validateForSave();
		}
		
		// must have search criteria (incomplete search criteria is okay)
		if (getChangeSetSearchCriteria() == null) {
			// Only missing criteria block saving; partly filled criteria are accepted.
			return StatusUtil.newStatus(this, Messages.ChangeSetQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG);
		}
		
		// valid
		return Status.OK_STATUS;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public CreateQueryItemOperation getNewScmQueryOperation() {
		// This operation is used to save a query that does not exist yet.
		return new NewChangeSetQueryOperation(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EditQueryItemOperation getEditScmQueryOperation() {
		// This operation is used to save changes to an existing query.
		return new EditChangeSetQueryOperation(this);
	}

}

/*
 * Holds the editable state of one snapshot query. It accepts only snapshot editor inputs, yields
 * the current search criteria, checks that a save has criteria, and supplies the operations that
 * create a new query or update an existing one. Criteria come from the edited value when it is
 * set; otherwise they are converted from the stored criteria together with their repository.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.operations.query.CreateQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.EditQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.EditSnapshotQueryOperation;
import com.ibm.team.filesystem.ui.operations.query.NewSnapshotQueryOperation;
import com.ibm.team.filesystem.ui.wrapper.SnapshotQueryWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteria;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public class SnapshotQueryWorkingCopy extends ScmQueryWorkingCopy {

	public SnapshotQueryWorkingCopy(Object editorInput, IOperationRunner runner, Shell shell) {
		super(editorInput, Messages.SnapshotQueryWorkingCopy_WORKING_COPY_NAME, runner, shell);
	}

	@Override
	protected void validateEditorInputType(Object editorInput) throws IllegalArgumentException {
		// Rejects every other input type, using the localized invalid-input message.
		if (!(editorInput instanceof SnapshotQueryEditorInput)) {
			throw new IllegalArgumentException(Messages.SnapshotQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG);
		}
	}
	
	public SnapshotQueryWrapper getSnapshotQueryWrapper() {
		// The cast assumes a snapshot input carries a snapshot query wrapper.
		return (SnapshotQueryWrapper) getQueryItemWrapper();
	}

	@Override
	public String getNewQueryName() {
		return Messages.SnapshotQueryWorkingCopy_NEW_QUERY_NAME;
	}
	
	@Override
	public AbstractSearchInput getQuerySearchCriteria() {
		// Edited criteria take precedence. Otherwise a fresh criteria object is converted from the
		// stored DTO on every call, and null is returned when either the repository or the stored
		// criteria is missing.
		if(fQuerySearchCriteria != null) {
			return fQuerySearchCriteria;
		}
		ITeamRepository originalRepo = getOriginalRepository();
		IBaselineSetSearchCriteria originalSearchCriteria = getOriginalSnapshotSearchCriteria();
		if(originalRepo != null && originalSearchCriteria != null) {
			return SnapshotSearchCriteria.createFromSearchCriteriaDTO(originalRepo, originalSearchCriteria);
		}
		return null;
	}
	
	public SnapshotSearchCriteria getSnapshotSearchCriteria() {
		return (SnapshotSearchCriteria)getQuerySearchCriteria();
	}
	
	public IBaselineSetSearchCriteria getOriginalSnapshotSearchCriteria() {
		return (IBaselineSetSearchCriteria) getOriginalQuerySearchCriteria();
	}
	
	@Override
	public IStatus validateForSave() {
		// The base checks run first, and their failing status is returned. Only after they pass is
		// a null criteria result reported as incomplete.
		if (!super.validateForSave().isOK()) {
			return super.validateForSave();
		}
		if (getSnapshotSearchCriteria() == null) {
			return StatusUtil.newStatus(this, Messages.SnapshotQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG);
		}
		return Status.OK_STATUS;
	}

	@Override
	public CreateQueryItemOperation getNewScmQueryOperation() {
		// Each call builds a new operation bound to this working copy.
		return new NewSnapshotQueryOperation(this);
	}

	@Override
	public EditQueryItemOperation getEditScmQueryOperation() {
		return new EditSnapshotQueryOperation(this);
	}
}

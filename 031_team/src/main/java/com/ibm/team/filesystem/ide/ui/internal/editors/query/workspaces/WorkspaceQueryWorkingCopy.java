package com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.operations.query.CreateQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.EditQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.EditWorkspaceQueryOperation;
import com.ibm.team.filesystem.ui.operations.query.NewWorkspaceQueryOperation;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceQueryWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

/**
 * Working copy for Workspace Queries.
 * 
 * 
 */
public class WorkspaceQueryWorkingCopy extends ScmQueryWorkingCopy {

	/**
	 * Constructor taking the input to an editor.
	 * 
	 * @param editorInput Input to the Query Editor
	 * @throws IllegalArgumentException If the input to the editor is not of the correct type.
	 */
	public WorkspaceQueryWorkingCopy(Object editorInput, IOperationRunner runner, Shell shell) {
		// The working copy name comes from the messages bundle; the editor input must be a
		// WorkspaceQueryEditorInput.
		super(editorInput, Messages.WorkspaceQueryWorkingCopy_WORKING_COPY_NAME, runner, shell);
	}

	@Override
	protected void validateEditorInputType(Object editorInput) throws IllegalArgumentException {
		// Any other input type is rejected with IllegalArgumentException.
		if (!(editorInput instanceof WorkspaceQueryEditorInput))
			throw new IllegalArgumentException(Messages.WorkspaceQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG);
	}

	/**
	 * @return The <code>WorkspaceQueryWrapper</code> that was the original input to the Query Editor.
	 */
	public WorkspaceQueryWrapper getWorkspaceQueryWrapper() {
		return (WorkspaceQueryWrapper) getQueryItemWrapper();
	}

	@Override
    public String getNewQueryName() {
		return Messages.WorkspaceQueryWorkingCopy_NEW_QUERY_NAME;
	}

	@Override
    public AbstractSearchInput getQuerySearchCriteria() {
		// Criteria already set on the working copy take priority. Otherwise a new
		// PlaceSearchCriteria is built from the original query on every call and not cached, so
		// repeated calls return different objects.
		if (fQuerySearchCriteria != null)
			return fQuerySearchCriteria;

		final ITeamRepository originalRepo = getOriginalRepository();
		final IWorkspaceSearchCriteria originalSearchCriteria = getOriginalWorkspaceSearchCriteria();
		// Returns null when either the original repository or the original criteria is missing.
		if (originalRepo != null && originalSearchCriteria != null) {
			return PlaceSearchCriteria.createFromSearchCriteriaDTO(originalRepo, null, originalSearchCriteria);
		}

		return null;
	}

	/**
	 * @return The current Search Criteria associated with this Query (regardless of whether they are the original, default, or modified
	 *         version)
	 */
	public PlaceSearchCriteria getWorkspaceSearchCriteria() {
		// casting is okay because this class controls the contents of fQuerySearchCriteria
		return (PlaceSearchCriteria) getQuerySearchCriteria();
	}

	/**
	 * @return if the original query is non-null, then its search criteria are returned; otherwise, default search criteria for a Workspace
	 *         Query
	 */
	public IWorkspaceSearchCriteria getOriginalWorkspaceSearchCriteria() {
		// casting is okay because this class controls the contents of originalQuerySearchCriteria
		return (IWorkspaceSearchCriteria) getOriginalQuerySearchCriteria();
	}

	@Override
	public IStatus validateForSave() {
		// A failing base status is returned unchanged; base validation runs a second time to
		// obtain it. Only then are the criteria checked.
		if (!super.validateForSave().isOK())
			return super.validateForSave();

		// Null criteria, meaning nothing edited and no original to rebuild from, block saving.
		if (getWorkspaceSearchCriteria() == null)
			return StatusUtil.newStatus(this, Messages.WorkspaceQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG);

		return Status.OK_STATUS;
	}

	@Override
	public CreateQueryItemOperation getNewScmQueryOperation() {
		// Used for a query that has not been saved yet; getEditScmQueryOperation handles an
		// existing one.
		return new NewWorkspaceQueryOperation(this);
	}

	@Override
	public EditQueryItemOperation getEditScmQueryOperation() {
		return new EditWorkspaceQueryOperation(this);
	}
}

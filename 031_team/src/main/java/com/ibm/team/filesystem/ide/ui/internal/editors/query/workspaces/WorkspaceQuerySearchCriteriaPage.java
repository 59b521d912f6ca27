package com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQuerySearchCriteriaPage;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteriaPart;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Description: Editor page for the search criteria of a Workspace Query. This is an adapter that extends the
 * <code>ScmQuerySearchCriteriaPage</code> implementation and wires together the <code>ScmQueryEditor</code>,
 * <code>WorkspaceQueryWorkingCopy</code>, and the <code>PlaceSearchCriteriaPart</code> so that they work together in the editor.
 * 
 * 
 */
public class WorkspaceQuerySearchCriteriaPage extends ScmQuerySearchCriteriaPage {

	public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.WorkspaceQueryEditor.SearchCriteriaPage"; //$NON-NLS-1$

	/**
	 * Constructor
	 * 
	 * @param editor The editor for the Workspace Query
	 * @param workingCopy The working copy of a query that this UI edits
	 * @param runner The IOperationRunner to use.
	 */
	public WorkspaceQuerySearchCriteriaPage(FormEditor editor, WorkspaceQueryWorkingCopy workingCopy, IOperationRunner runner) {
		super(editor, PAGE_ID, workingCopy, runner);
	}

	/**
	 * The part starts from the original query's criteria, not from any modified criteria held by
	 * the working copy. The input uses the default repository, whereas the working copy rebuilds
	 * criteria with the original query's repository. The cast expects the original criteria to be
	 * workspace criteria.
	 */
	@Override
	protected AbstractSearchCriteriaPart createSearchCriteriaPart(EditorPageControlSite site) {
		//This gets the criteria currently set for the original query
		final IWorkspaceSearchCriteria originalSearchCriteria = (IWorkspaceSearchCriteria) getWorkingCopy().getOriginalQuerySearchCriteria();

		//Create an input from those criteria
		final PlaceSearchCriteria input = PlaceSearchCriteria.createFromSearchCriteriaDTO(getDefaultRepository(), null, originalSearchCriteria);

		final PlaceSearchCriteriaPart part = new PlaceSearchCriteriaPart(site, input);

		return part;
	}
}

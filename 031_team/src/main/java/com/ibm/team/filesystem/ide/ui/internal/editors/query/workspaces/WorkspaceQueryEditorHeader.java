package com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryNamePart;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.WorkspaceSearchView;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Header for the Creating or Editing Workspace Query. The content of this header is used whether Creating or Editing a Workspace Query.
 * 
 */
public class WorkspaceQueryEditorHeader extends ScmQueryEditorHeader {

	/**
	 * Constructor that takes the managed form in which the header is shown.
	 * 
	 * @param editor Editor part for which the header is being displayed
	 * @param header Form that is being modified to the header
	 * @param workingCopy Data model for this type of Query
	 * @param uiContext UIContext
	 */
	public WorkspaceQueryEditorHeader(IEditorPart editor, IManagedForm header, WorkspaceQueryWorkingCopy workingCopy, UIContext uiContext) {
		// The name part is built on the same form and working copy as the header, so name edits go
		// into the query's model.
		super(editor, header, workingCopy, new ScmQueryNamePart(header, workingCopy), uiContext);
	}

	@Override
    public String getTitleText() {
		return Messages.WorkspaceQueryEditorHeader_HEADER_TITLE;
	}

	@Override
    public ImageDescriptor getTitleImageDescriptor() {
		return ImagePool.QUERY_STREAM;
	}

	@Override
	protected void doRunQuery() {
		// Only a workspace query working copy can run here; any other type makes the action do
		// nothing.
		if (getScmQueryWorkingCopy() instanceof WorkspaceQueryWorkingCopy) {
			final WorkspaceQueryWorkingCopy workingCopy = (WorkspaceQueryWorkingCopy) getScmQueryWorkingCopy();
			final UIContext uiContext = getUIContext();
			final PlaceSearchCriteria searchInput = workingCopy.getWorkspaceSearchCriteria();
			// Without a UI context or current criteria, for example a new query with no repository
			// or criteria yet, the search is skipped without any message.
			if (uiContext != null && searchInput != null) {
				AbstractSearchAction.openSearch(uiContext, ImagePool.QUERY_STREAM, searchInput, WorkspaceSearchView.class);
			}
		}
	}
}

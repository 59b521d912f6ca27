/*
 * Editor input that stands for either a new workspace query (no wrapper) or an existing one held
 * by a WorkspaceQueryWrapper. The constructors are private, so the two factory methods are the
 * only way to create it. The name and the tooltip both show the wrapped query item's name and fall
 * back to the new-query title when there is no wrapper.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceQueryWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Input for the Workspace Query Editor
 * 
 * 
 */
public class WorkspaceQueryEditorInput extends ScmQueryEditorInput {

	/**
	 * Editor input for a new Workspace Query
	 */
	public static WorkspaceQueryEditorInput newWorkspaceQuery() {
		return new WorkspaceQueryEditorInput();
	}

	/**
	 * Query input for editing a Workspace Query
	 * 
	 * @param workspaceQueryWrapper wrapping a Workspace Query
	 */
	public static WorkspaceQueryEditorInput newForEdit(WorkspaceQueryWrapper workspaceQueryWrapper) {
		return new WorkspaceQueryEditorInput(workspaceQueryWrapper);
	}

	private WorkspaceQueryEditorInput() {
		super();
	}

	private WorkspaceQueryEditorInput(WorkspaceQueryWrapper workspaceQueryWrapper) {
		super(workspaceQueryWrapper);
	}

	@Override
	public String getName() {
		// A null wrapper marks a new query, the case created by newWorkspaceQuery.
		if (getQueryItemWrapper() != null) {
			return getQueryItemWrapper().getQueryItem().getName();
		}
		return Messages.WorkspaceQueryEditorInput_NEW_QUERY_TITLE;
	}

	@Override
	public String getToolTipText() {
		if (getQueryItemWrapper() != null) {
			return getQueryItemWrapper().getQueryItem().getName();
		}
		return Messages.WorkspaceQueryEditorInput_NEW_QUERY_TITLE;
	}

	@Override
    public ImageDescriptor getImageDescriptor() {
		return ImagePool.QUERY_STREAM;
	}
}

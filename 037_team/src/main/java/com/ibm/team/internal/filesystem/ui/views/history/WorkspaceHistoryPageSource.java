/*
 * Supplies history pages for anything adaptable to WorkspaceHistoryViewInput by hosting a
 * WorkspaceHistoryView part on the adapted input. Every other object is passed to the
 * FilesystemHistoryPageSource behaviour. getWorkspaceInstance and getInstance both return one
 * lazily created shared instance.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceHistoryViewInput;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;

import org.eclipse.ui.part.Page;

/**
 * A history page source for workspaces and components
 */
public class WorkspaceHistoryPageSource extends FilesystemHistoryPageSource {

	/**
	 * Created on the first getWorkspaceInstance call and reused after that.
	 */
	private static WorkspaceHistoryPageSource instance;
	
	public static WorkspaceHistoryPageSource getWorkspaceInstance() {
		if (instance == null)
			instance = new WorkspaceHistoryPageSource();
		return instance;
	}
	
	protected WorkspaceHistoryPageSource() {
	}
	
	public boolean canShowHistoryFor(Object object) {
		if (Adapters.hasAdapter(object, WorkspaceHistoryViewInput.class)) {
			return true;
		} else {
			return super.canShowHistoryFor(object);
		}
	}
	
	public Page createPage(Object originalObject) {
		// The page is built on the adapted input, not on the original object.
		Object adaptedObject = Adapters.getAdapter(originalObject, WorkspaceHistoryViewInput.class);
		if (adaptedObject != null) {
			return new HistoryPageHost(new PartFactory(WorkspaceHistoryView.class), adaptedObject, this);
		}
		return super.createPage(originalObject);
	}

	/**
	 * Returns the same shared workspace source, typed as the base source.
	 */
	public static FilesystemHistoryPageSource getInstance() {
	    return getWorkspaceInstance();
	}
}

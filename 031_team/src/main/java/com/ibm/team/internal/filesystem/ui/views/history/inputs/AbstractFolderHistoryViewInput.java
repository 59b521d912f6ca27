/*
 * Supplies History view input for a folder. A factory picks the workspace or baseline variant from
 * the folder's namespace, and the shared code names the input and builds the query that fills the
 * table. No bigger or all-states input exists for a folder, so those methods return null.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.history.queries.FolderHistoryViewQuery;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractFolderHistoryViewInput extends AbstractHistoryViewInput {
	
	/**
	 * Returns null for a namespace that is neither a workspace nor a baseline; both variants start
	 * with no selection tester.
	 */
	public static AbstractHistoryViewInput createHistoryViewInputFor(FolderItemWrapper folderWrapper) {
		ItemNamespace namespace = folderWrapper.getWorkspace();
		
		if (namespace instanceof WorkspaceNamespace) {
			return new FolderInWorkspaceHistoryViewInput(folderWrapper, null);
		}
		if (namespace instanceof BaselineNamespace) {
			return new FolderInBaselineHistoryViewInput(folderWrapper, null);
		}
		return null;
	}
	
	/**
	 * The folder also supplies the namespace, which is read from its workspace.
	 */
	public AbstractFolderHistoryViewInput(FolderItemWrapper itemId,
			IFilter selectionTester) {
		super(itemId, selectionTester);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput#getAllStatesInput()
	 */
	public AbstractHistoryViewInput getAllStatesInput() {
		// Null means no all-repositories input is offered for a folder.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput#getBiggerInputDescription()
	 */
	public String getBiggerInputDescription() {
		// No description is given, matching the null returned by getBiggerInput.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput#getBiggerInput()
	 */
	public AbstractHistoryViewInput getBiggerInput() {
		// No more general input exists for a folder, so callers get null.
		return null;
	}

	/**
	 * Returns the name that this input will show for itself.
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException 
	 */
	public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
		// The focus item is the folder given to the constructor.
		final String name = getFocusItem().getName();
		// With more than one repository registered, the repository label is added; a folder in
		// workspace W with two repositories is named from its name, W and the label, while with
		// one repository only the name and W are used.
		if (getRepository() != null && TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 1) {
			// more than one repository, show the repository name to avoid ambiguity
			String repoName = RepositoryUtils.getLabel(getRepository());
			return NLS.bind(Messages.VersionableHistoryInput_0, new Object[] {name, getNamespaceName(monitor), repoName});
		}
		return NLS.bind(Messages.FileHistoryInput_0, name, getNamespaceName(monitor));
	}

	
	/**
	 * Creates the query associated with this history view
	 * @param runner
	 * @return
	 */
	public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
		// The cast holds because the constructor only accepts a FolderItemWrapper as the focus
		// item.
		return new FolderHistoryViewQuery(getRepository(), getNamespace(), (FolderItemWrapper) getFocusItem(), runner, maxResults);
	}
}

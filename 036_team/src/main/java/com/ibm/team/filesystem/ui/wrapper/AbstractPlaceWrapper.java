package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.history.WorkspaceHistoryPageSource;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceHistoryViewInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.ui.history.IHistoryPageSource;

/**
 * Base for wrappers around a workspace or stream. newWrapper picks the concrete subclass from
 * IWorkspace.isStream().
 */
public abstract class AbstractPlaceWrapper extends ContextWrapper {

	protected AbstractPlaceWrapper(ITeamRepository repoHandle, IWorkspace workspace) {
		super(repoHandle, workspace);
	}

	@Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        // The workspace answers both IWorkspace and IItemHandle requests, so either adapter yields
        // the same object.
        if (adapter == IWorkspace.class) {
            return getWorkspace();
        } else if (adapter == IItemHandle.class) {
            return getWorkspace();
        } else if (adapter == IHistoryPageSource.class) {
            return WorkspaceHistoryPageSource.getInstance();
        } else if (adapter == WorkspaceHistoryViewInput.class) {
        	// A new history input is built on each request, unlike the shared page source above.
        	return new WorkspaceHistoryViewInput(getRepository(), getWorkspace());
        }
        return super.getAdapter(adapter);
    }

    /**
     * Builds a workspace connection for the workspace associated with this wrapper.
     *
     * This method may block while it builds the workspace connection.
     *
     * @param monitor a progress monitor for tracking connection progress
     * @return non-null workspace connection
     * @throws TeamRepositoryException
     */
    public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkspaceConnection(monitor, false /* don't refresh */);
    }

    // -------------------------------------------------------------------------------------------
    // IContextWrapper interface
    // -------------------------------------------------------------------------------------------

    @Override
    public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkspaceConnection(monitor, false /* don't refresh */);
    }

    /**
     * Gets components of this contextwrapper.
     *
     * This method may block while it builds the workspace connection.
     *
     * @param monitor A monitor for tracking progress of this action.
     * @return set of components
     * @throws TeamRepositoryException
     */
    @Override
    public Set<ItemId<IComponent>> getComponents(IProgressMonitor monitor) throws TeamRepositoryException {
        // Blocks if a connection must be built. The ids are copied into a fresh HashSet so callers
        // may modify the result, and duplicate handles collapse to one id.
        IWorkspaceConnection workspaceConnection = getWorkspaceConnection(monitor);
        Set<ItemId<IComponent>> componentIds = new HashSet<ItemId<IComponent>>();
        componentIds.addAll(ItemLists.handlesToIds(workspaceConnection.getComponents()));
        return componentIds;
    }

    /**
     * Builds a workspace connection for the workspace associated with this wrapper.
     *
     * When refreshing, an already known connection is refreshed and returned if there is one.
     *
     * This method may block while it builds the workspace connection.
     *
     * @param monitor a progress monitor for tracking connection progress
     * @param refresh true to force a refresh of the connection, false to accept
     * connections that have been acquired previously.
     * @return non-null workspace connection
     * @throws TeamRepositoryException
     */
    public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor monitor,
            boolean refresh) throws TeamRepositoryException {
        // Only a refresh consults the known-connection cache. If no connection is known, or
        // refresh is false, the workspace manager supplies the connection.
        if (refresh) {
            IWorkspaceConnection connection = WorkspaceUtil.getKnownConnection(getRepository(), getWorkspace());
            if (connection != null) {
                // The known connection is refreshed in place and returned as is, so other holders
                // of it see the refreshed state.
                connection.refresh(monitor);
                return connection;
            }
        }
        return SCMPlatform.getWorkspaceManager(getRepository()).getWorkspaceConnection(getWorkspace(), monitor);
    }

    public final IWorkspace getWorkspace() {
        // The cast assumes the wrapped item is the workspace given to the constructor.
        return (IWorkspace) getItem();
    }

    // -------------------------------------------------------------------------------------------
    // static helpers
    // -------------------------------------------------------------------------------------------

    /**
     * Creates a context wrapper for a workspace.
     *
     * @param workspace non-null workspace
     * @return non-null context wrapper
     */
    public static AbstractPlaceWrapper newWrapper(IWorkspace workspace) {
        // A null workspace fails here with an assertion rather than later in getRepository.
        Assert.isLegal(workspace != null);
        ITeamRepository repo = ClientRepositoryUtil.getRepository(workspace);
        // Streams get a TeamPlaceWrapper and every other workspace gets a ContributorPlaceWrapper.
        if (workspace.isStream())
            return new TeamPlaceWrapper(repo, workspace);
        return new ContributorPlaceWrapper(repo, workspace);
    }

    @Override
    public IContextHandle getContextHandle() {
        return getWorkspace();
    }

    @Override
    public String getContextName() {
        return getWorkspace().getName();
    }
}

/*
 * Static helpers turn item-id strings into typed SCM item handles and resolve repositories,
 * workspace connections and baseline connections from them. Each handle is built by parsing the
 * string as a UUID and passing it to the item type's createItemHandle with null as the third
 * argument. The connection getters create the matching handle and then ask the repository's
 * workspace manager for a connection. The progress-monitor overload of getTeamRepository logs in
 * first, so a repository fetched that way is logged in when it is passed to the connection
 * getters.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IProgressMonitor;

public class CommonUtil {
    
    /**
     * Looks up the repository without logging in; use the overload taking a progress monitor when
     * a logged-in repository is needed.
     */
    public static ITeamRepository getTeamRepository(String repositoryAddress) {
    	return RepositoryUtils.getTeamRepository(repositoryAddress);
    }

    public static IWorkspaceHandle createWorkspaceHandle(ITeamRepository repo, String workspaceItemId) {
		return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(workspaceItemId), null);
    }

    public static IComponentHandle createComponentHandle(ITeamRepository repo, String componentItemId) {
		return (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(componentItemId), null);
    }

    public static IChangeSetHandle createChangeSetHandle(ITeamRepository repo, String changeSetItemId) {
		return (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(changeSetItemId), null);
    }

    public static IBaselineHandle createBaselineHandle(ITeamRepository repo, String baselineItemId) {
    	return (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(baselineItemId), null);
    }

    public static ITeamRepository getTeamRepository(String repositoryAddress, IProgressMonitor progress) throws TeamRepositoryException {
        ITeamRepository repo = RepositoryUtils.getTeamRepository(repositoryAddress);
        // The login runs only when the repository is not already logged in, so repeated calls
        // reuse the existing session instead of logging in again.
        if (!repo.loggedIn()) {
        	repo.login(progress);
        }
        return repo;
    }

    /**
     * dwString is parsed as the workspace item id; the handle is built locally, and the connection
     * request through the workspace manager is what can throw TeamRepositoryException.
     */
    public static IWorkspaceConnection getWorkspace(ITeamRepository repo, String dwString, IProgressMonitor progress)
			throws TeamRepositoryException {
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
		return wm.getWorkspaceConnection(createWorkspaceHandle(repo, dwString), progress);
	}

    public static IBaselineConnection getBaseline(ITeamRepository repo, String baselineItemId, IProgressMonitor progress)
    	throws TeamRepositoryException {
    	IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
    	return wm.getBaselineConnection(createBaselineHandle(repo, baselineItemId), progress);
    }

    /**
     * Despite its name, this only builds a handle from the parsed id and takes no progress
     * monitor.
     */
    public static IBaselineSetHandle getBaselineSet(ITeamRepository repo, String dwString) {
    	return (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(dwString), null);
    }
    
    public static IFolderHandle createFolderHandle(ITeamRepository repo, String folderItemId) {
		return (IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(folderItemId), null);
	}
}

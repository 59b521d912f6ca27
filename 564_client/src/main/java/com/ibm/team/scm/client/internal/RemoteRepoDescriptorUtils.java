/*
 * Static entry points that reach a repository's descriptor task through its workspace manager,
 * either to obtain the descriptor, fetched or cached, or to mark it for refetching.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class RemoteRepoDescriptorUtils {
    private RemoteRepoDescriptorUtils() {}

    public static RemoteRepoDescriptor getRemoteDescriptor(ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        WorkspaceManager mgr = (WorkspaceManager) SCMPlatform.getWorkspaceManager(repo);
        RemoteRepoDescriptorTask task = mgr.getDescriptorTask();
        // All 100 units go to the task. Exceptions from get, such as NotLoggedInException or
        // OperationCanceledException, pass straight through and skip sm.done.
        RemoteRepoDescriptor desc = task.get(sm.newChild(100));
        sm.done();
        return desc;
    }

    /**
     * Reset the cached remote repository descriptor.
     * 
     * @param repo the repository whose cached remote descriptor should be reset.
     */
    public static void resetRemoteDescriptor(ITeamRepository repo) {
        WorkspaceManager mgr = (WorkspaceManager) SCMPlatform.getWorkspaceManager(repo);
        RemoteRepoDescriptorTask task = mgr.getDescriptorTask();
        // Takes effect only after a successful fetch: while a fetch is running, or before one has
        // succeeded, the state stays as it is.
        task.reset();
    }
}

package com.ibm.team.scm.client.internal.isv;

import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * A deliver runnable to be used with
 * {@link IWorkspaceOperationRunner#runDeliver}.
 * <p>
 * @see IWorkspaceOperationRunner
 */
public interface IWorkspaceDeliverRunnable
{
    /**
     * Delivers the given baselines and change sets from the source
     * workspace connection to the target workspace connection.
     * 
     * @param source
     *            the source workspace connection
     * @param target
     *            the target workspace connection
     * @param baselines
     *            the baseline handles that should be delivered
     * @param changeSets
     *            the change set handles that should be delivered
     * @param monitor
     *            a progress monitor
     * @return a report of the results of the deliver
     * @throws TeamRepositoryException
     *             when an error occurs
     */
    public abstract IObjectsResponse deliver(IWorkspaceConnection source,
        IWorkspaceConnection target,
        IBaselineHandle[] baselines,
        IChangeSetHandle[] changeSets,
        IProgressMonitor monitor) throws TeamRepositoryException;
}

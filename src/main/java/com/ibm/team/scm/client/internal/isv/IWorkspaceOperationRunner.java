package com.ibm.team.scm.client.internal.isv;

import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentLockReport;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * A runner which will evaluate advice and/or run processes applicable to a
 * particular operation.
 * </p>
 */
public interface IWorkspaceOperationRunner
{

    /**
     * 
     * The operation to run.
     */
    public interface IWorkspaceOperationRunnable
    {
        /**
         * The operation to run.
         * 
         * @param monitor
         *            progress monitor
         * @throws TeamRepositoryException
         */
        void run(IProgressMonitor monitor) throws TeamRepositoryException;
    }

    /**
     * Run a deliver runnable.
     * @param deliverRunnable
     *            the deliver runnable
     * @param source
     *            the source workspace connection
     * @param updateDTO
     *            the updated versionables and history information
     * @param baselines
     *            the set of baselines being delivered
     * @param changeSets
     *            the set of change sets being delivered
     * @param locks
     *            a list of lock reports specifying locks to be released or the
     *            level to be set after delivery
     * @param monitor
     *            progress monitor
     * @return the delivery report
     * @throws TeamRepositoryException
     */
    public IOperationReport runDeliver(IWorkspaceDeliverRunnable deliverRunnable,
        IWorkspaceConnection source,
        IChangeHistorySyncReport updateDTO,
        List<IBaselineHandle> baselines,
        List<IChangeSetHandle> changeSets,
        List<IComponentLockReport> locks,
        IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Runs a deliver operation with preconditions applied.
     * @param runnable
     *            the operation
     * @param source
     *            the <code>IWorkspaceConnection</code> for the operation
     * @param updateDTO
     *            information about the current state of the source workspace
     * @param baselines
     *            information about the baselines being delivered
     * @param changeSets
     *            information about the change sets being delivered
     * @param monitor
     *            the progress monitor for the operation
     * @return List of <code>IComponentLockReport</code>s
     * @throws TeamRepositoryException
     */
    public List<IComponentLockReport> runDeliverWithPrecondition(IWorkspaceOperationRunnable runnable,
        IWorkspaceConnection source,
        IChangeHistorySyncReport updateDTO,
        List<IBaselineHandle> baselines,
        List<IChangeSetHandle> changeSets,
        IProgressMonitor monitor) throws TeamRepositoryException;

}

/*
 * Administrative client that builds on InteropManager, adding external repository connection
 * management and the discovery of manager, type and value transformer info. Most methods pass
 * straight through to the service from getService(): each begins a task of 100 units on the
 * monitor from getMonitor and closes it in a finally block. Saving and deleting a connection
 * instead run inside a ProcessRunnable passed to processClient().execute. The save runnable
 * carries the saved item back to the caller, and the delete path then also applies the delete to
 * the repository's item manager. Where arguments are checked, the check runs before the monitor is
 * obtained, so a rejected call begins no task.
 */
package com.ibm.team.interop.client.internal;

import com.ibm.team.interop.client.admin.IItemConnectorAdminClient;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Gets every IInteropManager operation from InteropManager and adds the admin operations;
 * ItemConnectorAdminClientLibraryFactory creates instances of it.
 */
public class ItemConnectorAdminClient extends InteropManager implements IItemConnectorAdminClient
{
    /**
     * The context goes to the superclass, which provides the getService(), processClient(),
     * teamRepository() and getMonitor() helpers used throughout this class.
     */
    public ItemConnectorAdminClient(IClientLibraryContext context)
    {
        super(context);
    }

    public IManagerInfoDTO[] getItemManagerInfo(IProgressMonitor monitor) throws TeamRepositoryException
    {
        // The interface allows callers to pass a null monitor, so the value from getMonitor is the
        // one that is begun and finished here.
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.ItemConnectorAdminClient_GET_ITEM_MANAGER_INFO_TASK_NAME, 100);
            return getService().getItemManagerInfo();
        }
        finally
        {
            // done() sits in finally so the task is closed even when the service call throws.
            monitor.done();
        }
    }

    public ITypeInfoDTO[] getItemManagerTypeInfo(IManagerInfoDTO managerInfo,
                                                 IProcessArea processArea,
                                                 IProgressMonitor monitor) throws TeamRepositoryException
    {
        // Only managerInfo is required; processArea may be null, in which case the interface
        // contract limits the result to top-level types and attributes.
        if (managerInfo == null)
        {
            throw new IllegalArgumentException("managerInfo must not be null"); //$NON-NLS-1$
        }
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.ItemConnectorAdminClient_GET_ITEM_MANAGER_TYPE_INFO_TASK_NAME, 100);
            return getService().getItemManagerTypeInfo(managerInfo, processArea);
        }
        finally
        {
            monitor.done();
        }
    }

    public IManagerInfoDTO[] getExternalManagerInfo(IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.ItemConnectorAdminClient_GET_EXTERNAL_MANAGER_INFO_TASK_NAME, 100);
            return getService().getExternalManagerInfo();
        }
        finally
        {
            monitor.done();
        }
    }

    public ITypeInfoDTO[] getExternalManagerTypeInfo(IManagerInfoDTO managerInfo,
                                                     IExternalRepositoryConnection externalConnection,
                                                     IProgressMonitor monitor) throws TeamRepositoryException
    {
        // externalConnection is passed to the service even when null, as the interface allows;
        // only managerInfo is checked.
        if (managerInfo == null)
        {
            throw new IllegalArgumentException("managerInfo must not be null"); //$NON-NLS-1$
        }
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.ItemConnectorAdminClient_GET_EXTERNAL_MAANGER_TYPE_INFO_TASK_NAME, 100);
            return getService().getExternalManagerTypeInfo(managerInfo, externalConnection);
        }
        finally
        {
            monitor.done();
        }
    }

    public ITransformerInfoDTO[] getValueTransformerInfo(IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.ItemConnectorAdminClient_GET_VALUE_TRANSFORMER_INFO_TASK_NAME, 100);
            return getService().getValueTransformerInfo();
        }
        finally
        {
            monitor.done();
        }
    }

    public IExternalRepositoryConnection saveExternalRepositoryConnection(IExternalRepositoryConnection externalConnection,
                                                                          IProgressMonitor monitor)
        throws TeamRepositoryException
    {
        if (externalConnection == null)
        {
            throw new IllegalArgumentException("externalConnection cannot be null"); //$NON-NLS-1$
        }
        // Only a working copy may be saved; any other connection is rejected here, before a
        // runnable is built or a task begins.
        if (!externalConnection.isWorkingCopy())
        {
            throw new IllegalArgumentException("externalConnection must be a working copy"); //$NON-NLS-1$
        }
        // The runnable is created before execute so that the saved item it records can be read
        // back after execute returns.
        SaveExternalRepositoryConnectionRunnable runnable = new SaveExternalRepositoryConnectionRunnable(externalConnection);
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.InteropManager_SAVE_SYNCRULE_TASK_NAME, 100);
            // execute drives the runnable's run method, which performs the server save and hands
            // back the operation report.
            processClient().execute(runnable, Messages.ItemConnectorAdminClient_SAVE_EXTERNAL_CONNECTION_TASK_NAME,
                                    monitor);
            // fSavedItem is set only inside run, so it is read after execute has returned; it is
            // the first client item of the save response.
            IExternalRepositoryConnection savedItem = runnable.getSavedItem();
            return savedItem;
        }
        finally
        {
            monitor.done();
        }
    }

    public void deleteExternalRepositoryConnection(IExternalRepositoryConnectionHandle externalConnectionHandle,
                                                   IProgressMonitor monitor)
        throws TeamRepositoryException
    {
        if (externalConnectionHandle == null)
        {
            throw new IllegalArgumentException("externalConnectionHandle cannot be null"); //$NON-NLS-1$
        }
        // Deletion needs only the handle, so there is no working-copy check as there is on save.
        DeleteExternalRepositoryConnectionRunnable runnable = new DeleteExternalRepositoryConnectionRunnable(externalConnectionHandle);
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.ItemConnectorAdminClient_DELETE_EXTERNAL_CONNECTION_TASK_NAME, 100);
            processClient().execute(runnable,
                                    Messages.ItemConnectorAdminClient_DELETE_EXTERNAL_CONNECTION_TASK_NAME, monitor);
            // After the server delete succeeds, the same handle is applied as a delete to the
            // client's item manager so that the local repository view drops the connection too.
            teamRepository().itemManager().applyItemDeletes(Collections.singletonList(externalConnectionHandle));
        }
        finally
        {
            monitor.done();
        }
    }

    public IExternalRepositoryConnection findExternalRepositoryConnection(String name, IProgressMonitor monitor)
        throws TeamRepositoryException
    {
        // Both null and zero-length names are rejected before the service is asked.
        if ((name == null) || (name.length() == 0))
        {
            throw new IllegalArgumentException("name cannot be null or empty"); //$NON-NLS-1$
        }
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.ItemConnectorAdminClient_FIND_EXTERNAL_CONNECTION_TASK_NAME, 100);
            IExternalRepositoryConnection foundItem = getService().findExternalRepositoryConnection(name);
            // A null result from the service falls through to the return after finally, so the
            // caller gets null when the service finds no connection with that name.
            if (foundItem != null)
            {
                return foundItem;
            }
        }
        finally
        {
            monitor.done();
        }
        return null;
    }

    public IExternalRepositoryConnection[] getAllExternalRepositoryConnections(IProgressMonitor monitor)
        throws TeamRepositoryException
    {
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.ItemConnectorAdminClient_GET_ALL_EXTERNAL_CONNECTIONS_TASK_NAME, 100);
            return getService().getAllExternalRepositoryConnections();
        }
        finally
        {
            monitor.done();
        }
    }

    public ISyncRuleHandle[] findSyncRulesByExternalRepository(IExternalRepositoryConnectionHandle externalConnectionHandle,
                                                               IProgressMonitor monitor)
        throws TeamRepositoryException
    {
        // The handle is required because the service looks up sync rules by this connection.
        if (externalConnectionHandle == null)
        {
            throw new IllegalArgumentException("externalConnectionHandle cannot be null"); //$NON-NLS-1$
        }
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.ItemConnectorAdminClient_FIND_SYNCRULES_FOR_EXTERNAL_CONNECTION_TASK_NAME,
                              100);
            return getService().findSyncRulesByExternalRepository(externalConnectionHandle);
        }
        finally
        {
            monitor.done();
        }
    }

    public void synchronizeOutgoingAllItems(ISyncRuleHandle syncRuleHandle, IProgressMonitor monitor)
        throws TeamRepositoryException
    {
        if (syncRuleHandle == null)
        {
            throw new IllegalArgumentException("syncRuleHandle cannot be null"); //$NON-NLS-1$
        }
        monitor = getMonitor(monitor);
        try
        {
            monitor.beginTask(Messages.ItemConnectorAdminClient_SYNC_OUT_TASK_NAME, 100);
            // The outgoing run happens in the service call; the monitor only frames that call with
            // a single task.
            getService().synchronizeOutgoingAllItems(syncRuleHandle);
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * A non-static inner class, so run can reach the enclosing client's getService(); it holds
     * only the handle to delete.
     */
    private class DeleteExternalRepositoryConnectionRunnable extends ProcessRunnable
    {
        private final IExternalRepositoryConnectionHandle fExternalConnectionHandle;

        public DeleteExternalRepositoryConnectionRunnable(IExternalRepositoryConnectionHandle externalConnectionHandle)
        {
            fExternalConnectionHandle = externalConnectionHandle;
        }

        public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
        {
            // The report stays null when the delete succeeds. A TeamOperationCanceledException is
            // turned into its report rather than propagated, so execute receives the report of the
            // canceled operation; other TeamRepositoryExceptions still propagate.
            IOperationReport report = null;
            try
            {
                getService().deleteExternalRepositoryConnection(fExternalConnectionHandle);
            }
            catch (TeamOperationCanceledException e)
            {
                report = e.getReport();
            }
            return report;
        }
    }

    /**
     * Carries the working copy in and the saved connection out, so the enclosing save method can
     * return what the server stored.
     */
    private class SaveExternalRepositoryConnectionRunnable extends ProcessRunnable
    {
        /**
         * Stays null until run has executed.
         */
        private IExternalRepositoryConnection fSavedItem;
        private final IExternalRepositoryConnection fWorkingCopy;

        public SaveExternalRepositoryConnectionRunnable(IExternalRepositoryConnection workingCopy)
        {
            fWorkingCopy = workingCopy;
        }

        public IExternalRepositoryConnection getSavedItem()
        {
            return fSavedItem;
        }

        public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
        {
            // The service returns an items response, not the item itself, so the saved connection
            // and the operation report are pulled from it separately.
            IItemsResponse response = getService().saveExternalRepositoryConnection(fWorkingCopy);
            // The first client item is cast to a connection and kept; the response's operation
            // report is what run returns to execute.
            fSavedItem = (IExternalRepositoryConnection) response.getFirstClientItem();
            return response.getOperationReport();
        }
    }

}

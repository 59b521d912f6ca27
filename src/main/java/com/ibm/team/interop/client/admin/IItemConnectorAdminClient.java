package com.ibm.team.interop.client.admin;

import com.ibm.team.interop.client.IInteropManager;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The IItemConnectorAdminClient is an interface that is used for resolving
 * sync-rules at administrative tool design time (UI), and for managing
 * operations at runtime.
 */
public interface IItemConnectorAdminClient extends IInteropManager
{
    /**
     * Returns the work item manager types/attrbutes available on the server.
     * 
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return An array of {@link IManagerInfoDTO} that tools can be used to
     *         build the source side data used when creating sync rules.
     * @throws TeamRepositoryException
     */
    public IManagerInfoDTO[] getItemManagerInfo(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the item (work item) manager types/attributes available on the
     * server for a given process area.
     * 
     * @param managerInfo
     *            the source manager information
     * @param processArea
     *            the process area (if null, only top level types/attributes are
     *            returned)
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return An array of {@link ITypeInfoDTO} that tools can be used to
     *         build the source side data used when creating sync rules.
     * @throws TeamRepositoryException
     */
    public ITypeInfoDTO[] getItemManagerTypeInfo(IManagerInfoDTO managerInfo,
                                                 IProcessArea processArea,
                                                 IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the external repository managers available in this Jazz
     * environment.
     * 
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return An array of {@link IManagerInfoDTO} that tools can be used to
     *         build the target side data used when creating sync rules.
     * @throws TeamRepositoryException
     */
    public IManagerInfoDTO[] getExternalManagerInfo(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the external repository managers type/attribute available in this
     * Jazz environment for a given external repository connection.
     * 
     * @param managerInfo
     *            the target manager information
     * @param externalConnection
     *            An existing external connection descriptor (can be null).
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return An array of {@link ITypeInfoDTO} that tools can be used to build
     *         the target side data used when creating sync rules.
     * @throws TeamRepositoryException
     */
    public ITypeInfoDTO[] getExternalManagerTypeInfo(IManagerInfoDTO managerInfo,
                                                     IExternalRepositoryConnection externalConnection,
                                                     IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the value transformers known to the server, for use when building sync rules. A null
     * progress monitor is accepted, as in the other methods.
     */
    public ITransformerInfoDTO[] getValueTransformerInfo(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Saves an external repository connection and returns the saved item read from the service
     * response. The connection must be non-null and a working copy, otherwise
     * IllegalArgumentException is thrown before any task begins. The save runs as a process
     * operation through the process client.
     */
    public IExternalRepositoryConnection saveExternalRepositoryConnection(IExternalRepositoryConnection externalConnection,
                                                                          IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Deletes an external repository connection on the server, then removes the handle from the
     * client item manager. The handle must not be null. The client-side removal happens only if
     * the process operation returns without throwing.
     */
    public void deleteExternalRepositoryConnection(IExternalRepositoryConnectionHandle externalConnectionHandle,
                                                   IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Finds an external repository connection by its name. A null or empty name throws
     * IllegalArgumentException. Returns null when the service finds no connection with that name.
     */
    public IExternalRepositoryConnection findExternalRepositoryConnection(String name, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Returns every external repository connection that the server service reports.
     */
    public IExternalRepositoryConnection[] getAllExternalRepositoryConnections(IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Finds SyncRules associated with the provided external repository
     * connection.
     * 
     * @param externalConnectionHandle
     *            ExternalRepositoryConnnectionHandle used to find SyncRules.
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return An array of {@link ISyncRuleHandle} objects.
     * @throws TeamRepositoryException
     */
    public ISyncRuleHandle[] findSyncRulesByExternalRepository(IExternalRepositoryConnectionHandle externalConnectionHandle,
                                                               IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * run an outgoing SyncRule
     * 
     * @param syncRuleHandle
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void synchronizeOutgoingAllItems(ISyncRuleHandle syncRuleHandle, IProgressMonitor monitor)
        throws TeamRepositoryException;
}

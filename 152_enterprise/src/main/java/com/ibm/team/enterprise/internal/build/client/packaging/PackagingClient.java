/*
 * Client-side packaging library bound to one IClientLibraryContext, which supplies both the team
 * repository and the remote service interfaces. The three package creation methods follow one
 * pattern. callCancelableService runs an anonymous service runnable under the caller's monitor;
 * that runnable builds the matching ProcessRunnable, hands it to the repository's process client
 * service and returns the runnable's reportData, cast to a work item handle. The summary, children
 * and output queries skip that path and call IPackagingService directly through getService.
 * getAllOutputs wraps the service result together with the query service in a
 * QueryResultsIterator.
 */
package com.ibm.team.enterprise.internal.build.client.packaging;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.build.client.packaging.IPackagingClient;
import com.ibm.team.enterprise.build.client.packaging.QueryResultsIterator;
import com.ibm.team.enterprise.internal.build.client.packaging.nls.Messages;
import com.ibm.team.enterprise.packaging.common.IPackagingService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of the packaging client. Package creation operations run through the process
 * service to handle process advice.
 */
public class PackagingClient extends EventSource implements IPackagingClient {

    /**
     * Set once in the constructor; every repository lookup and service interface lookup goes
     * through it.
     */
    private final IClientLibraryContext fContext;

    public PackagingClient(IClientLibraryContext context) {
        fContext = context;
    }

    protected IClientLibraryContext getContext() {
        return fContext;
    }

    protected ITeamRepository getRepository() {
        return fContext.teamRepository();
    }

    /**
     * The context hands back Object, so the cast to T is unchecked and is only verified where the
     * caller uses the result. The runnables in this package reach the packaging service through
     * this method.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> clazz) {
        return (T) getContext().getServiceInterface(clazz);
    }

    /**
     * @see com.ibm.team.enterprise.packaging.common.IPackagingService#createPackageFromWorkItems2(com.ibm.team.workitem.common.model.IWorkItemHandle[],
     *      com.ibm.team.build.common.model.IBuildDefinitionHandle, boolean, String, String, String,
     *      boolean, String)
     */
    @Override
    public IWorkItemHandle createPackageFromWorkItems(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle packageBuildDefinitionHandle,
            final boolean includeWorkItemChildren, final String includeShiplist,
            final String excludeShiplist, final String containerMappings,
            final boolean workItemPackaging, final String timestamp, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // The inner runnable gets its progressMonitor from the context's callCancelableService,
        // and that is the monitor handed on to the process service.
        return (IWorkItemHandle) callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
                PackageWorkItemsRunnable runnable = new PackageWorkItemsRunnable(PackagingClient.this,
                        workItemHandles, packageBuildDefinitionHandle, includeWorkItemChildren,
                        includeShiplist, excludeShiplist, containerMappings, workItemPackaging, timestamp);
                IProcessClientService processService = (IProcessClientService) getRepository()
                        .getClientLibrary(IProcessClientService.class);
                // execute calls the runnable's run, which sets reportData. Reading the field on
                // the next line depends on execute having returned, so these two steps must stay
                // in this order.
                processService.execute(runnable, Messages.PackagingClient_REQUEST_PACKAGE_OPERATION_NAME,
                        progressMonitor);
                // Null when the service returned no client objects; otherwise it is the first
                // client object, which the outer method casts to IWorkItemHandle.
                return runnable.reportData;
            }
        });
    }

    /**
     * @see com.ibm.team.enterprise.build.client.packaging.IPackagingClient#createPackageFromWorkItems2(com.ibm.team.workitem.common.model.IWorkItemHandle[],
     *      com.ibm.team.build.common.model.IBuildDefinitionHandle,
     *      com.ibm.team.build.common.model.IBuildProperty[],
     *      com.ibm.team.build.common.model.IBuildProperty[],
     *      com.ibm.team.build.common.model.IBuildProperty[], IProgressMonitor)
     */
    @Override
    public IWorkItemHandle createPackageFromWorkItems2(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle packageBuildDefinitionHandle, final IBuildProperty[] packagingProperties,
            final IBuildProperty[] newBuildProperties, final IBuildProperty[] deletedBuildProperties,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Same flow as createPackageFromWorkItems, but the runnable sends separate packaging, new
        // and deleted property arrays instead of ship lists and mappings.
        return (IWorkItemHandle) callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
                PackageWorkItemsWithPropertiesRunnable runnable = new PackageWorkItemsWithPropertiesRunnable(
                        PackagingClient.this, workItemHandles, packageBuildDefinitionHandle,
                        packagingProperties, newBuildProperties, deletedBuildProperties);
                IProcessClientService processService = (IProcessClientService) getRepository()
                        .getClientLibrary(IProcessClientService.class);
                processService.execute(runnable, Messages.PackagingClient_REQUEST_PACKAGE_OPERATION_NAME,
                        progressMonitor);
                // Carries the first client object of the response, or null when there was none.
                return runnable.reportData;
            }
        });
    }

    /**
     * @see com.ibm.team.enterprise.packaging.common.IPackagingService#createPackage(com.ibm.team.build.common.model.IBuildDefinitionHandle,
     *      com.ibm.team.build.common.model.IBuildProperty[])
     */
    @Override
    public IWorkItemHandle createPackage(final IBuildDefinitionHandle packageBuildDefinitionHandle,
            final IBuildProperty[] newAndModifiedBuildProperties, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Same flow again with CreatePackageRunnable, which needs no work items, only the build
        // definition and its new and modified properties.
        return (IWorkItemHandle) callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
                CreatePackageRunnable runnable = new CreatePackageRunnable(PackagingClient.this,
                        packageBuildDefinitionHandle, newAndModifiedBuildProperties);
                IProcessClientService processService = (IProcessClientService) getRepository()
                        .getClientLibrary(IProcessClientService.class);
                processService.execute(runnable, Messages.PackagingClient_REQUEST_PACKAGE_OPERATION_NAME,
                        progressMonitor);
                // This runnable fills reportData from the second client object, so a response with
                // a single object yields null here.
                return runnable.reportData;
            }
        });
    }

    /**
     * All three package creation methods route through this protected method, so a subclass that
     * overrides it changes how every cancelable call is made.
     */
    protected Object callCancelableService(IProgressMonitor progressMonitor,
            IClientLibraryContext.IServiceRunnable serviceRunnable) throws TeamRepositoryException {
        return getContext().callCancelableService(serviceRunnable, progressMonitor);
    }

    /**
     * @see com.ibm.team.enterprise.packaging.common.IPackagingService#getWorkItemPackagingSummary(com.ibm.team.workitem.common.model.IWorkItemHandle[],
     *      boolean, com.ibm.team.build.common.model.IBuildDefinition)
     */
    @Override
    public String getWorkItemPackagingSummary(IWorkItemHandle[] workItemHandles,
            boolean includeWorkItemChildren, IBuildDefinition packageDefinition, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // This is a direct service call: it does not go through callCancelableService or the
        // process service, so no process advice runs for it.
        return getService(IPackagingService.class).getWorkItemPackagingSummary(workItemHandles, includeWorkItemChildren,
                packageDefinition);
    }

    /**
     * @see com.ibm.team.enterprise.packaging.common.IPackagingService#getWorkItemPackagingSummary2(com.ibm.team.workitem.common.model.IWorkItemHandle[],
     *      java.lang.String[], com.ibm.team.build.common.model.IBuildDefinition)
     */
    @Override
    public String getWorkItemPackagingSummary2(IWorkItemHandle[] workItemHandles, String[] properties,
            IBuildDefinition packageDefinition, IProgressMonitor monitor) throws TeamRepositoryException {
        // Same direct call as getWorkItemPackagingSummary, with a string array of properties in
        // place of the child inclusion flag.
        return getService(IPackagingService.class).getWorkItemPackagingSummary2(workItemHandles,
                properties, packageDefinition);
    }

    /**
     * @see com.ibm.team.enterprise.packaging.common.IPackagingService#getChildrenWorkItems(com.ibm.team.workitem.common.model.IWorkItemHandle[])
     */
    @Override
    public String getChildrenWorkItems(IWorkItemHandle[] workItemHandles)
            throws TeamRepositoryException {
        // Returns the service's answer for the given handles as a single string, without going
        // through the process service.
        return getService(IPackagingService.class).getChildrenWorkItems(workItemHandles);
    }

    /**
     * Gets the query service
     * @return IQueryService
     */
    public IQueryService getQueryService() {
        return getService(IQueryService.class);
    }

    @Override
    public QueryResultsIterator getAllOutputs(UUID buildDefinition)
            throws TeamRepositoryException {
        // The one-argument form is the same as passing Boolean.FALSE for hfs.
        return getAllOutputs(buildDefinition, Boolean.FALSE);
    }

    @Override
    public QueryResultsIterator getAllOutputs(UUID buildDefinition, Boolean hfs)
            throws TeamRepositoryException {
        // The service call runs before the iterator is built; the iterator is given the query
        // service along with that call's result.
        return new QueryResultsIterator(getQueryService(), getService(IPackagingService.class).getAllOutputs(buildDefinition, hfs));
    }

}

/*
 * Asks the packaging service to create a package from a set of work items. Child inclusion, the
 * include and exclude ship lists, container mappings, a work item packaging flag and a timestamp
 * are all fixed at construction. PackagingClient.createPackageFromWorkItems wraps this runnable in
 * a cancelable service call and passes it to the process client service, whose execute invokes
 * run. run then leaves its result in reportData for the caller to read after execute returns.
 */
package com.ibm.team.enterprise.internal.build.client.packaging;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.packaging.common.IPackagingService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;

class PackageWorkItemsRunnable extends ProcessRunnable {

    final PackagingClient packagingClient;
    private final IWorkItemHandle[] workItemHandles;
    private final IBuildDefinitionHandle packageBuildDefinitionHandle;
    private final boolean includeWorkItemChildren;
    private final String includeShiplist;
    private final String excludeShiplist;
    private final String containerMappings;
    private final boolean workItemPackaging;
    private final String timestamp;
    /**
     * Null until run completes with at least one client object; it is written by run and read by
     * the creating PackagingClient method after execute returns.
     */
    public Object reportData;

    PackageWorkItemsRunnable(PackagingClient packagingClient, IWorkItemHandle[] workItemHandles,
            IBuildDefinitionHandle packageBuildDefinitionHandle, boolean includeWorkItemChildren,
            String includeShiplist, String excludeShiplist, String containerMappings, boolean workItemPackaging, String timestamp) {
        this.packagingClient = packagingClient;
        this.workItemHandles = workItemHandles;
        this.packageBuildDefinitionHandle = packageBuildDefinitionHandle;
        this.includeWorkItemChildren = includeWorkItemChildren;
        this.includeShiplist = includeShiplist;
        this.excludeShiplist = excludeShiplist;
        this.containerMappings = containerMappings;
        this.workItemPackaging = workItemPackaging;
        this.timestamp = timestamp;
    }

    public IOperationReport run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
        IObjectsResponse response = packagingClient.getService(IPackagingService.class).createPackageFromWorkItems2(workItemHandles,
                packageBuildDefinitionHandle, includeWorkItemChildren, includeShiplist, excludeShiplist, containerMappings,
                workItemPackaging, timestamp);
        // Unlike CreatePackageRunnable, this takes the first client object; an empty array leaves
        // reportData null and the operation report is still returned.
        if (response.getClientObjects().length > 0) {
            reportData = response.getClientObjects()[0];
        }
        return response.getOperationReport();
    }

}

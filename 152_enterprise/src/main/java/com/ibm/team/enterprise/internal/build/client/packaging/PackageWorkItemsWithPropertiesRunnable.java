/*
 * Asks the packaging service to create a package from work items using three property arrays:
 * packaging properties, new build properties and deleted build properties.
 * PackagingClient.createPackageFromWorkItems2 constructs this runnable and runs it through the
 * process client service. run calls createPackageFromWorkItems3 on the service, keeps the first
 * returned client object in reportData and returns the operation report so process advice can act
 * on it.
 */
package com.ibm.team.enterprise.internal.build.client.packaging;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.packaging.common.IPackagingService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;

class PackageWorkItemsWithPropertiesRunnable extends ProcessRunnable {

    final PackagingClient packagingClient;
    private final IWorkItemHandle[] workItemHandles;
    private final IBuildDefinitionHandle packageBuildDefinitionHandle;
    private final IBuildProperty[] packagingProperties;
    private final IBuildProperty[] newBuildProperties;
    private final IBuildProperty[] deletedBuildProperties;
    /**
     * Stays null unless the service response has at least one client object; the caller reads it
     * only after the process service has finished run.
     */
    public Object reportData;

    PackageWorkItemsWithPropertiesRunnable(PackagingClient packagingClient, IWorkItemHandle[] workItemHandles,
            IBuildDefinitionHandle packageBuildDefinitionHandle, IBuildProperty[] packagingProperties,
            IBuildProperty[] newBuildProperties, IBuildProperty[] deletedBuildProperties) {
        this.packagingClient = packagingClient;
        this.workItemHandles = workItemHandles;
        this.packageBuildDefinitionHandle = packageBuildDefinitionHandle;
        this.packagingProperties = packagingProperties;
        this.newBuildProperties = newBuildProperties;
        this.deletedBuildProperties = deletedBuildProperties;
    }

    public IOperationReport run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
        IObjectsResponse response = packagingClient.getService(IPackagingService.class).createPackageFromWorkItems3(
                workItemHandles, packageBuildDefinitionHandle, packagingProperties, newBuildProperties,
                deletedBuildProperties);
        // Index 0 is read only when the array is non-empty, so an empty response cannot cause an
        // index error here.
        if (response.getClientObjects().length > 0) {
            reportData = response.getClientObjects()[0];
        }
        return response.getOperationReport();
    }

}

/*
 * Runs a server-side package creation for one package build definition and its new and modified
 * build properties, as a process-advised operation. PackagingClient.createPackage builds this
 * runnable and hands it to the process client service, which calls run. run stores the second
 * client object of the response in reportData, and the caller reads that field once execute
 * returns.
 */
package com.ibm.team.enterprise.internal.build.client.packaging;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.packaging.common.IPackagingService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class CreatePackageRunnable extends ProcessRunnable {

    final PackagingClient packagingClient;
    private final IBuildDefinitionHandle packageBuildDefinitionHandle;
    private final IBuildProperty[] newAndModifiedBuildProperties;
    public Object reportData;

    CreatePackageRunnable(PackagingClient packagingClient, IBuildDefinitionHandle packageBuildDefinitionHandle,
            IBuildProperty[] newAndModifiedBuildProperties) {
        this.packagingClient = packagingClient;
        this.packageBuildDefinitionHandle = packageBuildDefinitionHandle;
        this.newAndModifiedBuildProperties = newAndModifiedBuildProperties;
    }

    public IOperationReport run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
        IObjectsResponse response = packagingClient.getService(IPackagingService.class).createPackage(
                packageBuildDefinitionHandle, newAndModifiedBuildProperties);
        // Only the element at index 1 is kept, so a response with zero or one client objects
        // leaves reportData null while the operation report is still returned.
        if (response.getClientObjects().length > 1) {
            reportData = response.getClientObjects()[1];
        }
        return response.getOperationReport();
    }
}

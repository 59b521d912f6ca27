/*
 * Runs the server-side metadata promotion inside a process runnable and keeps the value of the
 * returned build property for the caller. The constructor only stores its handles. `run` makes one
 * promotion service call, keeps the property value from the response and returns the operation
 * report.
 */
package com.ibm.team.enterprise.internal.promotion.client;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.promotion.common.IPromotionService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IProgressMonitor;

class PromoteMetadataRunnable extends ProcessRunnable {
    /**
     * Stays null until `run` has set it. `internalPromoteMetadata` in `PromotionClient` reads it
     * right after `processService.execute` returns, so this field is the only path the metadata
     * string takes back to the caller.
     */
    public String fMetadataInfo;
    private final PromotionClient client;
    private final IBuildResultHandle sourceBuildResultHandle;
    private final IWorkspaceHandle sourceStreamHandle;
    private final IWorkspaceHandle targetStreamHandle;
    private final IBaselineHandle[] baselineHandles;

    PromoteMetadataRunnable(PromotionClient client, IBuildResultHandle sourceBuildResultHandle,
            IWorkspaceHandle sourceStreamHandle, IWorkspaceHandle targetStreamHandle,
            IBaselineHandle[] baselineHandles) {
        this.client = client;
        this.sourceBuildResultHandle = sourceBuildResultHandle;
        this.sourceStreamHandle = sourceStreamHandle;
        this.targetStreamHandle = targetStreamHandle;
        this.baselineHandles = baselineHandles;
    }

    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
        // The service comes from the owning client's `getService`. All four handles are passed
        // through unchanged.
        IObjectsResponse response = client.getService(IPromotionService.class).promoteMetadata(sourceBuildResultHandle,
                sourceStreamHandle, targetStreamHandle, baselineHandles);

        // The ClientObjects[0] is an IBuildProperty
        IBuildProperty property = (IBuildProperty) response.getClientObjects()[0];
        fMetadataInfo = property.getValue();

        // Only the operation report goes back through the return value. The metadata value travels
        // separately in `fMetadataInfo`.
        return response.getOperationReport();
    }
}

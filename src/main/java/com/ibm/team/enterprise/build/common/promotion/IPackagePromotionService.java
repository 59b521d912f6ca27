/*
 * Declares one operation that delivers change sets from a source stream to a target stream.
 */
package com.ibm.team.enterprise.build.common.promotion;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Non-public interface for PackagePromotionService.
 */
public interface IPackagePromotionService {

    /**
     * The returned report separates gap, conflict, already-delivered and delivered change sets and
     * records success or a failure message.
     */
    public IDeliveryReport deliverChangeSets(IWorkspaceHandle sourceStream, IWorkspaceHandle targetStream, IChangeSetHandle[] changeSetHandles,
            boolean previewOnly) throws TeamRepositoryException;

}

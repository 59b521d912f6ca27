/*
 * Declares the operations for loading, saving, changing, deleting, flagging and listing package
 * items, each scoped to a project area and reporting failure as TeamRepositoryException.
 */
package com.ibm.team.enterprise.packaging.common.emf;

import com.ibm.team.enterprise.packaging.common.model.IPackage;
import com.ibm.team.enterprise.packaging.common.model.IPackageHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public interface IPackageEMFService
 {

    IPackage getPackage(UUID packageItemId, UUID projectAreaId) throws TeamRepositoryException;

    /**
     * Returns only a handle; getPackage loads the full item from its UUID and project area.
     */
    IPackageHandle saveNewPackage(IPackage packageItem) throws TeamRepositoryException;

    IPackageHandle modifyPackage(IPackage packageItem) throws TeamRepositoryException;

    void deletePackage(UUID packageItemId, UUID projectAreaId) throws TeamRepositoryException;
    
    /**
     * Separate from deletePackage; getPackagesMarkedForDeletion lists the flagged items.
     */
    void markedForDeletion(UUID packageItemId, UUID projectAreaId) throws TeamRepositoryException;

    IPackageHandle[] getAllPackageHandles(UUID projectAreaId) throws TeamRepositoryException;

    IPackageHandle[] getLastFivePackageHandles(UUID projectAreaId) throws TeamRepositoryException;

    IPackageHandle[] getPackagesMarkedForDeletion(UUID projectAreaId) throws TeamRepositoryException;
    
    /**
     * Unlike the listing methods above, returns one handle, found by a product string.
     */
    IPackageHandle getResultsQueryingForPackage(final String product, UUID projectAreaId) throws TeamRepositoryException;
}

package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Server-side interface for consumers of the license key extension
 * point (com.ibm.team.repository.server.license_key_contributor).
 *
 */
public interface ILicenseExtensionContributionService {

    /**
     * The contributor array is promised non-null only while runWithKeyContributors runs, so it
     * should not be kept afterward. E lets the handler's checked exception pass through
     * withLicenseKeyContributors unchanged.
     */
    public interface KeyContributorHandler<O, E extends TeamRepositoryException> {

        /**
         * Run the given block while the list of extension point contributors is non-null. 
         * @param contributors list that is guaranteed to persist during the operation.
         * @return the result of the block
         * @throws E if the given code throws E
         */
        O runWithKeyContributors(LicenseKeyContributorWithId[] contributors) throws E;
    }

    /**
     * Wait for the license contribution utility to be initialized and then 
     * execute the block, ensuring that the list of contributors will remain non-null
     * during its execution.
     * @param handler block to run.
     * @return the result of calling back.
     * @throws E if the given handler throws E
     */
    public <O, E extends TeamRepositoryException> O withLicenseKeyContributors(KeyContributorHandler<O, E> handler) throws E;

}

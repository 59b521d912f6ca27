/*
 * Extends the external license provider contract with a checkout that also takes a product ID;
 * renewal, return and status are redeclared with unchanged signatures, so a lease ID from this
 * checkout feeds renewLicense and returnLicense.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public interface IExternalLicenseServiceProvider2 extends IExternalLicenseServiceProvider {

    public IExternalLicenseCheckoutResult checkoutLicense(List<IExternalFeature> features, String userName, String hostName, String productId)
            throws TeamRepositoryException, ExternalLicenseNotGrantedException;

    /**
     * leaseId is the value getUUID returns on the checkout result.
     */
    @Override
    public long renewLicense(String leaseId) throws TeamRepositoryException, ExternalLicenseLeaseNotFoundException, ExternalLicenseNotGrantedException;

    @Override
    public void returnLicense(String leaseId) throws TeamRepositoryException;

    @Override
    public IStatus getStatus() throws TeamRepositoryException;
}

package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Lease lifecycle for external license features. checkoutLicense takes a non-empty feature list
 * and returns a lease UUID. renewLicense extends that lease and returns the new expiration.
 * returnLicense ends it. ExternalLicenseNotGrantedException means the lease cannot be granted or
 * renewed at the current time. TeamRepositoryException is reserved for internal errors unrelated
 * to the lease. renewLicense throws ExternalLicenseLeaseNotFoundException for a lease that is no
 * longer active or was already returned.
 */
public interface IExternalLicenseServiceProvider {
    
    /**
     * @param features a non empty list of features. Each feature ID is case-sensitive.
     * @param username name of the user currently logged in to the server.
     * @param hostname the fully-qualified name (FQDN) or the IP address of the client system that originated the 
     *                 request for the license feature.
     * @return a lease of the external feature(s). Internal usage never returns <code>null</code>.
     * @throws TeamRepositoryException in case of internal server errors unrelated to the feature lease.
     * @throws ExternalLicenseNotGrantedException in case the feature lease cannot be granted at current time.
     */
    public IExternalLicenseCheckoutResult checkoutLicense(List<IExternalFeature> features, String username, String hostname)
            throws TeamRepositoryException, ExternalLicenseNotGrantedException;
  
    /**
     * @param uuid the previously uuid returned by the {@link #checkoutLicense(List, String, String)} method. Must be non <code>null</code>.
     * @return the expiration of the renewed feature(s) lease.
     * @throws TeamRepositoryException in case of internal server errors unrelated to the feature lease.
     * @throws ExternalLicenseLeaseNotFoundException in case the lease of the feature(s) is not found (e.g not currently active or already returned).
     * @throws ExternalLicenseNotGrantedException in case the feature lease cannot be renewed at current time.
     */
    public long renewLicense(String uuid) throws TeamRepositoryException, ExternalLicenseLeaseNotFoundException, ExternalLicenseNotGrantedException;
  
    /**
     * @param uuid the uuid returned by the {@link #checkoutLicense(List, String, String)} method. Must be non <code>null</code>.
     * @throws TeamRepositoryException in case of internal server errors unrelated to the feature lease.
     */
    public void returnLicense(String uuid) throws TeamRepositoryException;
    
    /**
     * @return a status which describes the current state of the external license provider.
     * @throws TeamRepositoryException in case of internal server errors.
     */
    public IStatus getStatus() throws TeamRepositoryException;

}

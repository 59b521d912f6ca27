package com.ibm.team.repository.service;

/**
 * One granted external license lease. Its UUID is never null and identifies the lease to
 * renewLicense and returnLicense.
 */
public interface IExternalLicenseCheckoutResult {
    
    /**
     * @return the uuid identifying the lease of the external license feature. Never <code>null</code>.
     * @see IExternalLicenseServiceProvider#renewLicense(String)
     */
    public String getUUID();
    
    /**
     * The expiration of the license could be used to organize the renewal of the license.
     *  
     * @return the time when the external license expires for this checkout.
     */
    public long getExpiration();
    
}

package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;

/**
 * Lease lifecycle for license tokens. checkoutTokens takes tokenCount tokens for a user and
 * returns a lease. renewTokens extends that lease and returns the new expiration. returnTokens
 * releases it. Leases expire, so renewTokens can throw TokenLeaseNotFoundException even for an id
 * that was valid earlier. TeamRepositoryException here signals that the leases changed between
 * this call and an earlier one. getUsedTokenCount and getFreeTokenCount are snapshots for enabling
 * or disabling the request UI.
 */
public interface ILicenseTokenProviderService {
    
    /**
     * @param tokenCount number of tokens (licenses) requested by the user currently logged 
     *        in to the server.
     * @return a token (license) lease.
     * @throws TokensNotGrantedException in case the requested number of tokens (licenses) 
     *        cannot be granted.
     */
    public ITokenCheckoutResult checkoutTokens(int tokenCount, String username) 
        throws TokensNotGrantedException;

    /**
     * @param leaseId the identifying an existing token lease.
     * @return the expiration time of the renewed lease.
     * @throws TokenLeaseNotFoundException in case the specified lease cannot be renewed
     *        (note that due to the expiration of leases, even a lease that existed before
     *        may not be found anymore).
     * @throws TeamRepositoryException in case the leases changed in between this call and
     *        a previous method to this from outside.
     */
    public long renewTokens(String leaseId) throws TokenLeaseNotFoundException, TeamRepositoryException;
    
    /**
     * @param leaseId the identifying an existing token lease.
     * @throws TeamRepositoryException in case the leases changed in between this call and
     *        a previous method to this from outside.
     */
    public void returnTokens(String leaseId) throws TeamRepositoryException;

    /**
     * @return the number of currently used tokens (for possibly en- or disabling the UI for
     *        requesting tokens (licenses)).
     * @throws TeamRepositoryException in case the leases changed in between this call and
     *        a previous method to this from outside.
     */
    public int getUsedTokenCount() throws TeamRepositoryException;
    
    /**
     * @return the number of free tokens (for possibly en- or disabling the UI for
     *        requesting tokens (licenses)).
     * @throws TeamRepositoryException in case the leases changed in between this call and
     *        a previous method to this from outside.
     */
    public int getFreeTokenCount() throws TeamRepositoryException;
    
    /**
     * @return a status which describes the current state of the external token provider.
     * @throws TeamRepositoryException in case of internal server errors.
     */
    public IStatus getStatus() throws TeamRepositoryException;
    
}

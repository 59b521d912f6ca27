package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Sends checkouts, renewals and returns to external license providers. A lease is addressed by its
 * lease id together with the providerId from IExternalLicenseLease.getProviderId. For a license
 * checkout, every feature must be served by the chosen provider. A null providerId lets any
 * candidate provider be chosen. renewLicense returns 0 when renewal fails. Tokens and licenses
 * have separate renew and return calls, and a lease must go back through the matching pair.
 */
public interface IExternalLicenseService {

	/**
	 * Checkout a set of feature licenses using the registered provider that
	 * supports the feature set. The providerId is used to direct the request to
	 * a specific provider in the case an administrator wishes to direct traffic
	 * to a preferred license server. Note that all of the features must be
	 * served by the specified provider. If providerId is null, then an arbitrary
	 * provider will be chosen from the candidate list.
	 * 
	 * @param featureSet set of named features
	 * @param providerId if specified use this provider else search for a candidate provider
	 * @param userId user to which the leases will be registered
	 * @param operationId id of the operation which originated the request
	 * @param applicationId id of the application which originated the request
	 * @return object which contains the lease information
	 * @throws TeamRepositoryException if something goes wrong
	 */
	IExternalLicenseLease checkoutLicense(ExternalFeatureSet featureSet, String providerId, String userId, String operationId, String applicationId) throws TeamRepositoryException;

	/**
     * Checkout service tokens for the registered provider
     * 
     * @param providerId 
     * @param tokenCost number of access tokens to request to the provider
     * @param userId user to which the leases will be registered
     * @param operationId id of the operation which originated the request
     * @param applicationId id of the application which originated the request
     * @return object which contains the lease information
     * @throws TeamRepositoryException if something goes wrong
     */
	IExternalLicenseLease checkoutTokens(String providerId, int tokenCost, String userId, String operationId, String applicationId) throws TeamRepositoryException;
	
	/**
	 * Determines if the service token renewal was successful based
	 * on the success or failure of the call and the return value
	 * result.
	 * 
	 * @param leaseId of the token lease to renew
	 * @param providerId of the provider
	 * @return a new time duration for renewal in billable units
	 * 
	 * @throws TeamRepositoryException if something goes wrong
	 */
	long renewTokens(String leaseId, String providerId) throws TeamRepositoryException;
	
	/**
	 * Determines if the license renewal was successful based
	 * on the success or failure of the call and the return value
	 * result.
	 * 
	 * @param leaseId of the license lease to renew
	 * @param providerId of the provider 
	 * @return a new time duration for renewal in billable units, or 0 if unsuccessful
	 * 
	 * @throws TeamRepositoryException if something goes wrong
	 */
	long renewLicense(String leaseId, String providerId) throws TeamRepositoryException;

	/**
	 * Return external license checkouts to the proper provider
	 * 
	 * @param leaseId id of the external license lease to be returned
	 * @param providerId of the provider
	 * 
	 * @throws TeamRepositoryException if something goes wrong
	 */
	void returnLicense(String leaseId, String providerId) throws TeamRepositoryException;

	/**
	 * Return external token checkouts to the proper provider
	 * 
	 * @param leaseId id of the external token lease to be returned
	 * @param providerId of the provider
	 * 
	 * @throws TeamRepositoryException if something goes wrong
	 */
	void returnTokens(String leaseId, String providerId) throws TeamRepositoryException;

}

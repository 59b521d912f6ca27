package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ILicenseTokenProviderService;
import com.ibm.team.repository.service.ITokenCheckoutResult;

/**
 * Service interface for license tokens.
 * 
 * <p><b>This interface is not part of an API. It may be changed or removed without any notice.</b></p> 
 */
public interface ILicenseTokenService {

    public final static String PROPERTY_TOKEN_PROVIDER_SERVICE = "tokenProviderService"; //$NON-NLS-1$

	ITokenCheckoutResult checkoutTokens(final int numTokens, final String licenseId, final String groupName, final String tokenPool) throws TeamRepositoryException;
	/**
	 * The uuid names a lease from checkoutTokens. Both returnTokens and renewTokens act on that
	 * lease.
	 */
	void returnTokens(String uuid) throws TeamRepositoryException;
	/**
	 * The Jazz token client returns the lease expiration from the server for this call.
	 */
	long renewTokens(String uuid) throws TeamRepositoryException;
	int getUsedTokenCount() throws TeamRepositoryException;
	int getFreeTokenCount() throws TeamRepositoryException;
    LicenseTokenProviderServiceElementDescriptor[] getProviders();
    String getConfiguredProviderId();
    
    /**
     * Sets the currently configured provider.  
     * 
     * @param providerId
     * @throws TeamRepositoryException
     */
    void setProviderId(String providerId) throws TeamRepositoryException;
    ILicenseTokenProviderService getProvider(String providerId);
    /**
     * Unlike getProvider, this resolves the provider from configuration and so may throw.
     */
    ILicenseTokenProviderService getConfiguredProvider() throws TeamRepositoryException;

}

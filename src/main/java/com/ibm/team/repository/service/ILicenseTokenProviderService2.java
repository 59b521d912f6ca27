/*
 * Adds a token checkout that also passes the client host name and product ID.
 */
package com.ibm.team.repository.service;

public interface ILicenseTokenProviderService2 extends ILicenseTokenProviderService {

    public ITokenCheckoutResult checkoutTokens(int tokenCount, String username, String hostname, String productId) 
            throws TokensNotGrantedException;

}

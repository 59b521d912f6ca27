/*
 * Adds a token checkout with host, product ID and product version, extending the base service
 * directly.
 */
package com.ibm.team.repository.service;

public interface ILicenseTokenProviderService3 extends ILicenseTokenProviderService {

    public ITokenCheckoutResult checkoutTokens(int tokenCount, String username, String hostname, 
            String productId, String productVersion) throws TokensNotGrantedException;

}

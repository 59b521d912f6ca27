/*
 * Routes license token operations to the provider named by the tokenProviderService configuration
 * property. It resolves that provider through a registry that is built and started on first use
 * and stopped on deactivation. Every operation first resolves the provider, so each call sees the
 * current configured id. setProviderId checks that an id is registered before writing it to
 * configuration.
 */
package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ILicenseTokenProviderService;
import com.ibm.team.repository.service.ILicenseTokenProviderService2;
import com.ibm.team.repository.service.ITokenCheckoutResult;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.util.HashMap;
import java.util.Map;

public class LicenseTokenService extends AbstractService implements ILicenseTokenService {

    private LicenseTokenProviderServiceRegistry tokenServiceRegistry = null;

    @Override
    protected void deactivate() {
        super.deactivate();
        // Stopping and clearing the registry means the next call after deactivation builds and
        // starts a fresh one.
        if (tokenServiceRegistry != null) {
            tokenServiceRegistry.stop();
            tokenServiceRegistry = null;
        }
    }

    /**
     * Uses the default constructor, so provider services are started as they are registered.
     */
    private LicenseTokenProviderServiceRegistry getLicenseTokenProviderRegistry() {
        if (tokenServiceRegistry == null) {
            tokenServiceRegistry = new LicenseTokenProviderServiceRegistry();
            tokenServiceRegistry.start();
        }
        return tokenServiceRegistry;
    }

    public ITokenCheckoutResult checkoutTokens(int numOfTokens, String licenseId, String requestingAppName,
                                               String userId)
            throws TeamRepositoryException {
        ILicenseTokenProviderService tokenService = this.getConfiguredProvider();
        // Providers that implement the second interface also receive the requesting application
        // and user. Other providers get only the count and license id.
        if (tokenService instanceof ILicenseTokenProviderService2) {
            return ((ILicenseTokenProviderService2) tokenService).checkoutTokens(numOfTokens, licenseId,
                    requestingAppName, userId);
        }
        return tokenService.checkoutTokens(numOfTokens, licenseId);
    }

    public int getFreeTokenCount() throws TeamRepositoryException {
        return getConfiguredProvider().getFreeTokenCount();
    }

    public int getUsedTokenCount() throws TeamRepositoryException {
        return getConfiguredProvider().getUsedTokenCount();
    }

    public void returnTokens(String tokenLeaseId) throws TeamRepositoryException {
        getConfiguredProvider().returnTokens(tokenLeaseId);
    }

    /**
     * A missing or empty configuration value raises TeamRepositoryException. A configured but
     * unregistered id instead raises IllegalArgumentException from getProvider.
     */
    public ILicenseTokenProviderService getConfiguredProvider() throws TeamRepositoryException {
        String tokenProviderId = getConfiguredProviderId();
        if (tokenProviderId == null || "".equals(tokenProviderId)) { //$NON-NLS-1$
            throw new TeamRepositoryException(
                    Messages.getClientString(
                            "LicenseTokenService.NoLicenseTokenProviderConfigured")); //$NON-NLS-1$
        }

        return getProvider(tokenProviderId);
    }

    /**
     * A null result from the registry becomes IllegalArgumentException, which the REST status call
     * turns into a not-found message. Registry failures are logged and rethrown unchecked.
     */
    public ILicenseTokenProviderService getProvider(String id) {
        try {
            ILicenseTokenProviderService svc = getLicenseTokenProviderRegistry().getTokenService(id);
            if (svc == null) {
                String message = NLS.bind("The service: ''{0}'' could not find the requested service: ''{1}''", //$NON-NLS-1$
                        this, new Object[] { id });
                throw new IllegalArgumentException(message);
            }

            return svc;
        } catch (TeamServiceRegistryException ex) {
            this.getLog().error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    public LicenseTokenProviderServiceElementDescriptor[] getProviders() {
        return getLicenseTokenProviderRegistry().getProviders();
    }

    public long renewTokens(String uuid) throws TeamRepositoryException {
        return getConfiguredProvider().renewTokens(uuid);
    }

    public String getConfiguredProviderId() {
        return getStringConfigProperty("tokenProviderService"); //$NON-NLS-1$
    }

    /**
     * Looking the provider up first ensures an unregistered id is never stored. The unchecked
     * lookup error is converted to the checked type that callers declare.
     */
    public void setProviderId(String providerId) throws TeamRepositoryException {

        try {
            getProvider(providerId);
        } catch (IllegalArgumentException iaex) {
            throw new TeamRepositoryException(iaex.getMessage());
        }

        Map<String, Object> props = new HashMap<>();
        props.put("tokenProviderService", providerId); //$NON-NLS-1$

        updateConfigurationProperties(props);
    }

}

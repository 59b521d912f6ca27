/*
 * Bundles the contributor, license type, operation ID, repository info provider, advisor and
 * requesting application name of one floating license checkout request. All fields are final and
 * set once by the constructor, and each getter returns its field as given.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributor;

/**
 * Encapsulates all the information in a checkout request
 */
public class FloatingLicenseCheckoutRequest {
    private final IContributor contributor;
    private final IClientAccessLicenseType license;
    private final String operationId;
    private final FloatingLicenseClient.IRepoInfoProvider provider;
    private final IFloatingLicenseAdvisor advisor;
    private final String requestingApplicationName;
    
    /**
     * The opId parameter is stored as operationId; no argument is checked for null.
     */
    public FloatingLicenseCheckoutRequest(IContributor contributor, IClientAccessLicenseType license, String opId,
        FloatingLicenseClient.IRepoInfoProvider provider, IFloatingLicenseAdvisor advisor, String requestingApplicationName) {
        this.contributor = contributor;
        this.license = license;
        this.operationId = opId;
        this.provider = provider;
        this.advisor = advisor;
		this.requestingApplicationName = requestingApplicationName;
    }

    public IContributor getContributor() {
        return contributor;
    }

    public IClientAccessLicenseType getLicense() {
        return license;
    }

    public String getOperationId() {
        return operationId;
    }

    public FloatingLicenseClient.IRepoInfoProvider getProvider() {
        return provider;
    }

    public IFloatingLicenseAdvisor getAdvisor() {
        return advisor;
    }
    
    public String getRequestingApplicationName() {
		return requestingApplicationName;
	}
}

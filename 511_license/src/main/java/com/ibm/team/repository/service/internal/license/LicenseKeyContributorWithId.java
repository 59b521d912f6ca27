/*
 * Wraps a license key contributor with a string id and forwards every contributor call unchanged
 * to the wrapped instance. LicenseCheckerService builds these, using the implementation class
 * attribute as the id.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

public class LicenseKeyContributorWithId implements ILicenseKeyContributor {
    private final ILicenseKeyContributor contrib;
    private final String id;

    public LicenseKeyContributorWithId(String id, ILicenseKeyContributor contrib) {
        this.id = id;
        this.contrib = contrib;
    }

    @Override
    public ContributedKey[] getContributedKeys() {
        return contrib.getContributedKeys();
    }

    @Override
    public String getState() {
        return contrib.getState();
    }

    /**
     * The id is the only thing this wrapper adds; it is never passed on to the wrapped
     * contributor.
     */
    public String getId() {
        return id;
    }

    @Override
    public String getState(boolean fast) {
        return contrib.getState(fast);
    }

    @Override
    public boolean isValidTrialKey(AbstractTrialLicense license, TrialLicenseManager manager) throws TeamRepositoryException {
        return contrib.isValidTrialKey(license, manager);
    }

}

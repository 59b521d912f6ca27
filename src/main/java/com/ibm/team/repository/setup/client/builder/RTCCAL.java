/*
 * Lists a fixed set of contributor license types, each bound to a string id, so they can be passed
 * as predefined artifacts that resolve to IContributorLicenseType.
 */
package com.ibm.team.repository.setup.client.builder;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.repository.common.IContributorLicenseType;

public enum RTCCAL implements IPredefinedArtifact<IContributorLicenseType> {

    Developer("com.ibm.team.rtc.developer"),
    DeveloperFloating("com.ibm.team.rtc.developer.floating"),
    Contributor("com.ibm.team.rtc.contributor"),
    ContributorFloating("com.ibm.team.rtc.contributor.floating"),
    Build("com.ibm.team.rtc.buildsystem"),
    ;

    private final String fId;

    private RTCCAL(String id) {
        fId = id;
    }

    /**
     * The display name is the id itself.
     */
    public String getName() {
        return getId();
    }
    public String getId() {
        return fId;
    }

    public Class<IContributorLicenseType> getResolvedType() {
        return IContributorLicenseType.class;
    }

    /**
     * A resolved license type matches a constant only when its id equals this constant's id
     * exactly.
     */
    public boolean isInstance(IContributorLicenseType artifact) {
        return artifact.getId().equals(fId);
    }
}

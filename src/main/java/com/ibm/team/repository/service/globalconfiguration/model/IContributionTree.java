/*
 * Adds an etag, a mutability flag and a contribution version to a contribution pair.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

public interface IContributionTree extends IContributionUriPair {

    public String getEtag();

    public boolean isMutable();
    
    int getContributionVersion();
}

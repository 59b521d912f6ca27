/*
 * Acts as the root of a contribution tree. It carries an etag, a mutability flag and a
 * contribution version, along with a list of child pairs.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

import java.util.ArrayList;
import java.util.List;

public class ContributionTree implements IContributionTree {

    private List<IContributionUriPair> children = new ArrayList<IContributionUriPair>();
    private String componentURI;
    private String configurationURI;
    private int contributionVersion;
    private String etag;
    private boolean isMutable;

    public ContributionTree(String componentURI, String configurationURI, String etag, boolean isMutable, int contributionVersion) {
        this.componentURI = componentURI;
        this.configurationURI = configurationURI;
        this.etag = etag;
        this.isMutable = isMutable;
        this.contributionVersion = contributionVersion;
    }

    /**
     * Defaults the contribution version to 1.
     */
    public ContributionTree(String componentURI, String configurationURI, String etag, boolean isMutable) {
        this(componentURI, configurationURI, etag, isMutable, 1);
    }

    /**
     * Returns the live list, so adding to it changes this tree.
     */
    @Override
    public List<IContributionUriPair> getChildren() {
        return children;
    }

    @Override
    public String getEtag() {
        return etag;
    }

    @Override
    public boolean isMutable() {
        return isMutable;
    }

    @Override
    public String getConfigurationURI() {
        return configurationURI;
    }

    @Override
    public String getComponentURI() {
        return componentURI;
    }

    @Override
    public int getContributionVersion() {
        return contributionVersion;
    }

    /**
     * A tree root has no overridden configuration, so this is always null.
     */
    @Override
    public String getOverriddenConfigurationURI() {
        return null;
    }

}

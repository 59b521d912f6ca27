/*
 * Models the root of a contribution hierarchy: the top-level component and configuration URIs plus
 * an etag, a mutability flag and a contribution version, with child pairs added through the list
 * getChildren returns. Apart from the project area and OSLC service provider URIs, which have
 * setters, every scalar value is fixed at construction. It defines no equals or hashCode, so two
 * trees compare by identity.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

import java.util.ArrayList;
import java.util.List;

public class ContributionTree implements IContributionTree {
	private List<IContributionUriPair> children = new ArrayList<>();
	private String componentURI;
	private String configurationURI;
	private int contributionVersion;
	private String etag;
	private boolean isMutable;
	private String projectAreaUri;
	private String oslcServiceProviderUri;

	public ContributionTree(String componentURI, String configurationURI, String etag, boolean isMutable,
			int contributionVersion) {
		this.componentURI = componentURI;
		this.configurationURI = configurationURI;
		this.etag = etag;
		this.isMutable = isMutable;
		this.contributionVersion = contributionVersion;
	}

	public ContributionTree(String componentURI, String configurationURI, String etag, boolean isMutable) {
		// Defaults the contribution version to 1.
		this(componentURI, configurationURI, etag, isMutable, 1);
	}

	public List<IContributionUriPair> getChildren() {
		// Returns the field itself; callers build the tree by adding to it.
		return children;
	}

	public String getEtag() {
		return etag;
	}

	public boolean isMutable() {
		return isMutable;
	}

	public String getConfigurationURI() {
		return configurationURI;
	}

	public String getComponentURI() {
		return componentURI;
	}

	public int getContributionVersion() {
		return contributionVersion;
	}

	@Override
	public String getOverriddenConfigurationURI() {
	    // Always null; among the shown classes, only ContributionPair stores an overridden
	    // configuration URI.
	    return null;
	}

    @Override
    public String getProjectAreaURI()
    {
        return projectAreaUri;
    }

    public void setProjectAreaURI(String projectAreaUri)
    {
        this.projectAreaUri = projectAreaUri;
    }

    @Override
    public String getOslcServiceProviderURI()
    {
        return oslcServiceProviderUri;
    }

    public void setOslcServiceProviderURI(String oslcServiceProviderUri)
    {
        this.oslcServiceProviderUri = oslcServiceProviderUri;
    }
}

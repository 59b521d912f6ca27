/*
 * Holds one contribution as a component URI, a configuration URI and an optional overridden
 * configuration URI, plus a list of nested child contributions. These pairs form a tree.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

import java.util.ArrayList;
import java.util.List;

public class ContributionPair implements IContributionUriPair {

	private String componentUri;
    private String configurationUri;
    private String overriddenConfigurationUri;
    /**
     * Starts empty and is returned directly by getChildren, so callers build the tree by adding to
     * that list.
     */
    private ArrayList<IContributionUriPair> children = new ArrayList<IContributionUriPair>();

    public ContributionPair(String componentUri, String configurationUri, String overriddenConfigurationUri) {
        this.componentUri = componentUri;
        this.configurationUri = configurationUri;
        this.overriddenConfigurationUri = overriddenConfigurationUri;
    }
    
    /**
     * Leaves the overridden configuration URI null.
     */
    public ContributionPair(String componentUri, String configurationUri) {
    	this(componentUri, configurationUri, null);
    }

    @Override
    public String getComponentURI() {
        return componentUri;
    }

    @Override
    public String getConfigurationURI() {
        return configurationUri;
    }

    @Override
    public String getOverriddenConfigurationURI() {
        return overriddenConfigurationUri;
    }
    
    @Override
    public List<IContributionUriPair> getChildren() {
       return children;
    }

	/**
	 * Uses the same three fields as equals and leaves out the overridden URI. Because children are
	 * hashed, the hash takes in the whole subtree.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((children == null) ? 0 : children.hashCode());
		result = prime * result + ((componentUri == null) ? 0 : componentUri.hashCode());
		result = prime * result + ((configurationUri == null) ? 0 : configurationUri.hashCode());
		return result;
	}

	/**
	 * Two pairs with the same component URI, configuration URI and children are equal even if
	 * their overridden URIs differ. The getClass test means an instance of a subclass never equals
	 * a plain ContributionPair.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContributionPair other = (ContributionPair) obj;
		if (children == null) {
			if (other.children != null)
				return false;
		} else if (!children.equals(other.children))
			return false;
		if (componentUri == null) {
			if (other.componentUri != null)
				return false;
		} else if (!componentUri.equals(other.componentUri))
			return false;
		if (configurationUri == null) {
			if (other.configurationUri != null)
				return false;
		} else if (!configurationUri.equals(other.configurationUri))
			return false;
		return true;
	}
}

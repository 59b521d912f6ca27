/*
 * Models one node of a contribution hierarchy: a component URI paired with a configuration URI, an
 * optional overridden configuration URI, and nested child pairs. The URIs are fixed at
 * construction. Project area and OSLC service provider URIs are set afterwards, and children are
 * added through the list getChildren returns. Equality and hashing cover the two main URIs and the
 * whole child subtree.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

import java.util.ArrayList;
import java.util.List;

public class ContributionPair implements IContributionUriPair
{
    private String                        componentUri;

    private String                        configurationUri;

    private String                        overriddenConfigurationUri;

    /**
     * Never null, since it is initialised here and no code reassigns it.
     */
    private ArrayList<IContributionUriPair> children = new ArrayList<>();

    private String projectAreaUri;

    private String oslcServiceProviderUri;


    public ContributionPair(String componentUri, String configurationUri, String overriddenConfigurationUri)
    {
        this.componentUri = componentUri;
        this.configurationUri = configurationUri;
        this.overriddenConfigurationUri = overriddenConfigurationUri;
    }

    public ContributionPair(String componentUri, String configurationUri)
    {
        // Leaves the overridden configuration URI null.
        this(componentUri, configurationUri, null);
    }

    public String getComponentURI()
    {
        return componentUri;
    }

    public String getConfigurationURI()
    {
        return configurationUri;
    }

    public String getOverriddenConfigurationURI()
    {
        return overriddenConfigurationUri;
    }

    public List<IContributionUriPair> getChildren()
    {
        // Returns the field itself, so additions by callers change this pair's equality and hash
        // code.
        return children;
    }

    public String getProjectAreaURI()
    {
        return projectAreaUri;
    }

    public void setProjectAreaURI(String projectAreaUri)
    {
        this.projectAreaUri = projectAreaUri;
    }

    public String getOslcServiceProviderURI()
    {
        return oslcServiceProviderUri;
    }

    public void setOslcServiceProviderURI(String oslcServiceProviderUri)
    {
        this.oslcServiceProviderUri = oslcServiceProviderUri;
    }




    /**
     * Example: with no children and both URIs null, result goes 1, 31+1 = 32, 31*32 = 992, 31*992
     * = 30752; the overridden, project area and OSLC provider URIs never affect it.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((children == null) ? 0 : children.hashCode());
        result = prime * result + ((componentUri == null) ? 0 : componentUri.hashCode());
        result = prime * result + ((configurationUri == null) ? 0 : configurationUri.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance or a ContributionTree never equals
        // a ContributionPair.
        if (getClass() != obj.getClass())
            return false;
        ContributionPair other = (ContributionPair)obj;
        // List equality compares children in order, calling each child's own equals, so
        // ContributionPair children have their whole subtree compared.
        if (children == null)
        {
            if (other.children != null)
                return false;
        }
        else if (!children.equals(other.children))
            return false;
        if (componentUri == null)
        {
            if (other.componentUri != null)
                return false;
        }
        else if (!componentUri.equals(other.componentUri))
            return false;
        if (configurationUri == null)
        {
            if (other.configurationUri != null)
                return false;
        }
        else if (!configurationUri.equals(other.configurationUri))
            return false;
        return true;
    }



}

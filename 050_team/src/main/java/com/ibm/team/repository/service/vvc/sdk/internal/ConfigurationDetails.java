/*
 * Adapts an internal Configuration model object to the IConfigurationDetails view. Description,
 * title, creation and modification times, type and the archived, stream and baseline flags are
 * read from the wrapped configuration on every call, so they follow any later change to that
 * object. Creator, modifier, parent, parent stream, parent baseline, component, project area,
 * dependencies and security context are fixed by the constructor and returned exactly as passed.
 * Nothing is validated, so a null configuration only shows up as a NullPointerException when one
 * of the delegating getters runs.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;

import java.sql.Timestamp;
import java.util.Collection;

public class ConfigurationDetails implements IConfigurationDetails {
    /**
     * Backing model object; every getter that is not served by its own field delegates here.
     */
    private Configuration configuration;

    private IContributor creator;

    private String parentStreamId;

    private String parentBaselineId;

    /**
     * Kept separately from parentStreamId and parentBaselineId; getParent returns only this value
     * and never falls back to either of the other two.
     */
    private String parentId;

    private String componentId;

    private String projectArea;

    private IContributor modifiedBy;

    /**
     * Stored by reference and handed out by getDependents, so the caller and this object share the
     * same collection.
     */
    private Collection<String> dependencies;
    private String securityContext;

    public ConfigurationDetails(Configuration configuration, IContributor creator,
                                String parentId, String parentStreamId, String parentBaselineId,
                                String componentId, String projectArea, IContributor modifiedBy, Collection<String> dependencies, String securityContext) {
        this.configuration = configuration;
        this.creator = creator;
        this.parentId = parentId;
        this.parentStreamId = parentStreamId;
        this.parentBaselineId = parentBaselineId;
        this.componentId = componentId;
        this.projectArea = projectArea;
        this.modifiedBy = modifiedBy;
        this.dependencies = dependencies;
        this.securityContext = securityContext;
    }

    @Override
    public String getDescription()
    {
        return configuration.getDescription();
    }

    @Override
    public IContributor getCreator()
    {
        return creator;
    }

    @Override
    public Timestamp getCreationTime()
    {
        return configuration.getCreationTime();
    }

    @Override
    public String getTitle()
    {
        // The title is the configuration's name; there is no separate title field.
        return configuration.getName();
    }

    @Override
    public String getType()
    {
        // Returns the literal of the configuration's type, whereas getTypeName returns the same
        // type's name; the two strings are not required to match.
        return configuration.getType().getLiteral();
    }

    @Override
    public String getComponent()
    {
        return componentId;
    }

    @Override
    public String getParent()
    {
        return parentId;
    }

    @Override
    public boolean isArchived()
    {
        return configuration.isArchived();
    }

    @Override
    public String getProjectArea()
    {
        return this.projectArea;
    }

    @Override
    public boolean isStream()
    {
        return configuration.isStream();
    }

    @Override
    public boolean isBaseline()
    {
        return configuration.isBaseline();
    }

    @Override
    public String getParentStream()
    {
        return parentStreamId;
    }

    @Override
    public String getParentBaseline()
    {
        return parentBaselineId;
    }

    @Override
    public IContributor getModifiedBy() {
        return modifiedBy;
    }

    @Override
    public Timestamp getLastModified()
    {
        return configuration.getModified();
    }

    @Override
    public Collection<String> getDependents()
    {
        return dependencies;
    }

    @Override
    public String getSecurityContext() {
        return securityContext;
    }

    @Override
    public String getTypeName() {
        // Counterpart of getType: same type value, but reports its name instead of its literal.
        return configuration.getType().getName();
    }
}

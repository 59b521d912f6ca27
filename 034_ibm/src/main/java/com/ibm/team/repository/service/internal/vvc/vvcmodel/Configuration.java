package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.List;

/**
 * Workspace or Snapshot
 */
public interface Configuration extends SimpleItem, ConfigurationHandle,
        IConfiguration {
    /*!
     * Workspace or Snapshot ID
     */
    String getId();

    void setId(String id);

    void unsetId();

    boolean isSetId();

    /*!
     * Workspace or Snapshot name
     */
    String getName();

    void setName(String summary);

    void unsetName();

    boolean isSetName();

    /*!
     * Workspace or Snapshot description
     */
    String getDescription();

    void setDescription(String description);

    void unsetDescription();

    boolean isSetDescription();

    /*!
     * Handle of the parent Configuration
     */
    IConfigurationHandle getParent();

    /**
     * setParent takes the public IConfigurationHandle, while getFullParent below returns the
     * internal ConfigurationHandle type.
     */
    void setParent(IConfigurationHandle parent);

    void unsetParent();

    boolean isSetParent();

    /*!
     * Creation time of the Workspace or Snapshot
     */
    Timestamp getCreationTime();

    void setCreationTime(Timestamp creationTime);

    void unsetCreationTime();

    boolean isSetCreationTime();

    /*!
     * Type of the configuration
     */
    ConfigurationType getType();

    /**
     * The type tells stream, baseline and change-set configurations apart. See ConfigurationType
     * for how their names and literals differ.
     */
    void setType(ConfigurationType type);

    void unsetType();

    boolean isSetType();

    boolean isArchived();

    /**
     * isArchived cannot show whether the flag was ever set, because a boolean has no empty value.
     * Use isSetArchived for that.
     */
    void setArchived(boolean archived);

    void unsetArchived();

    boolean isSetArchived();

    /*!
     * List of Workspace's or Snapshot's dependents
     */
    List getDependents();

    /**
     * Dependents has no setter, only unset and isSet. The raw List leaves the element type open.
     */
    void unsetDependents();

    boolean isSetDependents();

    UUID getContext();

    /**
     * The context is held as a bare UUID rather than an item handle.
     */
    void setContext(UUID context);

    void unsetContext();

    boolean isSetContext();

    /*
     * Component handle
     */
    IComponentHandle getComponent();

    void setComponent(IComponentHandle component);

    void unsetComponent();

    boolean isSetComponent();

    /*
     * Configuration creator handle
     */
    IContributorHandle getCreator();

    void setCreator(IContributorHandle creator);

    void unsetCreator();

    boolean isSetCreator();

    /*
     * Workspace or Snapshot parent configuration
     */
    ConfigurationHandle getFullParent();
        
}

/*
 * Declares the server-side model of a configuration, whose kind is one of the ConfigurationType
 * constants. It links to a parent configuration, a change set, an owning component and a creator.
 * Two list-valued properties, dependents and subconfigurations, have no setter. getFullParent
 * returns the parent as this package's ConfigurationHandle, not the public IConfigurationHandle
 * that getParent returns.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.List;

public interface Configuration 
		extends SimpleItem, ConfigurationHandle, IConfiguration
{

	public String getId();

	public void setId(String value);


	public void unsetId();

	public boolean isSetId();

	public String getName();

	public void setName(String value);


	public void unsetName();

	public boolean isSetName();

	public String getDescription();

	public void setDescription(String value);


	public void unsetDescription();

	public boolean isSetDescription();

	public IConfigurationHandle getParent();

	public void setParent(IConfigurationHandle value);


	public void unsetParent();

	public boolean isSetParent();

	public IChangeSetHandle getChangeSet();

	public void setChangeSet(IChangeSetHandle value);


	public void unsetChangeSet();

	public boolean isSetChangeSet();

	public Timestamp getCreationTime();

	public void setCreationTime(Timestamp value);


	public void unsetCreationTime();

	public boolean isSetCreationTime();

	/**
	 * A ConfigurationType instance. Its int value maps back through ConfigurationType.get(int),
	 * which yields null outside 0 to 5.
	 */
	public ConfigurationType getType();

	public void setType(ConfigurationType value);


	public void unsetType();

	public boolean isSetType();

	public boolean isArchived();

	public void setArchived(boolean value);


	public void unsetArchived();

	public boolean isSetArchived();

	public List getDependents();

	public void unsetDependents();

	public boolean isSetDependents();

	/**
	 * A bare UUID with no item type attached, unlike the handle-typed links around it.
	 */
	public UUID getContext();

	public void setContext(UUID value);


	public void unsetContext();

	public boolean isSetContext();

	public IComponentHandle getComponent();

	public void setComponent(IComponentHandle value);


	public void unsetComponent();

	public boolean isSetComponent();

	public IContributorHandle getCreator();

	public void setCreator(IContributorHandle value);


	public void unsetCreator();

	public boolean isSetCreator();

	/**
	 * Raw List like getDependents, with no setter, so the element type is left to callers.
	 */
	public List getSubconfigurations();

	public void unsetSubconfigurations();

	public boolean isSetSubconfigurations();

	public ConfigurationHandle getFullParent();

}

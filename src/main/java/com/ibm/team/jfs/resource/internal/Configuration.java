package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.SimpleItem;

import java.sql.Timestamp;

/**
 * Configuration node. Parent links configurations into a tree, and type selects workspace,
 * snapshot or one of the change-set states.
 */
public abstract interface Configuration extends SimpleItem, ConfigurationHandle {

	/**
	 * @return the name of the changeSet that this configuration is related to or null, if it is related to anything
	 *         else.
	 */
	public abstract String getName();

	public abstract void setName(String value);

	public abstract void unsetName();

	public abstract boolean isSetName();

	public abstract ConfigurationHandle getParent();

	public abstract void setParent(ConfigurationHandle value);

	public abstract void unsetParent();

	public abstract boolean isSetParent();

	public abstract Timestamp getCreationTime();

	public abstract void setCreationTime(Timestamp value);

	public abstract void unsetCreationTime();

	public abstract boolean isSetCreationTime();

	public abstract ConfigurationType getType();

	public abstract void setType(ConfigurationType value);

	public abstract void unsetType();

	public abstract boolean isSetType();

}

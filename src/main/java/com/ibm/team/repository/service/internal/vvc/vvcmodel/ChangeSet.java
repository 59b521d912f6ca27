/*
 * Declares the server-side model of a change set, merging the simple-item, handle and public
 * IChangeSet views into one type. Each single-valued property, such as id, state, name, parent
 * stream, configuration, creator or creation time, comes as a get, set, unset and isSet group.
 * That lets callers ask whether a value was set separately from reading it. The dependents and
 * mergedFrom lists have no setter declared.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.List;

public interface ChangeSet extends SimpleItem, ChangeSetHandle, IChangeSet
{

	public String getId();

	public void setId(String value);


	public void unsetId();

	public boolean isSetId();

	public ChangeSetState getState();

	public void setState(ChangeSetState value);


	public void unsetState();

	public boolean isSetState();

	public String getName();

	public void setName(String value);


	public void unsetName();

	public boolean isSetName();

	public IConfigurationHandle getParentStream();

	public void setParentStream(IConfigurationHandle value);


	public void unsetParentStream();

	public boolean isSetParentStream();

	public IConfigurationHandle getConfiguration();

	public void setConfiguration(IConfigurationHandle value);


	public void unsetConfiguration();

	public boolean isSetConfiguration();

	/**
	 * Raw List with no declared element type, so callers must cast what they read.
	 */
	public List getDependents();

	public void unsetDependents();

	public boolean isSetDependents();

	/**
	 * Also a raw List without a setter, handled like getDependents.
	 */
	public List getMergedFrom();

	public void unsetMergedFrom();

	public boolean isSetMergedFrom();

	/**
	 * As a primitive this getter always returns true or false, so isSetUserCreated is the separate
	 * check for whether it was ever set.
	 */
	public boolean isUserCreated();

	public void setUserCreated(boolean value);


	public void unsetUserCreated();

	public boolean isSetUserCreated();

	public Timestamp getCreationTime();

	public void setCreationTime(Timestamp value);


	public void unsetCreationTime();

	public boolean isSetCreationTime();

	public IContributorHandle getCreator();

	public void setCreator(IContributorHandle value);


	public void unsetCreator();

	public boolean isSetCreator();

	/**
	 * are computed dependencies available for this change set
	 */
	public boolean isDependenciesComputed();

	public void setDependenciesComputed(boolean value);


	public void unsetDependenciesComputed();

	public boolean isSetDependenciesComputed();

}

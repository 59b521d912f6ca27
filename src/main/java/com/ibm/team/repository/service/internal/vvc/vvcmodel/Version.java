/*
 * Declares the server-side model of one version. It ties a version string, concept and storage to
 * a configuration and a change set, along with boolean state flags, a creator, a creation time and
 * links to earlier versions. Every property has get, set, unset and isSet methods. Unlike
 * ChangeSet, Component and Configuration, it extends no public I-interface.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;

public interface Version 
   extends  SimpleItem, VersionHandle
{

	/**
	 * Returns the public IConfigurationHandle, while getFullConfiguration returns the same link
	 * typed as this package's ConfigurationHandle.
	 */
	public IConfigurationHandle getConfiguration();

	public void setConfiguration(IConfigurationHandle value);


	public void unsetConfiguration();

	public boolean isSetConfiguration();

	public String getConcept();

	public void setConcept(String value);


	public void unsetConcept();

	public boolean isSetConcept();

	public String getVersion();

	public void setVersion(String value);


	public void unsetVersion();

	public boolean isSetVersion();

	public String getStorage();

	public void setStorage(String value);


	public void unsetStorage();

	public boolean isSetStorage();

	/**
	 * Like every boolean flag here, the getter always yields true or false, and the paired isSet
	 * method is the only shown way to tell whether a value was set.
	 */
	public boolean isCurrent();

	public void setCurrent(boolean value);


	public void unsetCurrent();

	public boolean isSetCurrent();

	/**
	 * Kept beside the current flag. Both setter forms below write this one property.
	 */
	public UUID getCurrentUuid();

	public void setCurrentUuid(UUID value);


	public void unsetCurrentUuid();

	public boolean isSetCurrentUuid();

	/**
	 * No-argument overload of setCurrentUuid, taking no value from the caller.
	 */
	public void setCurrentUuid();


	public boolean isDeleted();

	public void setDeleted(boolean value);


	public void unsetDeleted();

	public boolean isSetDeleted();

	public boolean isUnreferenced();

	public void setUnreferenced(boolean value);


	public void unsetUnreferenced();

	public boolean isSetUnreferenced();

	public Timestamp getCreationTime();

	public void setCreationTime(Timestamp value);


	public void unsetCreationTime();

	public boolean isSetCreationTime();

	public boolean isInternal();

	public void setInternal(boolean value);


	public void unsetInternal();

	public boolean isSetInternal();

	public IChangeSetHandle getChangeSet();

	public void setChangeSet(IChangeSetHandle value);


	public void unsetChangeSet();

	public boolean isSetChangeSet();

	public IContributorHandle getCreator();

	public void setCreator(IContributorHandle value);


	public void unsetCreator();

	public boolean isSetCreator();

	/**
	 * Points to another version, so following it from version to version walks back through the
	 * history.
	 */
	public VersionHandle getPreviousVersion();

	public void setPreviousVersion(VersionHandle value);


	public void unsetPreviousVersion();

	public boolean isSetPreviousVersion();

	public boolean isIgnored();

	public void setIgnored(boolean value);


	public void unsetIgnored();

	public boolean isSetIgnored();

	/**
	 * A second predecessor link beside getPreviousVersion, with its own unset and isSet pair.
	 */
	public VersionHandle getPreviousMergeVersion();

	public void setPreviousMergeVersion(VersionHandle value);


	public void unsetPreviousMergeVersion();

	public boolean isSetPreviousMergeVersion();

	public ConfigurationHandle getFullConfiguration();

}

/*
 * Declares a version item that records, for one concept, a version string and a storage string. It
 * also holds the configuration and the change set it belongs to, its creator, its creation time
 * and a link to the previous version. Flags mark it current, deleted, unreferenced, internal or
 * ignored, and every feature has get, set, unset and isSet methods. getFullConfiguration returns
 * the configuration as this package's ConfigurationHandle rather than as the public
 * IConfigurationHandle.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;

public interface Version extends SimpleItem, VersionHandle {
  /**
   * @return configuration handle
   */
  public IConfigurationHandle getConfiguration();

  public void setConfiguration(IConfigurationHandle configuration);

  public void unsetConfiguration();

  public boolean isSetConfiguration();

  public String getConcept();

  public void setConcept(String concept);

  public void unsetConcept();

  public boolean isSetConcept();

  public String getVersion();

  public void setVersion(String version);

  public void unsetVersion();

  public boolean isSetVersion();

  public String getStorage();

  public void setStorage(String storage);

  public void unsetStorage();

  public boolean isSetStorage();

  /**
   * The boolean flags are independent; nothing in this interface keeps current and deleted, for
   * example, from both being true.
   */
  public boolean isCurrent();

  public void setCurrent(boolean current);

  public void unsetCurrent();

  public boolean isSetCurrent();

  public boolean isDeleted();

  public void setDeleted(boolean deleted);

  public void unsetDeleted();

  public boolean isSetDeleted();

  public boolean isUnreferenced();

  public void setUnreferenced(boolean unreferenced);

  public void unsetUnreferenced();

  public boolean isSetUnreferenced();

  public Timestamp getCreationTime();

  public void setCreationTime(Timestamp creationTime);

  public void unsetCreationTime();

  public boolean isSetCreationTime();

  public boolean isInternal();

  public void setInternal(boolean internal);

  public void unsetInternal();

  public boolean isSetInternal();

  /**
   * @return ChangeSet handle
   */
  public IChangeSetHandle getChangeSet();

  public void setChangeSet(IChangeSetHandle changeSet);

  public void unsetChangeSet();

  public boolean isSetChangeSet();

  public IContributorHandle getCreator();

  public void setCreator(IContributorHandle creator);

  public void unsetCreator();

  public boolean isSetCreator();

  public VersionHandle getPreviousVersion();

  /**
   * The previous version is held as a VersionHandle, which Version itself extends, so versions can
   * link back one to another.
   */
  public void setPreviousVersion(VersionHandle previousVersion);

  public void unsetPreviousVersion();

  public boolean isSetPreviousVersion();

  public boolean isIgnored();

  public void setIgnored(boolean ignored);

  public void unsetIgnored();

  public boolean isSetIgnored();

  /**
   * @return configuration
   */
  public ConfigurationHandle getFullConfiguration();
}

/*
 * Records one change set handle together with a target stream configuration handle and a creation
 * time, each with get, set, unset and isSet methods.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;

public interface DeliveredChange extends SimpleItem, DeliveredChangeHandle {
  /*
   * Creation time
   */
  public Timestamp getCreationTime();

  public void setCreationTime(Timestamp creationTime);

  public void unsetCreationTime();

  public boolean isSetCreationTime();

  /*
   * Target configuration
   */
  public IConfigurationHandle getTargetStream();

  /**
   * The target is typed as the public IConfigurationHandle, so this setter accepts any
   * configuration handle, not only one whose type is a stream.
   */
  public void setTargetStream(IConfigurationHandle targetStream);

  public void unsetTargetStream();

  public boolean isSetTargetStream();

  /*
   * ChangeSet
   */
  public IChangeSetHandle getChangeSet();

  public void setChangeSet(IChangeSetHandle changeSet);

  public void unsetChangeSet();

  public boolean isSetChangeSet();
}

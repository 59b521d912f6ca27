/*
 * Carries an EMF object describing a time window of old versions for one configuration, optionally
 * tied to a change set. The string constants give an event category, property names and the two
 * status values, "new" and "complete". Fields are public and mutable, so holders can change them
 * after construction.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;

import java.sql.Timestamp;

import org.eclipse.emf.ecore.impl.BasicEObjectImpl;

public class UnReferencedVersionsToConsider extends BasicEObjectImpl {
  public static final String CHANGE_EVENT_CATEGORY = "com.ibm.team.repository.service.internal.vvc.ChangeEventForConfigUpdates";
  public static final String OLD_VERSION_START_TIME = "oldVersionStartingTime";
  public static final String OLD_VERSION_ENDING_TIME = "oldVersionEndingTime";
  public static final String STATUS = "status";
  public static final String STATUS_NEW = "new";
  public static final String STATUS_COMPLETE = "complete";
  public static final String CONFIGURATION_ID = "configurationId";
  
  public Timestamp oldVersionStartingTime;
  public Timestamp oldVersionEndingTime;
  public Configuration configuration;
  public IChangeSetHandle changeSetHandle;
  public String changeSetId;

  public UnReferencedVersionsToConsider(Timestamp oldVersionStartingTime, Timestamp oldVersionEndingTime, Configuration configuration, IChangeSetHandle changeSetHandle, String changeSetId) {
	  this.oldVersionStartingTime = oldVersionStartingTime;
	  this.oldVersionEndingTime = oldVersionEndingTime;
	  this.configuration = configuration;
	  this.changeSetHandle = changeSetHandle;
	  this.changeSetId = changeSetId;
  }
  
  /**
   * Leaves both change set fields null for updates that are not tied to a change set.
   */
  public UnReferencedVersionsToConsider(Timestamp oldVersionStartingTime, Timestamp oldVersionEndingTime, Configuration configuration) {
	  this(oldVersionStartingTime, oldVersionEndingTime, configuration, null, null);
  }
  
  /**
   * Passes the change set itself as its handle, so ChangeSet must be an IChangeSetHandle. Its id
   * is read eagerly, so a null changeSet throws NullPointerException.
   */
  public UnReferencedVersionsToConsider(Timestamp oldVersionStartingTime, Timestamp oldVersionEndingTime, Configuration configuration, ChangeSet changeSet) {
	  this(oldVersionStartingTime, oldVersionEndingTime, configuration, changeSet, changeSet.getId());
  }
  
}

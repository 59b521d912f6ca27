/*
 * Event object whose source is a ResourcePlanningManager, carrying the affected item handle,
 * optional planning info and a type code from the EVENT_ constants. All fields are set once in the
 * constructor.
 */
package com.ibm.team.apt.internal.client.resource;

import com.ibm.team.repository.common.IAuditableHandle;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;

public final class ResourcePlanningEvent extends EventObject {

  private static final long serialVersionUID = 1L;;

  public static final int EVENT_ADDED = 1;
  public static final int EVENT_UPDATED = 2;
  public static final int EVENT_REMOVED = 3;

  private final IAuditableHandle fAuditable;
  private final IResourcePlanningInfo fInfo;
  private final int fType;

  /**
   * Only the auditable is asserted non-null. The info may be null, and the type is stored without
   * being checked against the three constants.
   */
  ResourcePlanningEvent(ResourcePlanningManager source,
    IAuditableHandle auditable, IResourcePlanningInfo info, int type) {
    super(source);
    Assert.isNotNull(auditable);
    fAuditable = auditable;
    fInfo = info;
    fType = type;
  }

  public IAuditableHandle getAuditable() {
    return fAuditable;
  }

  public IResourcePlanningInfo getInfo() {
    return fInfo;
  }

  /**
   * The cast holds because the constructor accepts only a ResourcePlanningManager as the source.
   */
  public ResourcePlanningManager getManager() {
    return (ResourcePlanningManager)getSource();
  }

  public int getType() {
    return fType;
  }

}

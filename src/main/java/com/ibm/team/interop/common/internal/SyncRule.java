/*
 * Declares a stored synchronization rule: its name, the external type it maps, its property
 * mappings, a maximum cycle count, and switches for outgoing sync and for syncing every item
 * state. It also holds the sync info, the target item type, the item and external managers, the
 * project area, the enabled team areas and the external repository connection. Scalar properties
 * follow the get, set, unset and isSet pattern, while the list properties expose only get, unset
 * and isSet.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;

public interface SyncRule extends Auditable, SyncRuleHandle, ISyncRule {

  public String getName();

  public void setName(String value);

  public void unsetName();

  public boolean isSetName();

  public String getExternalTypeName();

  public void setExternalTypeName(String value);

  public void unsetExternalTypeName();

  public boolean isSetExternalTypeName();

  public List getPropertyMappings();

  public void unsetPropertyMappings();

  public boolean isSetPropertyMappings();

  /**
   * An int cannot be null, so isSetMaxCycleCount is what separates an unassigned limit from zero.
   */
  public int getMaxCycleCount();

  public void setMaxCycleCount(int value);

  public void unsetMaxCycleCount();

  public boolean isSetMaxCycleCount();

  public boolean isOutgoingDisabled();

  public void setOutgoingDisabled(boolean value);

  public void unsetOutgoingDisabled();

  public boolean isSetOutgoingDisabled();

  public boolean isSyncAllItemStates();

  public void setSyncAllItemStates(boolean value);

  public void unsetSyncAllItemStates();

  public boolean isSetSyncAllItemStates();

  public SyncInfoHandle getSyncInfo();

  public void setSyncInfo(SyncInfoHandle value);

  public void unsetSyncInfo();

  public boolean isSetSyncInfo();

  /**
   * The item type to sync is named by three strings together: a type name, a namespace URI and a
   * qualifier.
   */
  public String getSyncItemTypeName();

  public void setSyncItemTypeName(String value);

  public void unsetSyncItemTypeName();

  public boolean isSetSyncItemTypeName();

  public String getSyncItemTypeNsURI();

  public void setSyncItemTypeNsURI(String value);

  public void unsetSyncItemTypeNsURI();

  public boolean isSetSyncItemTypeNsURI();

  public String getSyncItemTypeQualifier();

  public void setSyncItemTypeQualifier(String value);

  public void unsetSyncItemTypeQualifier();

  public boolean isSetSyncItemTypeQualifier();

  /**
   * Item and external managers are held as plain strings, not as handles or types.
   */
  public String getItemManager();

  public void setItemManager(String value);

  public void unsetItemManager();

  public boolean isSetItemManager();

  public IProjectAreaHandle getProjectArea();

  public void setProjectArea(IProjectAreaHandle value);

  public void unsetProjectArea();

  public boolean isSetProjectArea();

  public List getEnabledTeamAreas();

  public void unsetEnabledTeamAreas();

  public boolean isSetEnabledTeamAreas();

  public String getExternalManager();

  public void setExternalManager(String value);

  public void unsetExternalManager();

  public boolean isSetExternalManager();

  public IExternalRepositoryConnectionHandle getExternalRepository();

  public void setExternalRepository(IExternalRepositoryConnectionHandle value);

  public void unsetExternalRepository();

  public boolean isSetExternalRepository();

  public List getOrderedPropertyMappings(boolean b);

  /**
   * validate takes nothing and returns nothing, so its outcome is not reported through a return
   * value.
   */
  public void validate();
}

/*
 * Declares the stored record that ties a synchronized item to its external counterpart. It holds
 * the rule that governs the link, the outcome and direction of the last sync, the current external
 * state, the last error text, the state ids seen on each incoming and outgoing pass, and a cycle
 * counter. Each stored property comes as a get, set, unset and isSet group, so callers can tell a
 * value never assigned apart from one set to a default.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;

public interface ExternalProxy extends Auditable, ExternalProxyHandle, IExternalProxy {

  public ISyncRuleHandle getSyncRule();

  public void setSyncRule(ISyncRuleHandle value);

  public void unsetSyncRule();

  public boolean isSetSyncRule();

  public SyncStatus getLastSyncStatus();

  public void setLastSyncStatus(SyncStatus value);

  public void unsetLastSyncStatus();

  public boolean isSetLastSyncStatus();

  public SyncDirection getLastSyncDirection();

  public void setLastSyncDirection(SyncDirection value);

  public void unsetLastSyncDirection();

  public boolean isSetLastSyncDirection();

  public IExternalStateHandle getExternalState();

  public void setExternalState(IExternalStateHandle value);

  public void unsetExternalState();

  public boolean isSetExternalState();

  public String getLastErrorString();

  public void setLastErrorString(String value);

  public void unsetLastErrorString();

  public boolean isSetLastErrorString();

  /**
   * Four last-synced ids cover each pairing of direction, in or out, with side, item or external.
   */
  public UUID getLastSyncedInItemStateId();

  public void setLastSyncedInItemStateId(UUID value);

  public void unsetLastSyncedInItemStateId();

  public boolean isSetLastSyncedInItemStateId();

  public UUID getLastSyncedInExternalStateId();

  public void setLastSyncedInExternalStateId(UUID value);

  public void unsetLastSyncedInExternalStateId();

  public boolean isSetLastSyncedInExternalStateId();

  public UUID getLastSyncedOutItemStateId();

  public void setLastSyncedOutItemStateId(UUID value);

  public void unsetLastSyncedOutItemStateId();

  public boolean isSetLastSyncedOutItemStateId();

  public UUID getLastSyncedOutExternalStateId();

  public void setLastSyncedOutExternalStateId(UUID value);

  public void unsetLastSyncedOutExternalStateId();

  public boolean isSetLastSyncedOutExternalStateId();

  public UUID getLastSyncRuleStateId();

  public void setLastSyncRuleStateId(UUID value);

  public void unsetLastSyncRuleStateId();

  public boolean isSetLastSyncRuleStateId();

  /**
   * Because an int cannot be null, isSetCycleCount is how callers tell an unassigned count from an
   * explicit zero.
   */
  public int getCycleCount();

  public void setCycleCount(int value);

  public void unsetCycleCount();

  public boolean isSetCycleCount();

  public boolean isModified();

  /**
   * copyModifiedProperties takes another proxy of the same type as its source, and isModified
   * reports whether this one holds changes.
   */
  public void copyModifiedProperties(ExternalProxy referenceObject);

  /**
   * These accessors work in handle form beside the UUID accessors for the same last-synced
   * external states.
   */
  public IExternalStateHandle getLastSyncedInExternalStateHandle();

  public void setLastSyncedInExternalStateHandle(IExternalStateHandle externalStateHandle);

  public IExternalStateHandle getLastSyncedOutExternalStateHandle();

  public void setLastSyncedOutExternalStateHandle(IExternalStateHandle externalStateHandle);

  public void setSyncRuleHandle(ISyncRuleHandle syncRule);

  public void setExternalIdHint(String string);

}

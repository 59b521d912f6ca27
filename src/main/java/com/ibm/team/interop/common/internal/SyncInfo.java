/*
 * Simple item holding sync bookkeeping: a last search time as a java.sql.Timestamp and a disabled
 * flag, each with get, set, unset and isSet.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.repository.common.model.SimpleItem;

import java.sql.Timestamp;

public interface SyncInfo extends SimpleItem, SyncInfoHandle {

  public Timestamp getLastSearchTime();

  public void setLastSearchTime(Timestamp value);

  public void unsetLastSearchTime();

  public boolean isSetLastSearchTime();

  public boolean isDisabled();

  public void setDisabled(boolean value);

  public void unsetDisabled();

  public boolean isSetDisabled();

}

/*
 * Declares a stored external state that holds content values, adds and looks up content by UUID,
 * and takes a string-keyed map through setState.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;
import java.util.Map;

public interface ExternalState extends Auditable, ExternalStateHandle, IExternalState {

  /**
   * Prefix for state keys, shared by every implementer of this interface.
   */
  public static final String STATE_KEY_PREFIX = "com.ibm.team.interop.xstate.";

  public List getContentValues();

  public void unsetContentValues();

  public boolean isSetContentValues();

  public void addContent(IContent content);

  public IContent getContent(UUID uuid);

  public void setState(Map<String, ?> state, boolean overwrite);

}

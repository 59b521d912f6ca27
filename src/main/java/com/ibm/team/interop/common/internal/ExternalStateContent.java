/*
 * Helper object wrapping a single IContent value, with the usual get, set, unset and isSet
 * accessors.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Helper;

public interface ExternalStateContent extends Helper {

  public IContent getContent();

  public void setContent(IContent value);

  public void unsetContent();

  public boolean isSetContent();

}

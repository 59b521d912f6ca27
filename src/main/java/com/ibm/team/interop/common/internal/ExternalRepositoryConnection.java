/*
 * Declares a stored connection to an external repository: its name, connection info, credentials,
 * user name, password, an outgoing-sync switch and the owning project area, each with get, set,
 * unset and isSet.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.SimpleItem;

public interface ExternalRepositoryConnection extends SimpleItem, ExternalRepositoryConnectionHandle, IExternalRepositoryConnection {

  public String getName();

  public void setName(String value);

  public void unsetName();

  public boolean isSetName();

  public String getConnectionInfo();

  public void setConnectionInfo(String value);

  public void unsetConnectionInfo();

  public boolean isSetConnectionInfo();

  /**
   * Credentials, user name and password are three separate string properties, and none of these
   * declarations ties one to another.
   */
  public String getCredentials();

  public void setCredentials(String value);

  public void unsetCredentials();

  public boolean isSetCredentials();

  public String getUsername();

  public void setUsername(String value);

  public void unsetUsername();

  public boolean isSetUsername();

  public String getPassword();

  public void setPassword(String value);

  public void unsetPassword();

  public boolean isSetPassword();

  /**
   * isSetOutgoingSyncDisabled separates an unassigned flag from an explicit false.
   */
  public boolean isOutgoingSyncDisabled();

  public void setOutgoingSyncDisabled(boolean value);

  public void unsetOutgoingSyncDisabled();

  public boolean isSetOutgoingSyncDisabled();

  public IProjectAreaHandle getProjectArea();

  public void setProjectArea(IProjectAreaHandle value);

  public void unsetProjectArea();

  public boolean isSetProjectArea();

}

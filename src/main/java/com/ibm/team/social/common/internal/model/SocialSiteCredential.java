/*
 * Typed accessors for the credential's seven own features: URL, username, password, owner, server
 * type, user ID and recent post configuration, each with get, set, unset and isSet. The type is
 * both a SimpleItem and a SocialSiteCredentialHandle.
 */
package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.SimpleItem;

public interface SocialSiteCredential extends SimpleItem, SocialSiteCredentialHandle {
  String getUrl();

  void setUrl(String value);

  void unsetUrl();

  boolean isSetUrl();

  String getUsername();

  void setUsername(String value);

  void unsetUsername();

  boolean isSetUsername();

  String getPassword();

  void setPassword(String value);

  void unsetPassword();

  boolean isSetPassword();

  /**
   * Owner is typed as an IAuditableHandle, unlike the other six features, which are Strings.
   */
  IAuditableHandle getOwner();

  void setOwner(IAuditableHandle value);

  void unsetOwner();

  boolean isSetOwner();

  String getServerType();

  void setServerType(String value);

  void unsetServerType();

  boolean isSetServerType();

  String getUserId();

  void setUserId(String value);

  void unsetUserId();

  boolean isSetUserId();

  String getRecentPostConfiguration();

  void setRecentPostConfiguration(String value);

  void unsetRecentPostConfiguration();

  boolean isSetRecentPostConfiguration();
}

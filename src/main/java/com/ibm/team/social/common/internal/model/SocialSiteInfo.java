/*
 * Accessors for a URL string and a raw List named lists; with no setter, callers change lists
 * through the List that getLists returns.
 */
package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface SocialSiteInfo extends Helper {
  String getUrl();

  void setUrl(String value);

  void unsetUrl();

  boolean isSetUrl();

  List getLists();

  void unsetLists();

  boolean isSetLists();
}

/*
 * Accessors for a name string and an int weight. Since the int getter cannot return null,
 * isSetWeight is how a caller asks whether a weight was set.
 */
package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.Helper;

public interface Tag extends Helper {
  String getName();

  void setName(String value);

  void unsetName();

  boolean isSetName();

  int getWeight();

  void setWeight(int value);

  void unsetWeight();

  boolean isSetWeight();
}

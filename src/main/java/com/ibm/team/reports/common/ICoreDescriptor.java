/*
 * Declares a simple repository item that carries a name and a description, each with its own
 * getter and setter.
 */
package com.ibm.team.reports.common;

import com.ibm.team.repository.common.ISimpleItem;

public interface ICoreDescriptor extends ICoreDescriptorHandle, ISimpleItem {

  public String getName();

  public void setName(String name);

  public String getDescription();

  public void setDescription(String description);

}

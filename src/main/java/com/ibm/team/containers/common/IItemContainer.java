/*
 * Public view of a stored container item, which is also usable as its own handle and exposes its
 * owner and name.
 */
package com.ibm.team.containers.common;

import com.ibm.team.containers.common.internal.ContainersPackage;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

public interface IItemContainer extends ISimpleItem, IItemContainerHandle {
  /**
   * Looks up the item type by the model class's name under the "com.ibm.team.containers"
   * namespace, the same value as ContainersPackage.eNS_URI.
   */
  IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ContainersPackage.eINSTANCE.getItemContainer().getName(),"com.ibm.team.containers");
  /**
   * Owner of this container.
   */
  public IItemHandle getOwner();
  
  /**
   * Name of the container.
   */
  public String getName();
  
}

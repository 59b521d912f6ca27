/*
 * Model handle type that refers to a container without holding its state.
 */
package com.ibm.team.containers.common.internal;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ItemContainerHandle extends SimpleItemHandle, IItemContainerHandle {

}

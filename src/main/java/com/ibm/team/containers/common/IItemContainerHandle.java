package com.ibm.team.containers.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * A container of other items
 */
public interface IItemContainerHandle extends ISimpleItemHandle {
}

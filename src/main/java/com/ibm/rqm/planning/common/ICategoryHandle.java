package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a category.
 */
public interface ICategoryHandle extends IItemHandle {
}

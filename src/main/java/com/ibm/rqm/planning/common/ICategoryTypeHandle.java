package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a category type.
 */
public interface ICategoryTypeHandle extends IItemHandle {
}

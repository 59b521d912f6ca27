package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a custom attribute.
 */
public interface ICustomAttributeHandle extends IItemHandle {
}

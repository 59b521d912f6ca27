package com.ibm.rqm.risk.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a risk.
 */
public interface IRiskHandle extends IItemHandle {
}

package com.ibm.rqm.draft.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a draft container.
 */
public interface IDraftContainerHandle extends IItemHandle {
}

package com.ibm.rqm.process.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an archived approval group.
 */
public interface IArchivedApprovalGroupHandle extends IItemHandle {
}

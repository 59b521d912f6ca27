package com.ibm.rqm.process.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an approval comment link.
 */
public interface IApprovalCommentLinkHandle extends IItemHandle {
}

package com.ibm.rqm.common.service;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an item that can be approved.
 */
public interface IApprovalItemHandle extends IItemHandle {
}

package com.ibm.rqm.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of a quality approval (the approvals and comments kept for a test artifact).
 */
public interface IQualityApprovalHandle extends IAuditableHandle {
}

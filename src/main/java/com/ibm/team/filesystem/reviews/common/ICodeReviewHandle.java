/*
 * Handle type for a code review, extending the auditable handle contract.
 */
package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.repository.common.IAuditableHandle;

public interface ICodeReviewHandle extends IAuditableHandle {
}

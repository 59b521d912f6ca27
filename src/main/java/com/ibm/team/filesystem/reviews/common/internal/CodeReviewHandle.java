package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.filesystem.reviews.common.ICodeReviewHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * Handle of a code review.
 */
public interface CodeReviewHandle extends AuditableHandle, ICodeReviewHandle {
}

/*
 * Handle type that adds no members to those AuditableHandle declares.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface LogExContributionHandle extends AuditableHandle {
}

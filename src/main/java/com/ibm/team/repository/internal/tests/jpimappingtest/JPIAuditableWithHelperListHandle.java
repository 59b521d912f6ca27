/*
 * Handle type for JPIAuditableWithHelperList items, adding nothing to AuditableHandle.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface JPIAuditableWithHelperListHandle extends AuditableHandle
{
}

/*
 * Handle type for the auditable that declares no members.
 */
package com.ibm.team.repository.internal.samensprefixastest.tests2;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface SameNsPrefixAsTestAuditableHandle	extends AuditableHandle
{
}

/*
 * Handle type for DbProviderTestModel, extending the auditable handle only.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface DbProviderTestModelHandle extends AuditableHandle
{

}

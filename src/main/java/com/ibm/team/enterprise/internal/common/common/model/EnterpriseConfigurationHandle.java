/*
 * Joins AuditableHandle and IEnterpriseConfigurationHandle into one handle type without adding any
 * members.
 */
package com.ibm.team.enterprise.internal.common.common.model;

import com.ibm.team.enterprise.common.common.IEnterpriseConfigurationHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

public interface EnterpriseConfigurationHandle extends AuditableHandle, IEnterpriseConfigurationHandle {
}

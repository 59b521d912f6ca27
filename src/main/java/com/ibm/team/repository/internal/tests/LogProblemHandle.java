/*
 * Handle type for problems that combines AuditableHandle with the IProblemHandle contract.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.tests.common.IProblemHandle;

public interface LogProblemHandle extends AuditableHandle, IProblemHandle {
}

/*
 * Handle type for diagnostic results, adding nothing to IAuditableHandle.
 */
package com.ibm.team.repository.service.diagnostic;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IDiagnosticTestResultHandle extends IAuditableHandle {

}

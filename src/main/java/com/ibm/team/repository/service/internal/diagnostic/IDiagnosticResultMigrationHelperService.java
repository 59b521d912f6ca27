/*
 * Declares one cleanup step that deletes diagnostic results and reports an IStatus.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import org.eclipse.core.runtime.IStatus;

public interface IDiagnosticResultMigrationHelperService {
    IStatus deleteAllDiagnosticsResults();
}

/*
 * Each migration phase hook writes a debug line and calls one private helper, which obtains
 * IDiagnosticResultMigrationHelperService through getService and returns that service's status.
 * The field records which phase called the helper most recently.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.service.internal.diagnostic.IDiagnosticResultMigrationHelperService;

import org.eclipse.core.runtime.IStatus;

/**
 * A migration handler that calls the IDiagnosticResultMigrationHelperService to delete
 * all the diagnostic results in the postImport, postAddTables and postAddTablesStage2 phases.
 */
public class MultipleDiagnosticResultsCleaner extends AbstractMigrationHandler {

	/**
	 * Logger used only for the debug trace around each cleanup call.
	 */
	private JazzLog jlog = JazzLog.getLog(MultipleDiagnosticResultsCleaner.class);
	/**
	 * Name of the phase that last ran the helper; null until the first call.
	 */
	private String alreadyCalledFrom = null;

	/**
	 * Empty because this handler maps no data; it only runs the cleanup from the phase hooks.
	 */
	@Override
	protected void initializeMapping() {
	}

	@Override
	public IStatus postImport() throws TeamRepositoryException {
		jlog.debug("About to call deleteOldDiagnosticResults from postImport");
		return deleteOldDiagnosticResults( "postImport");
	}

	@Override
	public IStatus postAddTablesStage2() throws TeamRepositoryException {
		jlog.debug("About to call deleteOldDiagnosticResults from postAddTablesStage2");
		return deleteOldDiagnosticResults( "postAddTablesStage2");
	}
	
	@Override
	public IStatus postAddTables() throws TeamRepositoryException {
		jlog.debug("About to call deleteOldDiagnosticResults from postAddTables");
		return deleteOldDiagnosticResults( "postAddTables");
	}
	
	/*
	 * Call the IDiagnosticResultMigrationHelperService to delete the old results.
	 */
	private IStatus deleteOldDiagnosticResults(String calledFromWhere) {
		try {
			// This check only picks which debug message is written; the delete call below runs
			// either way.
			if (alreadyCalledFrom!=null) { 
				jlog.debug("Will not call IDiagnosticResultMigrationHelperService.deleteAllDiagnosticsResults from {0} because it was already called from {1}", new Object[] {calledFromWhere, alreadyCalledFrom});
			} else { 
				jlog.debug("About to call IDiagnosticResultMigrationHelperService.deleteAllDiagnosticsResults");
			}
			// delete the old diagnostic results
			IDiagnosticResultMigrationHelperService svc = getService(IDiagnosticResultMigrationHelperService.class);
			// The service's status is returned directly as the phase result.
			return svc.deleteAllDiagnosticsResults(); 
		} finally {
			jlog.debug("Returning after call to IDiagnosticResultMigrationHelperService.deleteAllDiagnosticsResults");
			// Set in the finally block, so the phase is recorded even when the delete throws; each
			// later call overwrites it with its own phase name.
			alreadyCalledFrom = calledFromWhere;	
		}
	}

}

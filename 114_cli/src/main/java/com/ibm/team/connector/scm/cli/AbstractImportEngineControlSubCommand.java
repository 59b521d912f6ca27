/*
 * Lists, starts or stops the import engine through a BuildClientForCcImport built from the UCM
 * importer, with subclasses choosing the action through doList and doStart. run first checks that
 * the logged-in user can read at least one project area; if not, it prints a start or stop hint
 * and returns without touching the engine. Otherwise it lists engine process ids or sends a start
 * or stop request. Any WvcmException becomes a failure status.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.UcmImporter;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcImport;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;

import java.util.List;

import javax.wvcm.WvcmException;

public abstract class AbstractImportEngineControlSubCommand extends AbstractCcConnectorSubCommand {

	/**
	 * When doList is false, true means start and false means stop; the no-readable-project-areas
	 * hint below depends only on this method.
	 */
	abstract boolean doStart();
	
	abstract boolean doList();
	
	@Override
	public void run() throws FileSystemException {
		super.run();

		TaskDetailedFeedback tdFeedback = new TaskDetailedFeedback(System.out);
		// Wraps the same TaskDetailedFeedback, so both report to System.out; this wrapper is used
		// only for the access check.
		SrvcFeedback svcFeedback = new SrvcFeedback(tdFeedback);
		try {
			// In this case, suggest to the user how to get out of the problem.
			if (!hasReadAccessibleProjectAreas(svcFeedback)) {
				if (doStart()) {
					System.out.println(NLS.bind(
										CliMessages.AbstractImportEngineControlSubCommand_ERROR_CANNOT_START,
										getLoggedInUserId()));
				} else {
					System.out.println(NLS.bind(
										CliMessages.AbstractImportEngineControlSubCommand_ERROR_CANNOT_STOP,
										getLoggedInUserId()));
				}
				return;
			}
		
			// The importer and client are created only after the access check has passed.
			UcmImporter importer = getUcmImporter(config, tdFeedback);
			BuildClientForCcImport client = new BuildClientForCcImport(importer);
		
			if (doList()) {
				List<String> pids = client.listSyncEngines(tdFeedback);
				// A null list prints nothing, an empty one prints the no-active message, and
				// otherwise the count and ids are printed, e.g. two ids give 2 and [id1, id2].
				if (pids != null) {
					if (pids.size() == 0) {
						System.out.println(CliMessages.AbstractImportEngineControlSubCommand_INFO_NO_ACTIVE_ENGINE);
					} else {
						System.out.println(NLS
											.bind(CliMessages.AbstractImportEngineControlSubCommand_INFO_ACTIVE_ENGINE,
													pids.size(), pids));
					}
				}
			} else {
				if (doStart()) {
					tdFeedback
							.notifyActive(CliMessages.AbstractImportEngineControlSubCommand_INFO_STARTING_ENGINE);
					client.startSyncEngine(tdFeedback);
				} else {
					tdFeedback
							.notifyActive(CliMessages.AbstractImportEngineControlSubCommand_INFO_STOPPING_ENGINE);
					client.stopSyncEngine(tdFeedback);
				}
			}
		} catch (WvcmException e) {
			String fltMsg = NLS.bind(CliMessages.AbstractImportEngineControlSubCommand_ERROR_MULTIPLE_EXCEPTIONS, e.getMessage());
			// The exception is attached as the cause only in verbose mode; otherwise only its
			// message text reaches the user.
			Throwable t = getIsVerbose() ? e : null;
			throw StatusHelper.failure(fltMsg, t);
		}
	}

}

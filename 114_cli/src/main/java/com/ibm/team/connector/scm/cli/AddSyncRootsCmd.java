/*
 * Sets the sync roots of one sync stream. Paths from the command line become controllable
 * resources in the stream's sync workspace and are then appended to, or replace, the stream's
 * clone roots. After that a synchronization is requested and, if the options ask for it, awaited.
 * Argument checks run before any server work, and server failures arrive as WvcmException and
 * become a failure status.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;

import java.util.List;

import javax.wvcm.ControllableResource;
import javax.wvcm.WvcmException;

public class AddSyncRootsCmd extends AbstractCcConnectorSubCommand {

	@Override
	public void run() throws FileSystemException {
		super.run();

		JzProvider provider = getProvider();
		ICommandLine subargs = config.getSubcommandCommandLine();

		// The stream location string is resolved only later, by getInteropStream, after the access
		// check.
		String syncStreamLocationString = subargs.getOption(CcConnectorCmdOptions.OPT_STREAM.getId());
		
		List<String> syncRoots = null;
		if (subargs.hasOption(CcConnectorCmdOptions.OPT_MANY_PATHS)) {
			ICommandLine cli = config.getSubcommandCommandLine();
			syncRoots = cli.getOptions(CcConnectorCmdOptions.OPT_MANY_PATHS);
		}

		// A missing or empty path list is a syntax error raised before any feedback object or
		// server call.
		if (syncRoots == null || syncRoots.size() == 0) {
			throw StatusHelper
					.argSyntax(CliMessages.AddSyncRoots_ERROR_MUST_SPECIFY_SYNC_ROOT_AND_SYNC_STREAM);
		}

		boolean doAppend = subargs.hasOption(AddSyncRootsCmdOptions.OPT_APPEND);
		
		// The wait settings are taken from the options now and used only after the roots have been
		// changed.
		BuildClientForCcSync.WaitForBuildDescriptor desc = computeWaitForBuildDescriptor(subargs);

		TaskDetailedFeedback tdFb = new TaskDetailedFeedback(System.out);
		SrvcFeedback svcFeedback = new SrvcFeedback(tdFb);

		try {
			// With no readable project area the command reports this and returns normally, without
			// throwing.
			if (!hasReadAccessibleProjectAreas(svcFeedback)) {
				tdFb.notifyActive(CliMessages.AddSyncRoots_ERROR_NO_READABLE_PROJECT_AREAS);
				return;
			}
			InteropStream iStream = getInteropStream(provider, syncStreamLocationString, tdFb);

			List<ControllableResource> listCF = ConnectorOps
					.convertPathsToCRs(syncRoots, iStream.thatSyncWs(),
							iStream.thatProvider(), tdFb);
			// If no path could be converted, the command stops here and leaves the stream's roots
			// unchanged.
			if (listCF == null || listCF.size() == 0) {
				tdFb
						.notifyActive(CliMessages.AddSyncRoots_ERROR_ADD_SYNC_ROOTS_FAILED);
				return;
			}

			// Captured before the import; a non-empty array selects the append or replace message
			// instead of the plain success message.
			String[] unprocessed = iStream.get_unprocessedArguments();

			if (doAppend) {
				iStream.importAppendCloneRoots(listCF, tdFb);
			} else {
				iStream.importCloneRoots(listCF, tdFb);
			}

			if (unprocessed != null && unprocessed.length > 0) {
				if (doAppend) {
					tdFb
							.notifyActive(CliMessages.AddSyncRoots_INFO_APPEND_SYNC_ROOTS_SUCCEEDED);
				} else {
					tdFb
							.notifyActive(CliMessages.AddSyncRoots_INFO_REPLACE_SYNC_ROOTS_SUCCEEDED);
				}
			} else {
				tdFb
						.notifyActive(CliMessages.AddSyncRoots_INFO_ADD_SYNC_ROOTS_SUCCEEDED);
			}
			
			// Runs only after the clone roots were updated successfully, since a failure above
			// throws first.
			requestSynchronizationAndWaitIfSoDesired(iStream, desc, tdFb);

		} catch (WvcmException e) {
			throw StatusHelper
					.failure(
							CliMessages.AddSyncRoots_ERROR_ADD_SYNC_ROOTS_FAILED,
							e);
		}
	}

}

/*
 * Lists, starts or stops sync engines for each interop stream chosen on the command line, with
 * subclasses choosing the action through doList and doStart. run first checks read access to
 * project areas, printing a start or stop hint and returning if there is none. It then fetches the
 * streams and picks the error message for the chosen action. It hands forEachInteropStream a
 * visitor that builds a BuildClientForCcSync for each stream. A WvcmException escaping the loop
 * becomes a failure status, with the cause attached only in verbose mode.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;

import java.io.PrintStream;
import java.util.List;

import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

public abstract class AbstractSyncEngineControlSubCommand extends
		AbstractCcConnectorSubCommand {
	abstract boolean doStart();

	abstract boolean doList();

	@Override
	public void run() throws FileSystemException {
		super.run();

		TaskDetailedFeedback tdFeedback = new TaskDetailedFeedback(System.out);
		SrvcFeedback svcFeedback = new SrvcFeedback(tdFeedback);
		try {
			// In this case, suggest to the user how to get out of the problem.
			if (!hasReadAccessibleProjectAreas(svcFeedback)) { 
				if (doStart()) {
					System.out.println(NLS.bind(
										CliMessages.AbstractSyncEngineControlSubCommand_INFO_NO_READABLE_PROJECT_AREAS_FOR_START,
										getLoggedInUserId()));
				} else {
					System.out.println(NLS.bind(
										CliMessages.AbstractSyncEngineControlSubCommand_INFO_NO_READABLE_PROJECT_AREAS_FOR_STOP,
										getLoggedInUserId()));
				}
				return;
			}

			// Streams are fetched only after the access check, so a user without readable project
			// areas causes no stream lookup.
			List<InteropStream> interopStreams = getInteropStreams(config,
					true, tdFeedback);
			// Both flags are read once here to choose errorMsg; the visitor below calls doList and
			// doStart again for each stream instead of using these values.
			final boolean doList = doList();
			final boolean doStart = doStart();

			String errorMsg;
			if (doList) {
				errorMsg = CliMessages.ListSyncEnginesCmd_ERROR_CANT_LIST_SYNC_ENGINES;
			} else if (doStart) {
				errorMsg = CliMessages.StartSyncEngineCmd_ERROR_CANT_START_SYNC_ENGINE;
			} else { // doStop
				errorMsg = CliMessages.StopSyncEngineCmd_ERROR_CANT_STOP_SYNC_ENGINE;
			}

			// The errorMsg chosen above is passed along with the visitor, so the message matches
			// the action the visitor performs.
			forEachInteropStream(interopStreams, true,
					new InteropStreamVisitor() {
						@Override
						public void visit(InteropStream iStream,
								PrintStream output, Feedback fb)
								throws WvcmException {
							// A new client is built for each stream, so list, start and stop act
							// on the engine of that stream only.
							BuildClientForCcSync client = new BuildClientForCcSync(
									iStream);
							if (doList()) {
								List<String> pids = client
										.listSyncEngines(fb);
								// A null list prints nothing, an empty one prints the no-active
								// message, and otherwise the count and ids are printed.
								if (pids != null) {
									if (pids.size() == 0) {
										// Listing output goes straight to System.out, not to the
										// output stream passed to visit.
										System.out
												.println(CliMessages.ListSyncEnginesCmd_INFO_NO_ACTIVE_BUILD_ENGINES);
									} else {
										System.out
												.println(NLS
														.bind(CliMessages.ListSyncEnginesCmd_INFO_ACTIVE_BUILD_ENGINES,
																pids.size(),
																pids));
									}
								}
							} else {
								if (doStart()) {
									fb
											.notifyActive(CliMessages.AbstractSyncEngineControlSubCommand_INFO_STARTING_SYNC_ENGINE);
									client.startSyncEngine(fb);
								} else {
									fb
											.notifyActive(CliMessages.AbstractSyncEngineControlSubCommand_INFO_STOPPING_SYNC_ENGINE);
									client.stopSyncEngine(fb);
								}
							}
						}
					}, errorMsg, System.out, tdFeedback);
		} catch (WvcmException e) {
			String fltMsg = NLS
					.bind(
							CliMessages.StartSyncEngineCmd_ERROR_MULTIPLE_FAILURES_STARTING_SYNC_ENGINES,
							e.getMessage());
			Throwable t = getIsVerbose() ? e : null;
			throw StatusHelper.failure(fltMsg, t);
		}
	}

}

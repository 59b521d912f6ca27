/*
 * Requests synchronization for each selected stream and, if a wait option was given, waits for the
 * build. run() checks project-area access, fetches the streams and works out the wait settings
 * from the command line. It rejects waiting on more than one stream, then passes every stream to
 * requestSynchronizationAndWaitIfSoDesired through a visitor. The same PrintStream carries the
 * feedback, the per-stream output and the no-access message.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;

import java.io.PrintStream;
import java.util.List;

import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

public class RequestSyncCmd extends AbstractCcConnectorSubCommand {

	@Override
    public void run() throws FileSystemException {
		super.run();
		final PrintStream output = System.out;
		TaskDetailedFeedback tdFeedback = new TaskDetailedFeedback(output);
		SrvcFeedback svcFeedback = new SrvcFeedback(tdFeedback);
        if (hasReadAccessibleProjectAreas(svcFeedback)) {
            List<InteropStream> interopStreams = getInteropStreams(config, true, tdFeedback);
            final ICommandLine subargs = config.getSubcommandCommandLine();
            // A null descriptor means no wait option was given; otherwise it holds the wait
            // settings that every stream visit shares.
            final BuildClientForCcSync.WaitForBuildDescriptor desc = computeWaitForBuildDescriptor(subargs);
            final boolean wait = desc != null;
            // Waiting is allowed for only one stream. For example, two streams combined with a
            // wait option come to this branch.
            if (wait && interopStreams.size() > 1) {
                StatusHelper.argSyntax(CliMessages.RequestSyncCmd_ERROR_CANT_WAIT_FOR_MULTIPLE_STREAMS);
            }
            try {
                // The second argument is true exactly when no wait was requested.
                forEachInteropStream(interopStreams, !wait, new InteropStreamVisitor() {
                	
                	@Override
                	public void visit(final InteropStream iStream, final PrintStream output, final Feedback fb) throws WvcmException, CLIFileSystemClientException {
                        // The descriptor may be null, and the same one is passed for every stream.
                        requestSynchronizationAndWaitIfSoDesired(iStream, desc, fb);
                	}
                }, CliMessages.RequestSyncCmd_ERROR_SYNC_FAILED_WITH_MSG_AND_STREAM_NAME, output, tdFeedback);
            } catch (WvcmException e) {
                // The exception is attached as the cause only in verbose mode; its message is
                // always bound into the text.
                throw StatusHelper.failure(NLS.bind(CliMessages.RequestSyncCmd_ERROR_MULTIPLE_EXCEPTIONS, e.getMessage()), getIsVerbose() ? e : null);
            }
        } else {
            // Without readable project areas, no stream is fetched and the command ends normally
            // after this message.
            output.println(NLS.bind(CliMessages.RequestSyncCmd_INFO_NO_READABLE_PROJECT_AREAS, getLoggedInUserId()));
        }
    }

}

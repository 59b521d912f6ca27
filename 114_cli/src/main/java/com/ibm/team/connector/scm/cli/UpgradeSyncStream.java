/*
 * Upgrades the interop sync streams fetched for the client configuration, but only when the caller
 * can read at least one project area. Progress goes to standard error, per-stream output to
 * standard output, and a failure of the whole pass surfaces as a command failure status.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommand;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;

import java.io.PrintStream;
import java.util.List;

import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

/**
 * Upgrades every interop sync stream found for the configuration.
 */
public class UpgradeSyncStream extends AbstractCcConnectorSubCommand implements ISubcommand {
    
	public void run(IClientConfiguration config) throws FileSystemException {
		// The inherited setup must run first, before access checks or stream lookups.
		super.run(config);
		
		// Both feedback objects wrap the same standard-error writer.
		TaskDetailedFeedback tdFeedback = new TaskDetailedFeedback(System.err);
		SrvcFeedback fb = new SrvcFeedback(tdFeedback);
		
        if (hasReadAccessibleProjectAreas(fb)) {
            List<InteropStream> interopStreams = getInteropStreams(config, true, tdFeedback);
    		try {
				forEachInteropStream(interopStreams, false, new InteropStreamVisitor() {
					public void visit(InteropStream iStream, PrintStream output, Feedback fb) throws WvcmException {
						// Each visited stream is upgraded with the visitor's own feedback
						// argument, not the outer one.
						ConnectorOps.upgradeSyncStream(iStream, fb);
					}
				}, CliMessages.UpgradeSyncStream_ERROR_CANT_UPGRADE_CCSS, System.out, tdFeedback);

				// The count printed is the size of the fetched list.
				System.out.println(NLS.bind(CliMessages.UpgradeSyncStream_INFO_UPGRADED_CCSS,
						interopStreams.size()));
			} catch (WvcmException e) {
				// Wraps the exception so the command exits through the command-line tool's failure
				// status.
				throw StatusHelper.failure(CliMessages.UpgradeSyncStream_ERROR_CANT_UPGRADE_DON_T_KNOW_WHY, e);
			}
    	} else {
			// Names the logged-in user.
			System.out.println(NLS.bind(CliMessages.UpgradeSyncStream_INFO_NO_READABLE_PROJECT_AREAS, 
					getLoggedInUserId()));
    	}
    }

}

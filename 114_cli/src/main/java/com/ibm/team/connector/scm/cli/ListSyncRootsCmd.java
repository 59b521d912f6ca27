/*
 * Lists the files and folders synchronized under one stream. It resolves the stream from the
 * stream option, prints the entries through ConnectorOps, and reports their count through the
 * feedback object.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;

import java.io.PrintWriter;

import javax.wvcm.WvcmException;

public class ListSyncRootsCmd extends AbstractCcConnectorSubCommand {

	@Override
	public void run() throws FileSystemException {
		super.run();
		JzProvider provider = getProvider();
		// This local variable hides the inherited subargs field and is read straight from the
		// current config.
		ICommandLine subargs = config.getSubcommandCommandLine();
		// ListSyncRootsCmdOptions allows exactly one stream, so this reads a single stream
		// location string.
		String syncStreamLocationString = subargs.getOption(CcConnectorCmdOptions.OPT_STREAM.getId());
		try {
			TaskDetailedFeedback fb = new TaskDetailedFeedback(System.out);
			InteropStream iStream = getInteropStream(provider, syncStreamLocationString, fb);
			PrintWriter writer = new PrintWriter(System.out);
			// Returns the number of entries written, which the next line reports.
			int count = ConnectorOps.showSyncdFilesFolders(iStream, writer, fb);
			// The count goes through feedback.notifyActive instead of println, so it appears as a
			// progress message.
			fb.notifyActive(NLS.bind("{0} synchronized files and folders listed", count));
		} catch (WvcmException e) {
			// Lookup and listing errors both become this one failure, with the exception attached.
			throw StatusHelper.failure("Could not list synchronization roots", e);
		}
	}

}

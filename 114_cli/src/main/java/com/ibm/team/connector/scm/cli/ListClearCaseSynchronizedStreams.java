/*
 * Lists the synchronized streams chosen on the command line, writing optional details for each
 * one. run() first checks that the logged-in user can read at least one project area. It then
 * fetches the streams and walks them with a visitor that calls listSynchronizedStreams. Last, it
 * prints how many streams there were. The -s, verbose and diagnose flags decide which sections
 * listSynchronizedStreams writes for each stream.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.wvcm.Feedback;
import javax.wvcm.Resource;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;

public class ListClearCaseSynchronizedStreams extends AbstractCcConnectorSubCommand {

	@Override
	public void run() throws FileSystemException {
		super.run();
		// Progress feedback goes to standard error, so standard output holds only the listing and
		// the final count.
		TaskDetailedFeedback tdFeedback = new TaskDetailedFeedback(System.err);
		SrvcFeedback svcFeedback = new SrvcFeedback(tdFeedback);
        // This gate is checked before any stream is fetched, so a user with no readable project
        // area never reaches the stream lookup.
        if (hasReadAccessibleProjectAreas(svcFeedback)) {
            List<InteropStream> interopStreams = getInteropStreams(config, false, tdFeedback);
            try {
                // The anonymous visitor just hands each stream to listSynchronizedStreams,
                // together with the output stream and feedback that the helper passes in.
                forEachInteropStream(interopStreams, true, new InteropStreamVisitor() {
                	
                	@Override
                	public void visit(final InteropStream iStream, final PrintStream output, final Feedback fb) throws WvcmException {
                        listSynchronizedStreams(iStream, output, fb);
                	}
                }, CliMessages.ListClearCaseSynchronizedStreams_ERROR_LIST_SS_FAILED, System.out, tdFeedback);
                // The count is the size of the list fetched at the start, not the number of
                // streams printed. For example, three matching streams print 3 even if none of the
                // flags is set.
                System.out.println(NLS.bind(CliMessages.ListClearCaseSynchronizedStreams_INFO_COUNT_OF_SS, Integer.valueOf(interopStreams.size())));
            } catch (WvcmException e) {
                // Any WvcmException that escapes the whole loop becomes one general CLI failure
                // status, with the exception attached.
                throw StatusHelper.failure(CliMessages.ListClearCaseSynchronizedStreams_ERROR_LIST_ANY_SS_FAILED, e);
            }
        } else {
            // This is not a failure: the command names the user and returns normally without
            // listing anything.
            System.out.println(NLS.bind(CliMessages.ListClearCaseSynchronizedStreams_INFO_NO_READABLE_PROJECT_AREAS, getLoggedInUserId()));
        }
	}

	/**
	 * Writes up to three sections for one stream, always in this order: properties (-s), then
	 * merge workspace and state (verbose), then a metadata dump (diagnose). With none of these
	 * flags set, it writes nothing.
	 */
	void listSynchronizedStreams(final InteropStream interopStream, final PrintStream output, final Feedback fb) throws WvcmException {
        if (getShowProperties()) {
            try {
                // The properties are encoded as UTF-8 on the same stream the visitor was given,
                // not through the platform default charset.
                final OutputStreamWriter writer = new OutputStreamWriter(output, "UTF-8"); //$NON-NLS-1$
                final PrintWriter printer = new PrintWriter(new BufferedWriter(writer));
                ConnectorOps.showProperties(interopStream, printer, fb);
            } catch (final UnsupportedEncodingException e) {
                // The encoding failure is rethrown as a WvcmException with reason FORBIDDEN, so it
                // fits the visitor's throws clause and reaches the loop's error handling.
                throw new WvcmException(e.getLocalizedMessage(), null, WvcmException.ReasonCode.FORBIDDEN, e);
            }
        }
        if (getIsVerbose()) {// report here details of state, e.g. - in which merge:ws - with which status
            final Workspace thisMergeWs = interopStream.thisMergeWs();
            // The display name is read only when a merge workspace exists; otherwise null is
            // passed to the message binding.
            final String mergeWsName = thisMergeWs == null ? null : (String) InteropUtilities.doReadProperty(thisMergeWs, Resource.DISPLAY_NAME, fb);
            output.println(NLS.bind(CliMessages.ListClearCaseSynchronizedStreams_INFO_VERBOSE_MERGE_WORKSPACE, mergeWsName));
            // The state comes straight from get_state() on the stream and is printed without a
            // separate property read.
            output.println(NLS.bind(CliMessages.ListClearCaseSynchronizedStreams_INFO_VERBOSE_STATUS, interopStream.get_state()));
        }
        if (getIsDiagnose()) {
            output.println(NLS.bind(CliMessages.List_META_DATA_DUMP, interopStream.toVerboseString()));
        }
    }

    /**
     * Checks the option key that ListClearCaseSynchronizedStreamsOptions registers under -s.
     */
    private boolean getShowProperties() {
		return this.subargs.hasOption(ListClearCaseSynchronizedStreamsOptions.OPT_SHOW_PROPS);
	}
}

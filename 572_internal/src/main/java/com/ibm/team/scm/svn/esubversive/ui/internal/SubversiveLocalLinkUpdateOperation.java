/*
 * Scans the SVN log of a repository URL, from a starting revision up to the newest one, and
 * creates work item links for each entry found. A first log query with limit one finds the newest
 * revision. A second query fetches enough entries to reach back to the starting revision. Each
 * entry's message and revision reference go to the inherited link creation, and the newest
 * revision is then recorded.
 */
package com.ibm.team.scm.svn.esubversive.ui.internal;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.LocalLinkUpdateOperation;

import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.svn.core.connector.SVNLogEntry;
import org.eclipse.team.svn.core.operation.remote.GetLogMessagesOperation;
import org.eclipse.team.svn.core.resource.IRepositoryFolder;

public class SubversiveLocalLinkUpdateOperation extends LocalLinkUpdateOperation {

    public SubversiveLocalLinkUpdateOperation(ITeamRepository teamRepository, String url, long startingRevision) {
        super(teamRepository, url, startingRevision, SubversiveWorkItemAdapter.getInstance());
    }

    public void runLocalUpdate(IProgressMonitor monitor) throws TeamRepositoryException {
        // Of the 100 ticks, 10 go to the first log query and 40 to the second; the rest are
        // reallocated at 10 per entry.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IRepositoryFolder remoteFolder = ((SubversiveWorkItemAdapter) getWorkItemAdapter()).getRemoteFolder(getUrl(), null);
        progress.subTask(NLS.bind(SubversiveMessages.SubversiveUpdateLinksOperation_0, getUrl(),
                Long.toString(getStartingRevision())));

        GetLogMessagesOperation op = new GetLogMessagesOperation(remoteFolder, true);
        op.setLimit(1L);
        op.run(progress.newChild(10));
        SVNLogEntry[] messages = op.getMessages();
        if (messages == null || messages.length == 0) {
            return;
        }
        long rev = messages[0].revision;
        // Newest revision 120 and start 100 give a limit of 21, covering revisions 100 to 120; a
        // start beyond the newest revision gives a limit below one, and nothing is done.
        long limit = rev - getStartingRevision() + 1;
        if (limit < 1) {
            return;
        }

        op.setLimit(limit);
        op.run(progress.newChild(40));
        messages = op.getMessages();

        progress.setWorkRemaining(messages.length * 10);
        // messages are in reverse revision order
        for (int i = 0; i < messages.length; i++) {
            SVNLogEntry logMessage = messages[i];
            createLink(logMessage, getUrl(), progress.newChild(10));
        }
        if (messages.length > 0) {
            // The first entry is the newest, so its revision becomes the latest one recorded.
            setLatestRevision(messages[0].revision);
        }
    }

    private void createLink(SVNLogEntry logMessage, String url, SubMonitor newChild) throws TeamRepositoryException {
        try {
            IURIReference uriReference = SubversiveLogEntry.createUriReference(url, logMessage);
            createLinks(uriReference, logMessage.message, newChild);
        } catch (URISyntaxException e) {
            getWorkItemAdapter().logException(e);
        }

    }

}

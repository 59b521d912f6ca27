/*
 * Walks the Subversion log of a remote URL from a starting revision up to the newest revision and
 * creates work-item links from each log message. runLocalUpdate first fetches only the newest
 * entry to learn the head revision. It then refetches enough entries to reach the starting
 * revision, passes each one to createLink, and records the newest revision with setLatestRevision.
 * Progress is split into 10 units and 40 units for the two log fetches, then 10 units per message.
 */
package com.ibm.team.scm.svn.psubversive.ui.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.LocalLinkUpdateOperation;

import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.polarion.team.svn.core.client.LogMessage;
import org.polarion.team.svn.core.operation.remote.GetLogMessagesOperation;
import org.polarion.team.svn.core.resource.IRepositoryFolder;

public class SubversiveLocalLinkUpdateOperation extends LocalLinkUpdateOperation {

	public SubversiveLocalLinkUpdateOperation(ITeamRepository teamRepository, String url, long startingRevision) {
		// Uses the shared adapter instance, which has no workbench part.
		super(teamRepository, url, startingRevision, SubversiveWorkItemAdapter.getInstance());
	}

	public void runLocalUpdate(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IRepositoryFolder remoteFolder = ((SubversiveWorkItemAdapter) getWorkItemAdapter()).getRemoteFolder(getUrl(), null);

		progress.subTask(NLS.bind(SubversiveMessages.SubversiveUpdateLinksOperation_0, getUrl(), Long.toString(getStartingRevision())));

		GetLogMessagesOperation op = new GetLogMessagesOperation(remoteFolder, true);
		// A limit of 1 fetches just the newest entry, which gives the head revision.
		op.setLimit(1);
		op.run(progress.newChild(10));

		LogMessage[] messages = op.getMessages();
		if (messages == null || messages.length == 0) {
			return;
		}
		long rev = messages[0].revision;
		// Counts revisions from start to head inclusive. For example, head 120 and start 100 give
		// a limit of 21. A start above head gives zero or less, and nothing is linked.
		long limit = rev - getStartingRevision() + 1;
		if (limit < 1) {
			return;
		}

		op.setLimit(limit);
		op.run(progress.newChild(40));
		messages = op.getMessages();

		// Resets the remaining work so that each fetched message gets an equal 10-unit share.
		progress.setWorkRemaining(messages.length * 10);

		for (int i = 0; i < messages.length; i++) {
			LogMessage logMessage = messages[i];
			createLink(logMessage, getUrl(), progress.newChild(10));
		}

		// Index 0 is the newest entry, just as in the first fetch that read the head revision.
		if (messages.length > 0) {
			setLatestRevision(messages[0].revision);
		}
	}

	private void createLink(LogMessage logMessage, String url, SubMonitor newChild) throws TeamRepositoryException {
		try {

			IURIReference uriReference = SubversiveLogEntry.createUriReference(url, logMessage);
			createLinks(uriReference, logMessage.message, newChild);

		} catch (URISyntaxException e) {
			getWorkItemAdapter().logException(e);
		}
	}
}

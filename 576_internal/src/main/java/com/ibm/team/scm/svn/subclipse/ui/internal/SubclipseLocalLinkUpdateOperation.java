/*
 * Walks the Subversion history of a URL from HEAD back to a starting revision and creates work
 * item links from each log entry's comment. It uses the Subclipse adapter singleton both to build
 * the remote folder and to turn each entry into a URI reference for the inherited createLinks.
 * After the walk it records the newest revision it saw. SVN, parse and team exceptions are
 * rethrown as FileSystemException.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.LocalLinkUpdateOperation;

import java.text.ParseException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.TeamException;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.SVNException;
import org.tigris.subversion.subclipse.core.history.ILogEntry;
import org.tigris.subversion.subclipse.core.history.LogEntry;
import org.tigris.subversion.subclipse.core.history.Tags;
import org.tigris.subversion.svnclientadapter.ISVNLogMessage;
import org.tigris.subversion.svnclientadapter.SVNRevision;

public class SubclipseLocalLinkUpdateOperation extends LocalLinkUpdateOperation {

	public SubclipseLocalLinkUpdateOperation(ITeamRepository teamRepository, String url, long startingRevision) {
		super(teamRepository, url, startingRevision, SubclipseWorkItemAdapter.getInstance());
	}
	
	@Override
	public void runLocalUpdate(IProgressMonitor monitor) throws TeamRepositoryException {
        try{
        	// Progress budget: 40 of 100 units go to fetching the log, then the remaining work is
        	// reset to 10 per entry; with 5 entries that is 50 units, one 10-unit child per
        	// createLinks call.
        	SubMonitor progress = SubMonitor.convert(monitor, 100);
        	
			// The cast holds because the constructor always passes SubclipseWorkItemAdapter. A
			// null revision makes the folder point at HEAD.
			ISVNRemoteFolder remoteFolder = ((SubclipseWorkItemAdapter) getWorkItemAdapter()).getRemoteFolder(getUrl(), null);
	        
			progress.subTask(NLS.bind(SubclipseMessages.SubclipseUpdateLinksOperation_0, getUrl(), Long.toString(getStartingRevision())));
	        
			// HEAD serves as both peg and start and the starting revision as the end, so entries
			// come newest first. stopOnCopy false follows history across copies, and changed paths
			// are included.
			ISVNLogMessage[] logMessages = getLogMessages(remoteFolder, SVNRevision.HEAD, SVNRevision.HEAD, 
					new SVNRevision.Number(getStartingRevision()), false, true, 0);
	        // The tags array matches the message count one to one and its slots are left null.
	        ILogEntry[] entries = LogEntry.createLogEntriesFrom(remoteFolder, logMessages, new Tags[logMessages.length]);
	        progress.worked(40);
	        progress.setWorkRemaining(entries.length * 10);
			for (ILogEntry logEntry : entries) {
				createLinks(logEntry, logEntry.getComment(), progress.newChild(10));
			}
			// The latest revision
			if (entries.length > 0) {
				// entries[0] is the newest entry because the log runs down from HEAD. When there
				// are no entries, the latest revision is left unchanged.
				setLatestRevision(entries[0].getRevision().getNumber());
			}
        } catch (SVNException e){
        	throw new FileSystemException(e);
		} catch (ParseException e) {
			throw new FileSystemException(e);
		} catch (TeamException e) {
			throw new FileSystemException(e);
		}
        
    }

	private ISVNLogMessage[] getLogMessages(ISVNRemoteFolder remoteFolder, SVNRevision peg, SVNRevision start,
			SVNRevision end, boolean stopOnCopy, boolean includeFilePaths, long limit) throws TeamException {
		ISVNLogMessage[] logMessages = remoteFolder.getLogMessages(peg, start, end, stopOnCopy, includeFilePaths, limit, true);
		return logMessages;
	}

	/**
	 * Takes the log entry as a plain Object, has the adapter convert it to a URI reference, then
	 * passes that reference to the inherited overload.
	 */
	private void createLinks(Object revision, String message, IProgressMonitor monitor) throws TeamRepositoryException {
		IURIReference ref = getWorkItemAdapter().getSelectedRevisionReference(revision);
		createLinks(ref, message, monitor);
	}

}

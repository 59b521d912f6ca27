/*
 * Fetches new Subversion revisions for the link update through SVNKit. fetchLogEntries opens the
 * repository at the stored URL and wraps each log entry as an SvnKitLogEntry. Any SVNException
 * becomes a TeamRepositoryException that keeps the original as its cause, and
 * isAuthenticationException reads that cause to flag login failures.
 */
package com.ibm.team.scm.svn.service.internal.tasks;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.common.SvnLogEntry;
import com.ibm.team.scm.svn.service.internal.SVNServiceMessages;

import java.util.LinkedList;
import java.util.List;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class SvnUpdateLinksOperation extends UpdateLinksOperation {

	public SvnUpdateLinksOperation(AbstractService service) {
		super(service);
	}
	
	@Override
	protected SvnLogEntry[] fetchLogEntries(final ISvnRepository svnRepository) throws TeamRepositoryException {
		final String url = svnRepository.getUrl();
		SVNRepository repository = null;
		try {
			repository = createRepository(url);
			
			final List<SvnLogEntry> result = new LinkedList<SvnLogEntry>();
			final long start = repository.getLatestRevision();
			// Log is read only when the server has moved past the stored revision; otherwise an
			// empty array is returned. For example, latest 120 and stored 100 read from 120 down
			// to 100, so entries arrive newest first, which runUpdate relies on.
			if (start > svnRepository.getRevision()) {
				// The path "" targets the repository root, changed paths are not collected, and a
				// limit of 0 means no limit on the number of entries.
				repository.log(new String[] {""}, start, svnRepository.getRevision(), false, true, 0, new ISVNLogEntryHandler() {
					public void handleLogEntry(SVNLogEntry logEntry) throws SVNException {
						result.add(new SvnKitLogEntry(url, logEntry));
					}
				});
			}
			return result.toArray(new SvnLogEntry[result.size()]);
		} catch (SVNException e) {
			throw new TeamRepositoryException(NLS.bind(SVNServiceMessages.SvnUpdateLinksOperation_0, url), e);
		}
	}

	private SVNRepository createRepository(String url) throws SVNException {
		// parseURIDecoded expects the stored URL in decoded form and throws SVNException if it
		// cannot be parsed, which is wrapped like any other fetch error.
		SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIDecoded(url));
		
		// TODO: add support for authentication
		String username = "";
		String password = "";
		ISVNAuthenticationManager authManager =
			SVNWCUtil.createDefaultAuthenticationManager(username, password);
		
		repository.setAuthenticationManager(authManager);
		
		return repository;
	}

	@Override
	protected boolean isAuthenticationException(TeamRepositoryException e) {
		// This works because fetchLogEntries keeps the SVNKit exception as the cause of the
		// wrapper it throws.
		return e.getCause() instanceof SVNAuthenticationException;
	}
	
}

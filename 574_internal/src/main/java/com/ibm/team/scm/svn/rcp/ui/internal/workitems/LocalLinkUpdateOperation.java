/*
 * Base for operations that link Subversion revisions to work items during a local update of one
 * repository URL, starting from a given revision. Subclasses implement runLocalUpdate and call
 * createLinks for each revision reference and its commit message. createLinks extracts work item
 * numbers from the message, resolves them to handles and writes the links. The extractor is
 * created once per instance and reused.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.common.RevisionLinks;
import com.ibm.team.scm.svn.common.SVNWorkItemExtractor;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public abstract class LocalLinkUpdateOperation {

	private final String url;
	private final long startingRevision;
	/**
	 * Unlike the other fields this one is not final; it changes only through setLatestRevision and
	 * stays zero until then.
	 */
	private long latestRevision;
	private final ITeamRepository teamRepository;
	/**
	 * Filled lazily by getWorkItemExtractor and kept for later calls.
	 */
	private SVNWorkItemExtractor workItemExtractor;
	private final SVNWorkItemAdapter workItemAdapter;

	public LocalLinkUpdateOperation(ITeamRepository teamRepository, String url, long startingRevision,
			SVNWorkItemAdapter workItemAdapter) {
		this.teamRepository = teamRepository;
		this.url = url;
		this.startingRevision = startingRevision;
		this.workItemAdapter = workItemAdapter;
	}

	public String getUrl() {
		return url;
	}

	public long getStartingRevision() {
		return startingRevision;
	}

	public long getLatestRevision() {
		return latestRevision;
	}
	
	public void setLatestRevision(long latestRevision) {
		this.latestRevision = latestRevision;
	}

	public ITeamRepository getTeamRepository() {
		return teamRepository;
	}

	protected void createLinks(IURIReference uriReference, String message, IProgressMonitor monitor) throws TeamRepositoryException {
		// The 110 units split as 10 for getting the extractor, 50 for resolving the numbers and 50
		// for writing links.
		SubMonitor progress = SubMonitor.convert(monitor, 110);
		List<Long> ids = getWorkItemExtractor(progress.newChild(10)).extractWorkItemNumbers(null, message, true);
		// The "%BUGID%" token is passed unchanged to getWorkItemUrl, and the numbers found in the
		// message are resolved against the URL it returns.
		List<IWorkItemHandle> workItems = getWorkItemAdapter().getWorkItems(getWorkItemAdapter().getWorkItemUrl(teamRepository, "%BUGID%"), ids, progress.newChild(50)); //$NON-NLS-1$
		RevisionLinks.createLink(AbstractWorkItemAction.getProviderFactory(teamRepository).getLinkProvider(), uriReference, workItems, progress.newChild(50));
	}

	private SVNWorkItemExtractor getWorkItemExtractor(IProgressMonitor monitor) {
		if (workItemExtractor == null) {
			try {
				workItemExtractor = SVNWorkItemExtractor.create((IAuditableCommon)teamRepository.getClientLibrary(IAuditableClient.class), 
						(IWorkItemCommon)teamRepository.getClientLibrary(IWorkItemClient.class), monitor);
			} catch (TeamRepositoryException e) {
				// When creation fails, the exception is logged and the shared instance from
				// getInstance is cached instead, so creation is not retried on later calls.
				getWorkItemAdapter().logException(e);
				workItemExtractor = SVNWorkItemExtractor.getInstance();
			}
		}
		return workItemExtractor;
	}

	/**
	 * Subclasses implement the local update.
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public abstract void runLocalUpdate(IProgressMonitor monitor) throws TeamRepositoryException;

	public final SVNWorkItemAdapter getWorkItemAdapter() {
		return workItemAdapter;
	}

}

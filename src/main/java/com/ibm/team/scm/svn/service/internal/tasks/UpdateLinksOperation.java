/*
 * Scans one Subversion repository for new revisions and links each revision to the work items
 * named in its commit message. run calls runUpdate, which asks the subclass for log entries. For
 * each entry it builds a URI reference, extracts work item numbers from the comment, queries those
 * work items and creates the links. The outcome goes into a ScanResult, which is posted to the SVN
 * service only when it advanced the revision or carries an error. The work item extractor is built
 * on first use and kept for later runs.
 */
package com.ibm.team.scm.svn.service.internal.tasks;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.scm.common.providers.LinkProvider;
import com.ibm.team.scm.service.internal.utils.ServerLinkProvider;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.common.ISvnService;
import com.ibm.team.scm.svn.common.RevisionLinks;
import com.ibm.team.scm.svn.common.SVNWorkItemExtractor;
import com.ibm.team.scm.svn.common.SvnLogEntry;
import com.ibm.team.scm.svn.service.internal.SVNServiceMessages;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.net.URISyntaxException;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public abstract class UpdateLinksOperation {

	private AbstractService service;
	private SVNWorkItemExtractor workItemExtractor;
	
	/**
	 * Outcome of one scan; scannedRevision stays -1 unless at least one entry was fully processed.
	 */
	private class ScanResult {
		
		public long scannedRevision = -1;
		public final ISvnRepository svnRepository;
		public boolean authenticationFailure = false;
		public String errorMessage;

		public ScanResult(ISvnRepository svnRepository) {
			this.svnRepository = svnRepository;
		}
		
		/**
		 * The cause's message is preferred because wrapped errors, such as the SVNKit exception
		 * from fetchLogEntries, carry the underlying reason there.
		 */
		public void setErrorMessage(TeamRepositoryException e) {
			if (isAuthenticationException(e)) {
				authenticationFailure = true;
			}
			Throwable cause = e.getCause();
			if (cause != null) {
				errorMessage = cause.getMessage();
			} else {
				errorMessage = e.getMessage();
			}
		}

		/**
		 * For example, stored revision 100 and scanned 120 give true; a scan that found nothing
		 * leaves -1 and gives false.
		 */
		public boolean hasScannedRevisions() {
			if (this.scannedRevision > this.svnRepository.getRevision()) { 
				return true;
			}
			return false;
		}
		
		public ISvnService.ScanResultParameters getPostParameters() {
			ISvnService.ScanResultParameters params = new ISvnService.ScanResultParameters();
			params.url = svnRepository.getUrl();
			params.lastScannedRevision = this.scannedRevision;
			params.authenticationFailure = this.authenticationFailure;
			params.errorMessage = this.errorMessage;
			return params;
		}

		public boolean hasError() {
			if (this.errorMessage != null) {
				return true;
			}
			return false;
		}
		
	}
	
	public UpdateLinksOperation(AbstractService service) {
		this.service = service;
	}
	
	/**
	 * Built lazily once per operation; if the auditable or work item lookup fails, the error is
	 * logged and a default extractor is used instead.
	 */
	private SVNWorkItemExtractor getWorkItemExtractor() {
		if (workItemExtractor == null) {
			try {
				workItemExtractor = SVNWorkItemExtractor.create(
						(IAuditableCommon) this.service.getService(IAuditableServer.class),
						(IWorkItemCommon) this.service.getService(IWorkItemServer.class),
						new NullProgressMonitor()
						);
			} catch (TeamRepositoryException e) {
				service.getLog().error(SVNServiceMessages.UpdateLinksOperation_0, e);
				workItemExtractor = new SVNWorkItemExtractor(); // work without work item regular expression
			}
		}
		return workItemExtractor;
	}

	/**
	 * Run the update operation for one repository
	 * @param svnRepository
	 * 
	 * @throws TeamRepositoryException
	 */
	public void run(ISvnRepository svnRepository) throws TeamRepositoryException {
		ScanResult result = runUpdate(svnRepository);
		postResult((ISvnService) this.service.getService(ISvnService.class), result);
	}

	private void postResult(ISvnService service, ScanResult result) throws TeamRepositoryException {
		// Nothing is posted when the scan found no new revision and hit no error, leaving the
		// stored state untouched.
		if (result.hasScannedRevisions() || result.hasError()) {
			service.postScanResult(result.getPostParameters());
		}
	}

	private ScanResult runUpdate(ISvnRepository svnRepository) {
		ScanResult result = new ScanResult(svnRepository);
		
		try{
			SvnLogEntry[] entries = fetchLogEntries(svnRepository);
			// A failure on any entry, including a bad URI, aborts the remaining entries. Links
			// created for earlier entries stay, but scannedRevision remains -1, so only the error
			// is reported.
			for (int i = 0; i < entries.length; i++) {
				SvnLogEntry svnLogEntry = entries[i];
				try {
					IURIReference uriReference = svnLogEntry.asUriReference();
					createLinks(uriReference, svnLogEntry.getComment());
				} catch (URISyntaxException e) {
					throw new TeamRepositoryException(NLS.bind(SVNServiceMessages.UpdateLinksOperation_1, svnLogEntry.getRevision(), svnLogEntry.getRepositoryUrl()), e);
				}
			}
			// entries[0] is the newest revision because fetchLogEntries returns the most recent
			// first; entries 120 down to 101 record 120.
			if (entries.length > 0) {
				result.scannedRevision = entries[0].getRevision();
			}
		} catch (TeamRepositoryException e) {
			result.setErrorMessage(e);
		}

		return result;
	}

	protected abstract boolean isAuthenticationException(TeamRepositoryException e);
	
	/**
	 * Create the links to the work items (if any are found)
	 * 
	 * @param uriReference
	 * @param message
	 * 
	 * @throws TeamRepositoryException
	 */
	protected void createLinks(IURIReference uriReference, String message)
			throws TeamRepositoryException {
		// If the message names no work items, the list is empty, and fetchWorkItems returns an
		// empty array without querying.
		List<Long> ids = getWorkItemExtractor().extractWorkItemNumbers(null, message, true);
		IWorkItemHandle[] workItems = fetchWorkItems(ids);		
		RevisionLinks.createLink(getLinkProvider(), uriReference, workItems, null);
	}

	/**
	 * Fetch the changesets, starting with the most recent
	 * 
	 * @param svnRepository the SvnRepository entry of the repository
	 * @return array of SvnLogEntry, can be empty
	 * 
	 * @throws TeamRepositoryException
	 */
	protected abstract SvnLogEntry[] fetchLogEntries(final ISvnRepository svnRepository) throws TeamRepositoryException;

	private LinkProvider getLinkProvider() {
		return new ServerLinkProvider((ILinkServiceLibrary)((ILinkService) this.service.getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class));
	}

	private IWorkItemHandle[] fetchWorkItems(List<Long> ids) throws TeamRepositoryException {
		IPredicate filter = null;
		
		// create the filter for all work items wanted
		BaseWorkItemQueryModel.WorkItemQueryModel model= BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		
		// The id checks are chained with OR; for ids 5, 9 and 12 the filter is ((id=5 or id=9) or
		// id=12).
		for (Long id: ids) {
			IPredicate pred = model.id()._eq(id);
			if (filter == null) {
				filter = pred;
			} else {
				filter = query.or(filter, pred);
			}
		}
			
		if (filter != null) {
			query.filter(filter);
			IQueryService queryService= (IQueryService) this.service.getService(IQueryService.class);
			// The page size equals the number of ids, so one page can hold every match; ids with
			// no work item are simply absent, so the result may be shorter than the list.
			IItemQueryPage page = queryService.queryItems(query, new Object[] { }, ids.size());
			
			IItemHandle[] handles = page.handlesAsArray();
			IWorkItemHandle[] workItemHandles = new IWorkItemHandle[handles.length];
			for (int i=0; i<handles.length; i++) {
				// The query runs over the work item model, so each returned handle is cast to a
				// work item handle.
				workItemHandles[i] = (IWorkItemHandle)handles[i];
			}
			
			return workItemHandles;
		}
		return new IWorkItemHandle[0];
	}


}

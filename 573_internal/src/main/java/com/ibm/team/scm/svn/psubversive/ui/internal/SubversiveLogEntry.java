/*
 * Wraps a Subversive LogMessage shown in the workbench history view as an SvnLogEntry, so a
 * revision can become a URI reference and be matched against bug-tracking settings. The repository
 * URL and the displayed resource are read from the view's current SVNHistoryPage input on every
 * request, not cached. Bugtraq properties come from the displayed resource's project through
 * Subversive's commit-panel operation and are copied into an SvnBugtraqProperties map. The static
 * helpers createUriReference and getBugtraqProperties are also called by the link update operation
 * and the adapter without an instance.
 */
package com.ibm.team.scm.svn.psubversive.ui.internal;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.common.SvnBugtraqProperties;
import com.ibm.team.scm.svn.common.SvnLogEntry;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.team.ui.history.IHistoryPage;
import org.eclipse.team.ui.history.IHistoryView;
import org.eclipse.ui.IWorkbenchPart;
import org.polarion.team.svn.core.client.LogMessage;
import org.polarion.team.svn.core.resource.IRepositoryLocation;
import org.polarion.team.svn.core.resource.IRepositoryResource;
import org.polarion.team.svn.core.svnstorage.SVNRemoteStorage;
import org.polarion.team.svn.ui.history.SVNHistoryPage;
import org.polarion.team.svn.ui.panel.local.CommitPanel;
import org.polarion.team.svn.ui.properties.bugtraq.BugtraqModel;
import org.polarion.team.svn.ui.repository.model.RepositoryLocation;
import org.polarion.team.svn.ui.repository.model.RepositoryResource;

public class SubversiveLogEntry extends SvnLogEntry {

	private final IWorkbenchPart part;

	private final LogMessage logMessage;

	/**
	 * Returns null unless the revision object is a LogMessage and the part is a history view.
	 */
	public static SvnLogEntry create(IWorkbenchPart part, Object revision) {

		LogMessage logMessage = getLogMessage(revision);
		if (logMessage != null && part instanceof IHistoryView) {
			return new SubversiveLogEntry(part, logMessage);
		}
		return null;
	}

	private static LogMessage getLogMessage(Object revision) {
		if (revision instanceof LogMessage) {
			return (LogMessage) revision;
		} else {
			return null;
		}
	}

	public SubversiveLogEntry(IWorkbenchPart part, LogMessage logMessage) {
		this.part = part;
		this.logMessage = logMessage;
	}

	/**
	 * Returns null when the history page's input yields no repository location.
	 */
	public IURIReference asUriReference() throws URISyntaxException {

		IRepositoryLocation location = getRepositoryLocationOfInput();
		if (location != null) {
			String url = location.getUrl();

			return createUriReference(url, logMessage);
		}
		return null;
	}

	/**
	 * The link URI takes its scheme, host, port and path from the repository URL and passes the
	 * revision string to createURI. For example, revision 42 becomes "42" and is used both in the
	 * URI and as the reference's revision. A malformed url throws URISyntaxException.
	 */
	public static IURIReference createUriReference(String url, LogMessage message) throws URISyntaxException {
		URI repoUri = new URI(url);
		String comment = message.message;
		String revisionString = Long.toString(message.revision);
		URI uri = createURI(repoUri.getScheme(), null, repoUri.getHost(), repoUri.getPort(), repoUri.getPath(), revisionString);

		return createReference(uri, comment, revisionString);
	}

	public String getRepositoryUrl() {
		IRepositoryLocation location = getRepositoryLocationOfInput();
		if (location != null) {
			return location.getUrl();
		}

		return null;
	}

	/**
	 * Resolves each supported input kind to its repository location. Any other input, or a history
	 * page that is not Subversive's, gives null.
	 */
	private IRepositoryLocation getRepositoryLocationOfInput() {
		SVNHistoryPage historyPage = getHistoryPage();
		if (historyPage != null) {
			Object input = historyPage.getInput();
			if (input instanceof IRepositoryResource) {
				IRepositoryResource rr = (IRepositoryResource) input;
				return rr.getRepositoryLocation();
			} else if (input instanceof RepositoryResource) {
				RepositoryResource rr = (RepositoryResource) input;
				return rr.getRepositoryResource().getRepositoryLocation();
			} else if (input instanceof IRepositoryLocation) {
				return (IRepositoryLocation) input;
			} else if (input instanceof RepositoryLocation) {
				return ((RepositoryLocation) input).getRepositoryLocation();
			} else if (input instanceof IResource) {
				// Local workspace resources are mapped through the SVNRemoteStorage singleton.
				IResource resource = (IResource) input;
				return SVNRemoteStorage.instance().getRepositoryLocation(resource);
			}
		}

		return null;
	}

	public IResource getDisplayedResource() {
		SVNHistoryPage historyPage = getHistoryPage();
		if (historyPage != null) {
			return historyPage.getResource();
		}

		return null;
	}

	/**
	 * Only a history view whose current page is an SVNHistoryPage qualifies.
	 */
	private SVNHistoryPage getHistoryPage() {
		if (part instanceof IHistoryView) {
			IHistoryView view = (IHistoryView) part;
			IHistoryPage historyPage = view.getHistoryPage();
			if (historyPage instanceof SVNHistoryPage) {
				return (SVNHistoryPage) historyPage;
			}
		}
		return null;
	}

	public SvnBugtraqProperties getBugtraqProperties() throws TeamRepositoryException {
		IResource resource = getDisplayedResource();
		SvnBugtraqProperties result = getBugtraqProperties(resource);
		return result;
	}

	/**
	 * Never returns null. The map stays empty when the resource is null or its project has no
	 * bugtraq model, and boolean settings are stored as "true" or "false" strings.
	 */
	public static SvnBugtraqProperties getBugtraqProperties(IResource resource) {
		SvnBugtraqProperties result = new SvnBugtraqProperties();
		if (resource != null) {
			BugtraqModel model = getProjectProperties(resource.getProject());
			if (model != null) {
				result.put("bugtraq:url", model.getUrl()); //$NON-NLS-1$
				result.put("bugtraq:label", model.getLabel()); //$NON-NLS-1$
				result.put("bugtraq:message", model.getMessage()); //$NON-NLS-1$
				result.put("bugtraq:number", Boolean.toString(model.isNumber())); //$NON-NLS-1$
				result.put("bugtraq:append", Boolean.toString(model.isAppend())); //$NON-NLS-1$
				result.put("bugtraq:warnifnoissue", Boolean.toString(model.isWarnIfNoIssue())); //$NON-NLS-1$
			}
		}
		return result;
	}

	private static BugtraqModel getProjectProperties(IProject project) {
		if (project == null) {
			return null;
		}
		// Runs synchronously with a NullProgressMonitor, so the calling thread waits until the
		// model has been read.
		final CommitPanel.GetBugTraqPropertiesModelOperation op = new CommitPanel.GetBugTraqPropertiesModelOperation(new IResource[] { project });
		op.run(new NullProgressMonitor());
		return op.getBugtraqModel();
	}

	public String getComment() {
		return logMessage.message;
	}

	@Override
	public Object getAdapter(Class adapternType) {
		// An IResource adapter resolves to the resource shown in the history page, which may be
		// null.
		if (adapternType == IResource.class) {
			return getDisplayedResource();
		}

		return super.getAdapter(adapternType);
	}
	
	public long getRevision() {
		return logMessage.revision;
	}

}

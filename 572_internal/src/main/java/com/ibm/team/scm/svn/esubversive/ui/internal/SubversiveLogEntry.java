/*
 * Wraps an SVN log entry shown in an SVN history view as the log entry type used by the work item
 * code. It resolves the raw entry from a revision object, either directly or by adaption. It then
 * derives the repository location, the displayed resource and the bug tracking properties from the
 * input of the view's SVN history page. It also builds a URI reference that combines the
 * repository URL with the entry's revision. View-dependent results are null whenever the part does
 * not show an SVN history page with a recognised input.
 */
package com.ibm.team.scm.svn.esubversive.ui.internal;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.common.SvnBugtraqProperties;
import com.ibm.team.scm.svn.common.SvnLogEntry;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.team.svn.core.connector.SVNLogEntry;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.ui.history.SVNHistoryPage;
import org.eclipse.team.svn.ui.panel.local.CommitPanel;
import org.eclipse.team.svn.ui.properties.bugtraq.BugtraqModel;
import org.eclipse.team.svn.ui.repository.model.RepositoryLocation;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.eclipse.team.ui.history.IHistoryPage;
import org.eclipse.team.ui.history.IHistoryView;
import org.eclipse.ui.IWorkbenchPart;

@SuppressWarnings("restriction")
public class SubversiveLogEntry extends SvnLogEntry {
    private final IWorkbenchPart part;
    private final SVNLogEntry logMessage;

    /**
     * Returns null unless the revision resolves to a log entry and the part is a history view, so
     * callers must handle null.
     */
    public static SvnLogEntry create(IWorkbenchPart part, Object revision) {
        SVNLogEntry logMessage = getLogMessage(revision);
        if (logMessage != null && part instanceof IHistoryView) {
            return new SubversiveLogEntry(part, logMessage);
        }
        return null;
    }

    /**
     * Accepts a log entry itself or anything that adapts to one; every other object yields null.
     */
    private static SVNLogEntry getLogMessage(Object revision) {
        if (revision instanceof SVNLogEntry) {
            return (SVNLogEntry) revision;
        }
        if (revision instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) revision;
            Object adapted = adaptable.getAdapter(SVNLogEntry.class);
            if (adapted instanceof SVNLogEntry) {
                return (SVNLogEntry) adapted;
            }
        }
        return null;
    }

    public SubversiveLogEntry(IWorkbenchPart part, SVNLogEntry logMessage) {
        this.part = part;
        this.logMessage = logMessage;
    }

    /**
     * Answer an IURIReference representing the associated revision
     * 
     * @return an IURIReference representing the associated revision
     * @throws URISyntaxException thrown if the URL to convert into an IURIReference is invalid
     */
    public IURIReference asUriReference() throws URISyntaxException {
        // Null when the history page or its input gives no repository location, so no reference
        // can be made.
        IRepositoryLocation location = getRepositoryLocationOfInput();
        if (location != null) {
            String url = location.getUrl();
            return createUriReference(url, logMessage);
        }
        return null;
    }

    /**
     * @param url The appropriate repository location URL.
     * @param message The appropriate SVNLogEntry message.
     * @return IURIReference
     * @throws URISyntaxException
     */
    public static IURIReference createUriReference(String url, SVNLogEntry message) throws URISyntaxException {
        // A malformed location URL throws URISyntaxException here. Otherwise the URL's scheme,
        // host, port and path are used, and for revision 42 the string "42" is passed both to
        // createURI and to createReference, along with the entry's message.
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
     * Input kinds are tried in order: remote resource, its view model wrapper, location, location
     * wrapper, and finally a workspace resource mapped to its location by the remote storage;
     * anything else gives null.
     */
    private IRepositoryLocation getRepositoryLocationOfInput() {
        SVNHistoryPage historyPage = getHistoryPage();
        if (historyPage != null) {
            Object input = historyPage.getInput();
            if (input instanceof IRepositoryResource) {
                IRepositoryResource rr = (IRepositoryResource) input;
                return rr.getRepositoryLocation();
            }
            if (input instanceof RepositoryResource) {
                RepositoryResource rr = (RepositoryResource) input;
                return rr.getRepositoryResource().getRepositoryLocation();
            }
            if (input instanceof IRepositoryLocation) {
                return (IRepositoryLocation) input;
            }
            if (input instanceof RepositoryLocation) {
                return ((RepositoryLocation) input).getRepositoryLocation();
            }
            if (input instanceof IResource) {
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
     * Only a history view whose current page is the SVN history page counts; any other part or
     * page gives null, which every view-dependent getter passes on.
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
     * @param resource
     * @return bugtraq properties for the given resource
     */
    public static SvnBugtraqProperties getBugtraqProperties(IResource resource) {
        // Returns an empty property set when there is no resource or its project has no bug
        // tracking model, so callers never receive null.
        SvnBugtraqProperties result = new SvnBugtraqProperties();
        if (resource != null) {
            BugtraqModel model = getProjectProperties(resource.getProject());
            if (model != null) {
                result.put("bugtraq:url", model.getUrl());
                result.put("bugtraq:label", model.getLabel());
                result.put("bugtraq:message", model.getMessage());
                // Boolean settings are stored as the strings "true" or "false".
                result.put("bugtraq:number", Boolean.toString(model.isNumber()));
                result.put("bugtraq:append", Boolean.toString(model.isAppend()));
                result.put("bugtraq:warnifnoissue", Boolean.toString(model.isWarnIfNoIssue()));
            }
        }
        return result;
    }

    /**
     * @param project
     * @return the properties for this project if any. Can return null
     */
    private static BugtraqModel getProjectProperties(IProject project) {
        if (project == null) {
            return null;
        }
        // Collects the project's properties synchronously with a progress monitor that reports
        // nowhere, so the calling thread blocks until the operation finishes.
        CommitPanel.CollectPropertiesOperation op = new CommitPanel.CollectPropertiesOperation(new IResource[] {
                project
        });
        op.run(new NullProgressMonitor());
        BugtraqModel bugtraqModel = op.getBugtraqModel();
        return bugtraqModel;
    }

    public String getComment() {
        return logMessage.message;
    }

    public Object getAdapter(Class adapter) {
        // Lets callers adapt the entry to the resource currently shown in the history page, which
        // may be null.
        if (adapter == IResource.class) {
            return getDisplayedResource();
        }
        return super.getAdapter(adapter);
    }

    public long getRevision() {
        return logMessage.revision;
    }
}

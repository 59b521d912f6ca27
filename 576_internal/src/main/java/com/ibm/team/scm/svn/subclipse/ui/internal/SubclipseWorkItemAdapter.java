/*
 * Connects the shared SVN work item code to Subclipse through a single lazily created instance. It
 * builds remote folders from a repository URL and revision text and opens their history. It wraps
 * selected objects as log entries. It reads, writes and removes bugtraq properties on a project's
 * SVN resource. Subclipse failures become an error status in showRevision and a
 * FileSystemException that names the project elsewhere. The link update operation also uses
 * getRemoteFolder to read history.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.scm.svn.common.SvnBugtraqProperties;
import com.ibm.team.scm.svn.common.SvnLogEntry;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

import java.text.ParseException;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.ui.IWorkbenchPage;
import org.tigris.subversion.subclipse.core.ISVNLocalResource;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.SVNException;
import org.tigris.subversion.subclipse.core.SVNProviderPlugin;
import org.tigris.subversion.subclipse.core.resources.RemoteFolder;
import org.tigris.subversion.subclipse.core.resources.SVNWorkspaceRoot;
import org.tigris.subversion.subclipse.ui.settings.ProjectProperties;
import org.tigris.subversion.svnclientadapter.SVNRevision;

public class SubclipseWorkItemAdapter extends SVNWorkItemAdapter {

    /**
     * Created on first use; getInstance is synchronized so that concurrent first calls share one
     * instance.
     */
    private static SubclipseWorkItemAdapter instance;

    public synchronized static SubclipseWorkItemAdapter getInstance() {
    	if (instance == null) {
    		instance = new SubclipseWorkItemAdapter();
    	}
    	return instance;
    }

	/**
	 * SVN failures and revision parse failures map to two different messages, both bound with the
	 * revision and the repository URL.
	 */
	public IStatus showRevision(
			IWorkbenchPage page, String repoUrl, String revision) {
    	try {
    		ISVNRemoteFolder folder = getRemoteFolder(repoUrl, revision);
    		// Opens the history view for the folder at the repository location's URL, pinned to
    		// the given revision.
    		TeamUI.showHistoryFor(page, folder, null);
    		return Status.OK_STATUS;
    	} catch (SVNException e) {
    		return new Status(IStatus.ERROR, "com.ibm.team.scm.svn.subclipse.ui", 0, 
    				NLS.bind(SubclipseMessages.SubclipseWorkItemHyperlinkHandler_0,
    						revision, repoUrl), e);
    	} catch (ParseException e) {
    		return new Status(IStatus.ERROR, "com.ibm.team.scm.svn.subclipse.ui", 0, 
    				NLS.bind(SubclipseMessages.SubclipseWorkItemHyperlinkHandler_1,
    						revision, repoUrl), e);
    	}
    }
	
    @Override
	public SvnLogEntry asLogEntry(Object revision) {
		return SubclipseLogEntry.createFor(revision);
	}

	@Override
	public SvnBugtraqProperties getBugTrackingProperties(IProject project) throws FileSystemException {
        try {
            // A null properties object becomes an empty map inside asBugtraqProperties.
            ProjectProperties properties = ProjectProperties.getProjectProperties(project);
			return SubclipseLogEntry.asBugtraqProperties(properties);
		} catch (SVNException e) {
        	throw new FileSystemException(NLS.bind(SubclipseMessages.SubclipseWorkItemAdapter_0, project.getName()), e);
		}
	}

	@Override
	public void setBugTrackingProperties(IProject project, SvnBugtraqProperties properties) throws FileSystemException {
		try {
			ISVNLocalResource svnResource = SVNWorkspaceRoot.getSVNResourceFor(project);
			// Each map entry is written as an SVN property on the project under the same key; an
			// SVNException stops the loop at that entry.
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				svnResource.setSvnProperty(key, value, false);
			}
		} catch (SVNException e) {
        	throw new FileSystemException(NLS.bind(SubclipseMessages.SubclipseWorkItemAdapter_1, project.getName()), e);
		}
	}
	
	public void removeBugTrackingProperties(IProject project) throws FileSystemException {
		try {
			ISVNLocalResource svnResource = SVNWorkspaceRoot.getSVNResourceFor(project);
	        // Deletes seven keys: the six that asBugtraqProperties reads, plus bugtraq:logregex.
	        deleteSvnProperty(svnResource, "bugtraq:url");
	        deleteSvnProperty(svnResource, "bugtraq:label");
	        deleteSvnProperty(svnResource, "bugtraq:message");
	        deleteSvnProperty(svnResource, "bugtraq:append");
	        deleteSvnProperty(svnResource, "bugtraq:warnifnoissue");
	        deleteSvnProperty(svnResource, "bugtraq:number");
	        deleteSvnProperty(svnResource, "bugtraq:logregex");
		} catch (SVNException e) {
        	throw new FileSystemException(NLS.bind(SubclipseMessages.SubclipseWorkItemAdapter_2, project.getName()), e);
		}
	}
	
	/**
	 * Because the NullPointerException is swallowed, one property that throws it does not stop the
	 * following deletions; an SVNException still aborts the rest.
	 */
	private void deleteSvnProperty(final ISVNLocalResource svnResource, final String property) throws SVNException {
		try {
			svnResource.deleteSvnProperty(property, false);
		} catch (NullPointerException e) {
			// deliberately ignored
		}
	}
	
	public ISVNRemoteFolder getRemoteFolder(String repoUrl, String revision) throws SVNException, ParseException {
		// Looks up the Subclipse repository location for the URL.
		ISVNRepositoryLocation repository = SVNProviderPlugin.getPlugin().getRepository(repoUrl);
		SVNRevision svnRevision = null;
		SVNRevision.Number lastChangeRevision = null;
		// A null revision means HEAD with no last-changed revision. Otherwise the parsed revision
		// also serves as the last-changed revision, so the text must parse to a number, such as
		// 1234.
		if (revision == null) {
			svnRevision = SVNRevision.HEAD;
		} else {
			svnRevision = SVNRevision.getRevision(revision);
			lastChangeRevision = (SVNRevision.Number)svnRevision;
		}	
		ISVNRemoteFolder folder = new RemoteFolder(null, repository, repository.getUrl(), 
				svnRevision, 
				lastChangeRevision,
				null, null);
		return folder;
	}
}

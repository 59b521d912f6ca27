/*
 * Wraps a Subclipse log entry as an SvnLogEntry so that shared work item code can read its
 * comment, revision number, repository root and bug tracking settings. asUriReference builds a URI
 * from the repository root's protocol, host, port and path plus the revision number, then passes
 * it to the inherited createReference. Bug tracking settings are read from the project properties
 * of the entry's local workspace resource and copied into SvnBugtraqProperties under bugtraq:
 * keys. Static helpers accept any selected object that is an ILogEntry or adapts to one.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.common.SvnBugtraqProperties;
import com.ibm.team.scm.svn.common.SvnLogEntry;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.osgi.util.NLS;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.ISVNResource;
import org.tigris.subversion.subclipse.core.SVNException;
import org.tigris.subversion.subclipse.core.history.ILogEntry;
import org.tigris.subversion.subclipse.ui.settings.ProjectProperties;
import org.tigris.subversion.svnclientadapter.SVNRevision;
import org.tigris.subversion.svnclientadapter.SVNUrl;

public class SubclipseLogEntry extends SvnLogEntry {
	public static ProjectProperties getProjectProperties(ILogEntry log) throws TeamRepositoryException {
		// Stays null when the entry has no SVN resource or that resource has no local workspace
		// resource; asBugtraqProperties then yields an empty map.
		ProjectProperties properties = null;
	    ISVNResource resource = log.getResource();
	    if (resource != null) {
	        IResource localResource = resource.getResource();
	        if (localResource != null) {
	            try {
	                properties = ProjectProperties.getProjectProperties(localResource);
	            } catch (SVNException e) {
	            	// The error message names the project that owns the local resource.
	            	throw new TeamRepositoryException(NLS.bind(SubclipseMessages.SubclipseLogEntry_0, localResource.getProject().getName()), e);
	            }
	        }
	    }
		return properties;
	}

	/**
	 * An ILogEntry is returned as it is, an IAdaptable is asked for an ILogEntry adapter (which
	 * may be null), and any other object gives null.
	 */
	public static ILogEntry asLogEntry(Object revision) {
		if (revision instanceof ILogEntry) {
			return (ILogEntry) revision;
		}
		if (revision instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) revision;
			ILogEntry entry = (ILogEntry) adaptable.getAdapter(ILogEntry.class);
			return entry;
		}
		return null;
	}

	public static SubclipseLogEntry createFor(Object selectedEntry) {
		ILogEntry entry = asLogEntry(selectedEntry);
		// The wrapper is created even when adaptation gave null.
		return new SubclipseLogEntry(entry);
	}

	private final ILogEntry entry;

	public SubclipseLogEntry(ILogEntry entry) {
		this.entry = entry;
	}

	public IURIReference asUriReference() throws URISyntaxException {
		String comment = entry.getComment();
		// The reference's revision text comes from the SVNRevision's toString, while the URI uses
		// the numeric value.
		String revisionString = entry.getRevision().toString();
		URI uri = convertToUri(entry);
		IURIReference ref = createReference(uri, comment, revisionString);
		return ref;
	}

	public URI convertToUri(ILogEntry entry) throws URISyntaxException {
		SVNRevision.Number rev = entry.getRevision();
		ISVNResource resource = entry.getResource();
		ISVNRepositoryLocation repository = resource.getRepository();
		SVNUrl repositoryRoot = repository.getRepositoryRoot();
		return createURI(repositoryRoot, rev);
	}

	private URI createURI(final SVNUrl repositoryRoot, final SVNRevision.Number rev) throws URISyntaxException {
		int port = repositoryRoot.getPort();
		String protocol = repositoryRoot.getProtocol();
		// A port equal to the protocol's default is set to -1 so the URI leaves it out; for
		// example, an http root on port 80 gives a URI without a port, while port 8080 stays.
		if (SVNUrl.getDefaultPort(protocol) == port) {
			port = -1;
		}
		String host = repositoryRoot.getHost();
		// Each path segment gets a leading slash, so the segments svn and repo become /svn/repo.
		String path = toString(repositoryRoot.getPathSegments());
		String revisionString = Long.toString(rev.getNumber());
		// Passes no user info; the revision number is passed as text.
		return createURI(protocol, null, host, port, path, revisionString);
	}

	private static String toString(String[] pathSegments) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < pathSegments.length; i++) {
			String string = pathSegments[i];
			result.append("/");
			result.append(string);
		}
		return result.toString();
	}

	/**
	 * Returns the root's SVNUrl string form, which keeps any default port that the URI built by
	 * createURI drops.
	 */
	public String getRepositoryUrl() {
		ISVNResource resource = entry.getResource();
		ISVNRepositoryLocation repository = resource.getRepository();
		SVNUrl repositoryRoot = repository.getRepositoryRoot();
		String repositoryUrl = repositoryRoot.toString();
		return repositoryUrl;
	}

		
	public SvnBugtraqProperties getBugtraqProperties() throws TeamRepositoryException {
		ProjectProperties properties = getProjectProperties(entry);
		return asBugtraqProperties(properties);
	}

	public static SvnBugtraqProperties asBugtraqProperties(ProjectProperties properties) {
		final SvnBugtraqProperties bp = new SvnBugtraqProperties();
        // A null properties object gives an empty map. Boolean settings are stored as the strings
        // true or false.
        if (properties != null) {
            bp.put("bugtraq:url", properties.getUrl());
            bp.put("bugtraq:label", properties.getLabel());
            bp.put("bugtraq:message", properties.getMessage());
            bp.put("bugtraq:number", Boolean.toString(properties.isNumber()));
            bp.put("bugtraq:append", Boolean.toString(properties.isAppend()));
            bp.put("bugtraq:warnifnoissue", Boolean.toString(properties.isWarnIfNoIssue()));
        }
		return bp;
	}
	public String getComment() {
		return entry.getComment();
	}
	public ISVNResource getResource() {
		return entry.getResource();
	}
	@Override
	public Object getAdapter(Class adapter) {
		// An IResource request is answered with the local workspace resource behind the entry's
		// SVN resource; any other type goes to the superclass.
		if (adapter == IResource.class) {
			return getResource().getResource();
		}
		return super.getAdapter(adapter);
	}
	
	public long getRevision() {
		return entry.getRevision().getNumber();
	}
}

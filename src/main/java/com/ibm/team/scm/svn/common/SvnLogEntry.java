/*
 * Maps an svn log entry to a link reference URI and back. asUriReference builds a URI from the
 * repository URL, with "svn+" put in front of its scheme and the revision number as the fragment.
 * It wraps that URI with a comment of at most 128 characters. The static getters recover the
 * repository URI and the revision from such a URI. Subclasses supply the URL, comment, revision
 * and bugtraq properties.
 */
package com.ibm.team.scm.svn.common;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.common.model.util.SVNModelMessages;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.osgi.util.NLS;

public abstract class SvnLogEntry extends PlatformObject {
    public static final String PROTOCOL_PREFIX = "svn+"; //$NON-NLS-1$

    public static URI getRepositoryUriFromRevisionUri(URI uri)
            throws URISyntaxException {
        return new URI(asRealScheme(uri.getScheme()), uri.getUserInfo(), uri
                .getHost(), uri.getPort(), uri.getPath(), null, null);
	}

	/**
	 * Returns null when the URI has no fragment.
	 */
	public static String getRevisionNumberFromRevisionUri(URI uri) {
        return uri.getFragment();
	}

    private static String asRealScheme(String referenceScheme) {
        // Handles schemes such as svnhttps, where "svn" is not followed by "+"; svnhttps becomes
        // https.
        if (referenceScheme.indexOf("http") != -1 && //$NON-NLS-1$
                referenceScheme.startsWith("svn")) {  //$NON-NLS-1$
            // "svn" directly followed by the http scheme, without the "+"
            if (!referenceScheme.startsWith(PROTOCOL_PREFIX)) {
                return referenceScheme.substring("svn".length()); //$NON-NLS-1$
            }
        }
        // svn+https becomes https; any other scheme, such as plain http, is returned unchanged.
        if (referenceScheme.startsWith(PROTOCOL_PREFIX)) {
			return referenceScheme.substring(PROTOCOL_PREFIX.length());
		}
		return referenceScheme;
	}

    private static String asReferenceScheme(String realScheme) {
        return new StringBuilder(PROTOCOL_PREFIX).append(realScheme)
                .toString();
	}

    public IURIReference asUriReference() throws URISyntaxException {
		String comment = getComment();
		String revisionString = Long.toString(getRevision());
		// Throws URISyntaxException when the repository URL does not parse.
		URI repoUri = new URI(getRepositoryUrl());
        URI revisionUri = createURI(repoUri.getScheme(), repoUri.getUserInfo(),
                repoUri.getHost(), repoUri.getPort(), repoUri.getPath(),
                revisionString);
        return createReference(revisionUri, comment, revisionString);
	}

    protected static URI createURI(String protocol, String userInfo,
            String host, int port, String path, String revisionString)
            throws URISyntaxException {
		protocol = asReferenceScheme(protocol);
		// The multi-argument URI constructor quotes illegal characters in the path and the
		// fragment.
		URI uri = new URI(protocol, userInfo, host, port, path, null, revisionString);
		return uri;
	}

    protected static IURIReference createReference(URI uri, String comment,
            String revisionString) {
        return IReferenceFactory.INSTANCE.createReferenceFromURI(uri,
                getReferenceComment(comment, revisionString));
	}

    private static String getReferenceComment(String comment,
            String revisionString) {
        if (comment == null || comment.length() == 0) {
            comment = SVNModelMessages.SvnLogEntry_3;
		}
        // A null or empty comment is replaced by a default message before it is bound, together
        // with the revision, into the second message.
        comment = NLS.bind(SVNModelMessages.SvnLogEntry_4, revisionString,
                comment);
		// reference comments are limited to 128 characters
		if (comment.length() > 128) {
			comment = comment.substring(0, 128);
		}
		return comment;
	}

	public abstract String getRepositoryUrl();

    public abstract SvnBugtraqProperties getBugtraqProperties()
            throws TeamRepositoryException;

	public abstract String getComment();

	public abstract long getRevision();

}

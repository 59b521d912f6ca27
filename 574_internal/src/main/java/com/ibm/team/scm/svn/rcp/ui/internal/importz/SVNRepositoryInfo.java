/*
 * Wraps an SVNKit connection to one repository location together with the Credentials used to
 * authenticate it. It also hands out connections to subpaths that share those same credentials.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

public class SVNRepositoryInfo {
	private final SVNRepository repository;
	private final Credentials credentials;

	/**
	 * Authentication is applied at once, so the stored connection is ready to use. The field holds
	 * the caller's Credentials reference itself.
	 */
	public SVNRepositoryInfo(SVNURL repositoryRoot, Credentials credentials) throws SVNException {
		this.repository = SVNRepositoryFactory.create(repositoryRoot);
		this.credentials = credentials;
		this.credentials.updateAuthentication(repository);
	}

	public SVNRepositoryInfo(String repositoryUrl) throws SVNException {
		this(SVNURL.parseURIDecoded(repositoryUrl), new Credentials());
	}
	
	public SVNRepository getRepository() {
		return repository;
	}

	public Credentials getCredentials() {
		return credentials;
	}
	
	/**
	 * Path of childUrl relative to this connection's location, computed by PathUtils from the two
	 * URL paths. SVNImportOperation uses it to rebase folder paths.
	 */
	public String getRelativePath(SVNURL childUrl) {
		return PathUtils.getRelativePath(repository.getLocation().getPath(), childUrl.getPath());
	}
	
	public SVNURL getLocation() {
		return repository.getLocation();
	}
	
	/**
	 * An empty path returns the shared base connection itself. Any other path opens a new
	 * connection at the location plus that path, authenticated with the same credentials. The
	 * false flag tells SVNKit that the segment is not URI-encoded.
	 */
	public SVNRepository getRepository(String relativePath) throws SVNException {
		if (relativePath.length() == 0) {
			return repository;
		}
		SVNRepository repo = SVNRepositoryFactory.create(repository.getLocation().appendPath(relativePath, false));
		credentials.updateAuthentication(repo);
		return repo;
	}
}

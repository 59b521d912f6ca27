/*
 * Maps URIs to team repositories registered with TeamPlatform's repository service. A private
 * helper derives a repository root string, either from a location URI or from scheme, authority
 * and path, and keeps it only if TeamServerFactory validates it. The public methods match that
 * root against each repository's URI, aliases and public root, adding aliases as they go, or
 * rewrite a URI onto the public root.
 */
package com.ibm.team.foundation.client.internal.util;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class ClientURIUtils {

	/**
	 * Returns null when no root can be derived or nothing matches. For each repository the checks
	 * run in order: exact URI, URI plus slash, exact alias, alias plus slash, public root; the
	 * first hit wins. A derived root R therefore matches a repository registered as R/ at the
	 * second check.
	 */
	public static ITeamRepository findTeamRepository(URI uri) {
		String repositoryURI = findRepositoryURI(uri);
		if (repositoryURI == null) {
			return null;
		}
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < repositories.length; i++) {
			ITeamRepository repository = repositories[i];
			if (repository.getRepositoryURI().equals(repositoryURI)) {
				return repository;
			}
			// The registered form ends in a slash that the derived root lacks, so the slash-less
			// form is added as an alias.
			if (repository.getRepositoryURI().equals(repositoryURI + "/")) { //$NON-NLS-1$
				repository.addAliasRepositoryURI(repositoryURI);
				return repository;
			}
			if (repository.getAliasRepositoryURIs().contains(repositoryURI)) {
				return repository;
			}
			if (repository.getAliasRepositoryURIs().contains(repositoryURI + "/")) { //$NON-NLS-1$
				repository.addAliasRepositoryURI(repositoryURI);
				return repository;
			}
			String publicUriRoot = repository.publicUriRoot();
			if (publicUriRoot != null) {
			    if (publicUriRoot.equals(repositoryURI)) {
			        repository.addAliasRepositoryURI(publicUriRoot);
	                return repository;
			    }
			}
		}
		return null;
	}
	
	/**
	 * Returns uri unchanged when no repository matches, the repository has no public root, the URI
	 * text lacks the repository URI, or the rewritten string is not a valid URI.
	 */
	public static URI toPublicRepositoryURI(URI uri) {
	    ITeamRepository repository = findTeamRepository(uri);
	    if (repository != null && repository.publicUriRoot() != null) {
	        String uriStr = uri.toString();
	        if (uriStr.contains(repository.getRepositoryURI())) {
                // Keeps everything past the repository URI's length and appends it to the public
                // root, inserting a slash if the remainder lacks one: with repository URI R/ and
                // input R/a/b, the remainder a/b becomes publicRoot/a/b.
                String nonRepositoryPartStr = uriStr.substring(repository.getRepositoryURI().length());
                String publicUriStr;
                if (!nonRepositoryPartStr.startsWith("/")) { //$NON-NLS-1$
                    publicUriStr = repository.publicUriRoot() + "/" + nonRepositoryPartStr; //$NON-NLS-1$
                } else {
                    publicUriStr = repository.publicUriRoot() + nonRepositoryPartStr;
                }
                try {
                    return new URI(publicUriStr);
                } catch (URISyntaxException e) {
                    return uri;
                }
	        }
	    }
	    return uri;
	}
	
	/**
	 * Prefers the registered repository's own URI, so input that matched only through an alias or
	 * a trailing slash still asks the service for the stored form; otherwise falls back to the
	 * derived root.
	 */
	public static ITeamRepository getLoggedInTeamRepository(URI uri, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = findTeamRepository(uri);
		String repositoryURI;
		if (repository != null) {
			repositoryURI = repository.getRepositoryURI();
		} else {
			repositoryURI = findRepositoryURI(uri);
		}
		if (repositoryURI == null) {
			throw new TeamRepositoryException("Could not extract repository URI");
		}
		return TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI, monitor);
	}


	
	public static URI findTeamRepositoryURI(URI uri) {
		String repositoryURI = findRepositoryURI(uri);
		if (repositoryURI == null) {
			return null;
		}
		return URI.create(repositoryURI);
	}
	
	private static String findRepositoryURI(URI uri) {
	    // First check whether we have a location URI that contains a repository URI.
	    // Location URIs are made up of the following parts:
	    // http://<server>/<contextroot>/<version-indep-path>/ITEMTYPE/itemId/v-itemId
	    // Everything from "http://<server>/<contextroot>/" will be used as the repository root.
	    String baseURI = findLocationRepositoryURI(uri);
	    // A location-derived base that fails validation is ignored, and the scheme, authority and
	    // path form is tried instead.
	    if (baseURI != null && TeamServerFactory.INSTANCE.validateURL(baseURI) == IStatus.OK) {
	        return baseURI;
	    }
		String scheme = uri.getScheme();
		String authority = uri.getRawAuthority();
		String path = uri.getRawPath();
		// Opaque URIs have no authority and yield null; query and fragment never reach the result.
		if (scheme != null && authority != null) {
		    if (path == null) {
		        path = ""; //$NON-NLS-1$
		    }
		    if (path.endsWith("/")) { //$NON-NLS-1$
		        path = path.substring(0, path.length() - 1);
		    }
			String repositoryURL = scheme + "://" + authority + path; //$NON-NLS-1$
			if (TeamServerFactory.INSTANCE.validateURL(repositoryURL) == IStatus.OK) {
				return repositoryURL;
			}
		}
		return null;		
	}

    /**
     * Returns the repository part when Location can parse uri, and null when the part is empty or
     * parsing throws TeamRepositoryException or IllegalArgumentException.
     */
    private static String findLocationRepositoryURI(URI uri) {
        try {
            Location location = Location.location(uri);
            if ("".equals(location.getRepoUri())) {
                // no repo is ok
                return null;
            }
            return location.getRepoUri();
        } catch (TeamRepositoryException e) {
            // this is ok, just means we don't have a location URI.
        } catch (IllegalArgumentException e) {
            // this is ok, just means we don't have a location URI.
        }
        return null;
    }
	
    /**
     * Matches by substring without validation: each repository's URI, then its public root, then
     * each alias. The first repository in service order with any hit is returned, otherwise null.
     */
    public static ITeamRepository guessTeamRepository(URI uri) {
        String uriStr = uri.toString();
        ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (int i = 0; i < repositories.length; i++) {
            ITeamRepository repository = repositories[i];
            if (uriStr.contains(repository.getRepositoryURI())) {
                return repository;
            }
            String publicUriRoot = repository.publicUriRoot();
            if (publicUriRoot!= null && uriStr.contains(publicUriRoot)) {
                return repository;
            }
            Collection aliasRepositoryURIs = repository.getAliasRepositoryURIs();
            Iterator iterator = aliasRepositoryURIs.iterator();
            while (iterator.hasNext()) {
                Object alias = (Object) iterator.next();
                if (uriStr.contains(alias.toString())) {
                    return repository;
                }
            }
        }
        return null;
    }	
}

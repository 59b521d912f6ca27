package com.ibm.team.build.internal.ui.tooltips;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Abstract base class for build-specific hyperlink handlers.
 */
abstract public class AbstractBuildItemHyperlinkHandler extends HyperlinkHandler {
	
    /**
     * Get the absolute Uri location for the given item. If the teamRepository is null, return null.
     */
    public static URI getAbsoluteURI(IItemHandle buildItemHandle, ITeamRepository teamRepository) {
        ValidationHelper.validateNotNull("buildItemHandle", buildItemHandle); //$NON-NLS-1$
	if (teamRepository == null) {
	    return null;
	}
	// Any failure while building the location is logged and returned as null, so callers get no
	// link rather than an exception.
	try {
	    Location location= Location.itemLocation(buildItemHandle, getRepositoryUri(teamRepository));
	    return location.toAbsoluteUri();
	} catch (Exception e) {
	    BuildUIPlugin.log(e);
	    return null;
	}
    }
    /**
     * @param teamRepository
     * @return the repository's publicUriRooot, if available, or just the repository's UriRoot
     */
    private static String getRepositoryUri(ITeamRepository teamRepository) {
	// The public URI root is preferred when present, so links point at the address users see.
	String result= teamRepository.publicUriRoot();
	if (result != null) {
	    return result;
	}
	return teamRepository.getRepositoryURI();
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#resolves(java.net.URI)
     */
    public boolean resolves(URI url) {
        // A URI counts as resolvable whenever handles recognizes it; no repository is contacted
        // here.
        return handles(url);
    }    
    
    /**
     * @param url
     *            a URI
     * @return the Location for that URI, if it is a valid absolute Location, or null
     * @throws TeamRepositoryException 
     */
    protected Location getLocationFor(URI url) throws TeamRepositoryException {
        if (url == null) {
    	return null;
        }
        Location loc = Location.location(url);
        // A relative location names no repository, so it cannot be resolved.
        if (!loc.isAbsolute()) {
    	return null;
        }
        return loc;
    }
    /**
     * @param url
     *            a URI
     * @return the Location for that URI, or null.  Errors turn into a null return.
     */
    protected Location getLocationForUriNoException(URI url) {
    	// A malformed URI also turns into null here, so hyperlink detection never throws.
    	try {
    		return getLocationFor(url);
    	} catch (TeamRepositoryException tre) {
    		return null;
    	} catch (IllegalArgumentException iae) {
    		return null;
    	}
    }
    /**
     * @param loc
     * @return the team repository referenced by the Uri, or null if none can be found
     * @throws TeamRepositoryException 
     */
    protected ITeamRepository getTeamRepository(Location loc,
            IProgressMonitor monitor) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("location", loc); //$NON-NLS-1$
        return getTeamRepository(loc.getRepoUri(), monitor);
    }
    /**
     * @param repoURI
     *            a repository string
     * @return the team repository for that string, or null if it is not known
     * @throws TeamRepositoryException
     */
    protected ITeamRepository getTeamRepository(String repoURI,
	    IProgressMonitor progressMonitor) throws TeamRepositoryException {
	// Trailing slashes are stripped on both sides, so a URI ending in "/" matches the same URI
	// without it.
	if (null != repoURI)
	    repoURI= stripTrailingSlash(repoURI);
	ITeamRepositoryService ts= TeamPlatform.getTeamRepositoryService();
	ITeamRepository ir= null;
	// look for an already-logged in repository matching this URI
	for (ITeamRepository repo : ts.getTeamRepositories()) {
	    // A repository that is already logged in is preferred. A null repoURI never matches here
	    // and goes to the service lookup below.
	    if (stripTrailingSlash(repo.getRepositoryURI()).equals(repoURI)
		    && repo.loggedIn()) {
		ir= repo;
		break;
	    }
	}
	// If no logged-in match is found, the platform service is asked for the repository. An
	// IllegalArgumentException from it means the string is not a repository URI, and null is
	// returned.
	if (ir == null) {
	    try {
		ir= TeamPlatform.getTeamRepositoryService()
			.getTeamRepository(repoURI, progressMonitor);
	    } catch (IllegalArgumentException iae) {
		// the URI does not denote a repository
		ir= null;
	    }
	}
	return ir;
    }
    private String stripTrailingSlash(String repoURI) {
	if (repoURI != null && repoURI.endsWith("/")) { //$NON-NLS-1$
	    return repoURI.substring(0, repoURI.length() - 1); 
	}
	return repoURI;
    }
    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.util.IItemLinkFactory#guessItemType(java.net.URI)
     */
    public IItemType guessItemType(URI uri) {
	// guess the item type from the build page the url links to
	String uri_string= uri.toString();
	// Matching is by substring anywhere in the whole URI, checked in this order; anything else
	// falls back to the inherited guess.
	if (uri_string.contains("com.ibm.team.build.viewEngineResults")) { //$NON-NLS-1$
	    return IBuildEngine.ITEM_TYPE;
	} else if (uri_string.contains("com.ibm.team.build.viewDefinition")) { //$NON-NLS-1$
	    return IBuildDefinition.ITEM_TYPE;
	} else if (uri_string.contains("com.ibm.team.build.viewResult")) { //$NON-NLS-1$
	    return IBuildResult.ITEM_TYPE;
	}
	// fall back on the default mechanism for guessing
	return super.guessItemType(uri);
    }
}

package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.service.AbstractService;

/**
 * Base class for service implementers that derive from the 
 * jazz repository service API.  Just combines the fact that we 
 * must extend the repository APIs base service implementation but
 * also implement our IServiceContext that provides certain facilities
 * used by the ProcessAuthoringService helper classes.
 *  
 */
public class ProcessAuthoringAbstractService extends AbstractService implements IServiceContext {
	
	/**
	 * Returns a service.  By default we call our super types
	 * getService.
	 * 
	 * @see IServiceContext#getPeerService
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getPeerService(Class<T> interfaceClass) {
		return (T) getService(interfaceClass);
	}
	
	/**
 	 * Returns the URL to the jazz server.
 	 * 
 	 * @see IServiceContext#getTeamRepositoryURL
 	 */
	@Override
	public String getTeamRepositoryURL() {
		// Delegates to the static variant so other AbstractService instances can derive the same
		// URL.
		return getTeamRepositoryURL(this);
	}
	
	/**
	 * Derives the current team server repository URL from the service's 
	 * public repository URL.
	 * 
	 * @param service
	 * @return service's public repository URL
	 */
	public static final String getTeamRepositoryURL(AbstractService service) {
		// Example: ".../jazz/secure/" becomes ".../jazz". Every occurrence of either segment is
		// replaced, and at most one trailing "/" is removed.
		String repositoryURL = service.getPublicRepositoryURL();
		repositoryURL = repositoryURL.replace("/jazz/secure", "/jazz"); //$NON-NLS-1$ //$NON-NLS-2$
		repositoryURL = repositoryURL.replace("/jazz/team", "/jazz"); //$NON-NLS-1$ //$NON-NLS-2$
		if (repositoryURL.endsWith("/")) { //$NON-NLS-1$
			repositoryURL = repositoryURL.substring(0, repositoryURL.length()-1);
		}
		return repositoryURL;
	}
	
}

package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.mapping.internal.IInternalPrefixUrlLockService;

import org.eclipse.osgi.util.NLS;

/**
 * Base implementation for the server description service.
 * 
 */
public class BaseServerDescriptionService extends AbstractService
                                          implements IBaseServerDescriptionService {
    // This constant is used to retrieve the PublicUri property from config
    static final String PUBLIC_URI_ROOT = "server.webapp.url"; //$NON-NLS-1$

    // This constant is used to specify the authorization realm name for the teamware server.
    static final String AUTH_REALM_NAME = "auth.realm.name"; //$NON-NLS-1$

    // This constant is used to specify whether we are in development mode or not
    static final String DEVELOPMENT_MODE = "development.mode"; //$NON-NLS-1$

    public BaseServerDescriptionService() {
    }

    /**
     * A failed public URL check is only logged; activation still completes.
     */
    @Override
    protected void activate() {
        super.activate();
        
        /*
         * Make sure URL required by this server is truly the URL stored in the DB.
         * A failure is only logged.
         */
        try {
        	validatePublicUrl();
		} catch (TeamRepositoryException e) {
			String msg = Messages.getClientString("RepositoryServicePropertyValidator.ErrorRetrievingPublicUriFromDb"); //$NON-NLS-1$
			getLog().error(msg, e);
		}
    }
    
    @Override
    public String getAuthRealmName() {
        String authRealmName = getStringConfigProperty(AUTH_REALM_NAME);
        // A missing or empty configured realm falls back to "Jazz".
        if (authRealmName == null || authRealmName.equals("")) { //$NON-NLS-1$
            authRealmName = "Jazz"; //$NON-NLS-1$
        }
        return authRealmName;
    }

    @Override
    public String getPublicUriRoot() {
        String uriRoot = getStringConfigProperty(PUBLIC_URI_ROOT);
        uriRoot = UriUtil.trimTrailingSlash(uriRoot);
        // A blank value is reported as null, so callers only need a null check.
        if (uriRoot == null || uriRoot.length() == 0)
            return null;
        return uriRoot;
    }
    
    @Override
    public boolean getIsInDevelopmentMode() {
    	// An unset property means not in development mode.
    	Boolean developmentMode = getBooleanConfigProperty(DEVELOPMENT_MODE);
    	if (developmentMode == null) {
    		return false;
    	} else {
    		return developmentMode;
    	}
    }

	private void validatePublicUrl() throws TeamRepositoryException {
        String publicUri = getPublicUriRoot();
        
		if (publicUri != null) {
			if (getPrefixUrlLockService().getPublicUrlPolicy() == IInternalPrefixUrlLockService.PUBLIC_URL_POLICY.POLICY_DISALLOW_PUBLIC_URL_CHANGES) {
				// Compare the configured public URL with the one in the database and reject a change.
				String previousValue = BaseServerDescriptionServicePropertyValidator.trimTrailingSlash(getPrefixUrlLockService().compareAndSetPublicUrl(publicUri));
				// A null previous value raises no error.
				if (null != previousValue && !previousValue.equals(publicUri)) {
					String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.PublicUriRename"),previousValue, publicUri); //$NON-NLS-1$
	            
					throw new TeamRepositoryException(msg);
				}
			}
		}
	}
	
	/**
	 * Delegates to the same check as activation, but here a mismatch is thrown to the caller
	 * instead of logged.
	 */
	@Override
	public void setPublicUriInDatabase() throws TeamRepositoryException {
		validatePublicUrl();
	}
	
	/**
	 * Returns the public URI value currently installed in the database
	 * @return a public URI
	 * @throws TeamRepositoryException
	 */
	@Override
	public String getPublicUriInDatabase() throws TeamRepositoryException {
		return getPrefixUrlLockService().getPublicUrl();
	}
	
	private IInternalPrefixUrlLockService getPrefixUrlLockService() {
		return (IInternalPrefixUrlLockService)getService(IInternalPrefixUrlLockService.class);
	}
	
}

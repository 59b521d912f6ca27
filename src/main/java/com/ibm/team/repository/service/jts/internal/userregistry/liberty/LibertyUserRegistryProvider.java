package com.ibm.team.repository.service.jts.internal.userregistry.liberty;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistryProvider;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

/**
 * Implementation of provider for the Jazz User Registry backed by Websphere Liberty User Registry
 *
 */

@SuppressWarnings({"nls"})
public class LibertyUserRegistryProvider extends AbstractUserRegistryProvider {

    // Passed to Liberty's RegistryHelper for every registry lookup.
    private static final String REALM = "Jazz";

    /**
     * Tells whether a Liberty user registry is available for the realm.
     * Always false when OIDC is enabled.
     *
     * @return true if the registry could be obtained
     */
    public boolean isRegistryDetected() {
    	// With OIDC enabled, the registry is never detected, so createRegistry throws.
    	if(AppModeUtil.isOidcEnabled())
    		return false;

        try {
            UserRegistryProxy userRegistryProxy = RegistryHelperProxy.getUserRegistry(REALM);
            if (userRegistryProxy == null)
                return false;
        }
        catch (Exception e) {
            getLog().debug("Failed to detect the registry", e);
            return false;
        }
    	return true;
    }

    /**
     * Create a IUserRegistry implementation object, if possible.
     *
     * @return {@link IUserRegistry}
     * @throws TeamRepositoryException if the registry is not available
     */
    public IUserRegistry createRegistry() throws TeamRepositoryException {
    	// isRegistryDetected catches its own exceptions, so failure normally shows up as a null
    	// registry below. This method throws instead of returning null.
    	LibertyUserRegistry registry = null;
    	try {
    		if(isRegistryDetected()) {
  		    	registry = new LibertyUserRegistry(REALM);
    		}
		} catch (Exception e) {
			throw new TeamRepositoryException("Failed to detect the registry", e); //$NON-NLS-1$
		}
    	if (registry == null)
			throw new TeamRepositoryException("Failed to detect the registry");

    	return registry;
    }

    Boolean getBooleanProperty(String property) {
        return getBooleanConfigProperty(property);
    }

    @Override
    public void disableAdminUser() throws TeamRepositoryException {
        super.disableAdminUser();
    }
}

/*
 * Supplies the application's bootstrap details (auth token, discovery and front-side URLs,
 * localized name and description, identifier, version and icon URL) by overriding
 * AbstractBootstrapProperties. Values come from the system ConfigService only while
 * AppConfigService reports an application context. Otherwise the getters fall back to the
 * superclass or to the context path remembered by getDiscoveryServiceUrl. Because of that shared
 * field, getFrontsideUrl and getApplicationIconUrl can only return the context path after
 * getDiscoveryServiceUrl has run at least once.
 */
package com.ibm.team.vvc.server.core.config;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.bundle.Messages;

import java.util.Locale;

import net.galbenia.ajax.AbstractBootstrapProperties;

public class BootstrapProperties extends AbstractBootstrapProperties {
	
	/**
	 * Last context path passed to getDiscoveryServiceUrl, and null until that call;
	 * getFrontsideUrl returns it when no config service is reachable.
	 */
	private String fContextPath = null;

	// Uses the application's OAuth consumer key when the application context and config service are available
	@Override
	public String getApplicationAuthToken() {
		if (AppConfigService.getApplicationContext() != null) {
			final ConfigService configService = RequestContext.SYSTEM_CONTEXT.getConfigService();
			if (configService != null) {
				return configService.getOAuthConsumerProperties().consumerKey;
			}
		}
		return super.getApplicationAuthToken();
	}

	public String getDiscoveryServiceUrl(final String contextPath) {
		// Stored before the lookup, so the fallback is set even if the service registry lookup
		// then fails.
		this.fContextPath = contextPath;
		try {
			IServerDescriptionService discoveryServiceUrlService = (IServerDescriptionService)OsgiServicesManager.INSTANCE
					.getServiceByClass(IServerDescriptionService.class);
			return discoveryServiceUrlService.getJazzTeamServerDiscoveryService();
		} catch (TeamServiceRegistryException e) {
			// Registry failures are rethrown unchecked, so callers get neither a checked exception
			// nor a fallback URL.
			throw new RuntimeException(e);
		}

    }

	public String getFrontsideUrl() {
		if (AppConfigService.getApplicationContext() != null) {
			final ConfigService configService = RequestContext.SYSTEM_CONTEXT.getConfigService();
			if (configService != null) {
				return configService.getAppFrontSideUrl();
			}
		}
		return this.fContextPath;
    }

    public String getApplicationName(final Locale locale) {
    	return Messages.getClientString("BootstrapProperties_appName", locale); //$NON-NLS-1$
    }

    public String getApplicationDescription(final Locale locale) {
    	return Messages.getClientString("BootstrapProperties_appDesc", locale); //$NON-NLS-1$
    }

    public String getApplicationIdentifier() {
    	return AppConfigService.getApplicationIdentifier();
    }

    public String getApplicationVersion(final Locale locale) {
    	return AppConfigService.getApplicationVersion();
    }

    /**
     * Built by appending the icon's web path to the front-side URL: a front side of X gives X
     * followed by /web/com.ibm.team.vvc.server.core/graphics/VVC_16.png.
     */
    public String getApplicationIconUrl() {
        String iconUrl = getFrontsideUrl();
        // Application icon
        iconUrl += "/web/com.ibm.team.vvc.server.core/graphics/VVC_16.png"; //$NON-NLS-1$
        return iconUrl;
    }

}

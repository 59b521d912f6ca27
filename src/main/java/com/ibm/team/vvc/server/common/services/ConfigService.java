/*
 * Declares the application's configuration surface. This covers its title and installed state, and
 * the URLs of the discovery, query, storage, user and other services it calls. It also covers the
 * HTTP client, friend entry and OAuth properties used to reach those services, and the JPI, RDF
 * and SPARQL mapping services. The property key constants share one prefix, and updateProperties
 * and ensureInitialized take string-to-string property maps.
 */
package com.ibm.team.vvc.server.common.services;

import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.query.ISparqlJPIMappingService;
import com.ibm.team.repository.service.mapping.resource.format.IRdfJPIMappingService;

import java.util.Map;

public interface ConfigService extends Service {

    // --- Config properties ---
    public static final String PROPERTIES_PREFIX = "com.ibm.team.vvc.";

    /**
     * Expands to com.ibm.team.vvc.isInstalled.
     */
    public static final String PROPERTY_IS_INSTALLED = PROPERTIES_PREFIX + "isInstalled";

    /**
     * Expands to com.ibm.team.vvc.isConfigured.
     */
    public static final String PROPERTY_IS_CONFIGURED = PROPERTIES_PREFIX + "isConfigured";

    public abstract String getApplicationTitle();

    // --- Installation related information ---------

    public abstract boolean isAppInstalledAndReady();

    public abstract String getAppFrontSideUrl();

    public abstract IAppStaticContext getAppStaticContext();

    public abstract String getBulkOperationsServiceUrl();

    public abstract String getDiscoveryUrl();

    public abstract IDiscoveryHelper getDiscoveryHelper();

    // --- Discovery information ---------------------------------------------
    public abstract String getRootServicesUrl();

    public abstract String getFriendsServiceUrl();

    public abstract String getQueryServiceUrl();

    public abstract String getSearchServiceUrl();

    public abstract String getStorageServiceUrl();

    public abstract String getCurrentUserServiceUrl();

    public abstract String getUsersServiceUrl();

    public abstract String getCheckAuthUrl();

    public abstract JazzHttpClient getJfsHttpClient();

    public abstract IFriend getJazzFriend();

    public abstract OAuthProviderProperties getOAuthProviderProperties();

    public abstract OAuthConsumerProperties getOAuthConsumerProperties();

    // --- Methods ---
    public abstract void updateProperties(Map<String, String> properties);

    public abstract void ensureInitialized(Map<String, String> properties);

    public abstract String getJtsUrl();

    public abstract String[] getRegisteredJtsApplications();

    /**
     * This is declared without public or abstract, but like every interface method it is
     * implicitly both.
     */
    String getChangesServiceUrl();

    public abstract IJPIMappingService getJPIMappingService();

    public abstract IRdfJPIMappingService getRdfMappingService();

    public abstract ISparqlJPIMappingService getSparqlMappingService();

    public abstract String getProcessSecurityServiceUrl();

    public abstract String getContextRoot();

}

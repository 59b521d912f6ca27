/*
 * Abstract configuration for the client: a subclass supplies the service URLs, OAuth settings,
 * server flags, a shared HTTP client and factories that run threads and callables in a team
 * context. Callers reach it through the static instance(), which returns whatever has been stored
 * in INSTANCE. The concrete helpers build on the abstract getters: one appends query parameters to
 * the project-areas URL, and isPojoEnabled combines the instance's domain-extension flag with a
 * JVM system property and caches the result.
 */
package com.ibm.team.rmm.client.common.config;

import com.ibm.team.rmm.client.common.log.RmpxLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;

import org.apache.http.impl.client.DefaultHttpClient;

public abstract class RmpxConfig {
	static final RmpxLog LOG = RmpxLog.getLog(RmpxConfig.class);

	/**
	 * Shared by every caller of instance(); it stays null until code with access assigns a
	 * subclass, and nothing here checks for that.
	 */
	protected static RmpxConfig INSTANCE = null;

    public static RmpxConfig instance() {
        return INSTANCE;
    }

    public abstract String getRmpsFrontSideUrl();

    public abstract String getStorageServiceUrl();

    public abstract String getBaselinesUrl();

    public abstract String getPublicContextId();

    public abstract String getPublicContextUrl();

    public abstract String getProcessSecurityServiceUrl();

    public abstract String getProjectAreasServiceUrl();

    public abstract String getPublicRootUrl();

    public abstract String getContextName();

    public abstract String getIndexingServiceUrl();

    public abstract String getMigrationStatusServiceUrl();

    public abstract String getFriendsUrl();

    public abstract String getUserServiceURL();

    public abstract String getRmpsFrontSideAdminUrl();

    public abstract String getBulkServiceUrl();

    public abstract String getChangesUrl();

    public abstract String getHistoryServiceUrl();

    public abstract String getQueryServiceUrl();

    public abstract String getMailerUrl();

    public abstract String getCheckAuthUrl();

    public abstract List<URI> getRenderingServers();

    public abstract String getWhoamiServiceUrl();

    public abstract boolean isApplicationReadOnly();

    public abstract String getConsumerKey();

    public abstract String getConsumerSecret();

    public abstract String getProviderRequestTokenURL();

    public abstract String getProviderUserAuthorizationURL();

    public abstract String getProviderAccessTokenURL();

    @Deprecated
    public abstract Thread createTeamContextThread(Runnable r, boolean waitForContext);

    public abstract Thread createNamedTeamContextThread(String name, Runnable r, boolean waitForContext);

    public abstract <V> Callable<V> createTeamContextCallableWrapper(Callable<V> callable, boolean waitForContext);
    
    public abstract ThreadFactory createThreadFactory(boolean waitForContext, String name);

    public abstract boolean isDomainExtensionServer();

    public abstract DefaultHttpClient getJazzHttpClient();
    
    /**
     * Cache for isPojoEnabled(): null means not yet computed, and once set it is not recomputed,
     * so later changes to the property or the instance are not seen.
     */
    protected static Boolean isPojoEnabled = null;

    public static boolean ENABLE_FIXES = true;
    
    public String getProjectAreasServiceUrl(boolean includeArchived) {
        return getProjectAreasServiceUrl(null, includeArchived);
    }
    
    /**
     * Uses '?' before the first parameter and '&' before any later one. For base B, userUri "u:x"
     * and includeArchived true the result is B?hasMember=u%3Ax&includeArchived=true; with a null
     * userUri it is B?includeArchived=true, and false adds nothing for that flag.
     */
    public String getProjectAreasServiceUrl(String userUri, boolean includeArchived) {
        StringBuilder uri =new StringBuilder(getProjectAreasServiceUrl());
        String sep = "?";
        if (userUri!=null) {
            try {
                uri.append(sep);
                uri.append("hasMember=");
                // Form-encoded so reserved characters in the user URI cannot break the query
                // string; UTF-8 support is required of every Java platform.
                uri.append(URLEncoder.encode(userUri, "UTF-8"));
                sep="&";
            } catch (UnsupportedEncodingException e) {
                // Do nothing, parameter is ignored
            }
        }
        if (includeArchived) {
            uri.append(sep);
            uri.append("includeArchived=");
            uri.append(includeArchived);
        }        
        return uri.toString();
    }

    public abstract String getTeamServiceProperty(String key);
    
    /**
     * Computed on the first call only, which needs instance() to be set because it asks the
     * instance whether it is a domain-extension server.
     */
    public static boolean isPojoEnabled() {
        if (isPojoEnabled==null) {
            boolean isDomainExtension = RmpxConfig.instance().isDomainExtensionServer(); 
            // Boolean.getBoolean reads a JVM system property and is true only for the text "true",
            // ignoring case.
            boolean isPojoDisabled = Boolean.getBoolean("com.ibm.team.designmanager.disablePojoApi");
            boolean isScmFlag = !isDomainExtension && !isPojoDisabled;
            isPojoEnabled = new Boolean(isScmFlag);
            if (isPojoEnabled)
                RmpxConfig.LOG.info("Enabled JFS Pojo API communication\n" +
                		" To disable specify the ENV Variable com.ibm.team.designmanager.disablePojoApi=true");
            else
                RmpxConfig.LOG.info("Disabled JFS Pojo API communication");
        }
        return isPojoEnabled;
    }
}

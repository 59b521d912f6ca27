package com.ibm.team.jis.lqe.auth.inbound;

import org.apache.commons.configuration.Configuration;

/**
 * This is a helper to do some validation of the configuration when we're running with delegated authentication.
 * 
 */
public class AuthConfigHelper {

    /**
     * Validate that proper settings have been provided and return a boolean value indicating whether the configuration
     * is DONE.
     * 
     * @param configuration
     * @return true if the configuration is complete, false otherwise.
     */
    public static boolean isAuthConfigured(Configuration configuration) {
        // A missing lqe.authType means not configured.
        String authType = configuration.getString("lqe.authType");
        if (authType == null) {
            return false;
        }

        if (authType.equals("lqe.auth.type.jtsdelegated")) {
            // JTS delegation needs all five keys non-empty.
            return !isEmpty(configuration, "jts.consumerKey")
                    && !isEmpty(configuration, "jts.consumerSecret")
                    && !isEmpty(configuration, "jts.discoveryService")
                    && !isEmpty(configuration, "jts.rootServices")
                    && !isEmpty(configuration, "jts.rootUrl");
        } else if (authType.equals("lqe.auth.type.jlipdelegated")) {
            // JLIP delegation needs four keys plus either the registry URL or the discovery URL.
            return !isEmpty(configuration, "jlip.authType")
                    && !isEmpty(configuration, "jlip.authServerClientId")
                    && !isEmpty(configuration, "jlip.authServerRealmName")
                    && !isEmpty(configuration, "jlip.authServerSecret")
                    && (!isEmpty(configuration, "jlip.registryUrl")
                    || !isEmpty(configuration, "jlip.authServerDiscoveryUrl"));
        } else if (authType.equals("lqe.auth.type.containerbased")) {
            // Container-based auth needs no further keys.
            return true;
        }

        // Any other auth type counts as not configured.
        return false;
    }

    /**
     * An empty string counts the same as a missing key.
     */
    private static boolean isEmpty(Configuration configuration, String propKey) {
        String propValue = configuration.getString(propKey);
        if (propValue == null || propValue.length() <= 0) {
            return true;
        }
        return false;
    }
}

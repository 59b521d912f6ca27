/*
 * Reads proxy host, port, user and password for a repository address from JVM system properties,
 * using the property names declared on ITeamBuildClient. Each static method picks the https or
 * http key from the address prefix and keeps no state, so calls can come in any order. The address
 * must not be null, since every method calls startsWith on it.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.client.ITeamBuildClient;

public class ProxyHelper {
    
    protected static final String HTTP_PROTOCOL = "http:"; //$NON-NLS-1$
    protected static final String HTTPS_PROTOCOL = "https:"; //$NON-NLS-1$
    
    
    /**
     * Any address without the "https:" prefix, including one with no protocol, reads the http host
     * property; the result is null when that property is unset.
     */
    public static String getProxyHost(final String repositoryAddress) {
        String proxyHost;
        if (repositoryAddress.startsWith(HTTPS_PROTOCOL)) {
            proxyHost =  System.getProperty(ITeamBuildClient.BUILD_CLIENT_HTTPS_PROXY_HOST_PROPERTY);
        } else {
            proxyHost =  System.getProperty(ITeamBuildClient.BUILD_CLIENT_HTTP_PROXY_HOST_PROPERTY);
        }
        return proxyHost;
    }

    public static String getProxyType(final String repositoryAddress) {
        String proxyType;
        if (repositoryAddress.startsWith(HTTPS_PROTOCOL)) {
            proxyType =  "https"; //$NON-NLS-1$
        } else if (repositoryAddress.startsWith(HTTP_PROTOCOL)) {
            proxyType =  "http"; //$NON-NLS-1$
        } else {
            proxyType = null;
        }
        return proxyType;
    }
    
    /**
     * An unset property falls back to "443" or "80"; a value such as "8o8o" fails to parse and
     * yields 0.
     */
    public static int getProxyPort(final String repositoryAddress) {
        int proxyPort = 0;
        String proxyPortString = null;
        if (repositoryAddress.startsWith(HTTPS_PROTOCOL)) {
            proxyPortString =  System.getProperty(ITeamBuildClient.BUILD_CLIENT_HTTPS_PROXY_PORT_PROPERTY, ITeamBuildClient.BUILD_CLIENT_HTTPS_PROXY_PORT_DEFAULT);
        } else {
            proxyPortString =  System.getProperty(ITeamBuildClient.BUILD_CLIENT_HTTP_PROXY_PORT_PROPERTY, ITeamBuildClient.BUILD_CLIENT_HTTP_PROXY_PORT_DEFAULT);
        }
        try {
            proxyPort = Integer.parseInt(proxyPortString);
        } catch (NumberFormatException e) {
            // an unparsable port leaves the result at 0
        }
        return proxyPort;
    }
    
    public static String getProxyUser(final String repositoryAddress, String proxyUser) {
        String userId = proxyUser;
        String proxyUserKey = ITeamBuildClient.BUILD_CLIENT_HTTPS_PROXY_USER_PROPERTY;
        // Here only "http:" selects the http keys, so an address with no protocol reads the https
        // keys, unlike getProxyHost.
        if (repositoryAddress.startsWith("http:")) { //$NON-NLS-1$
            proxyUserKey = ITeamBuildClient.BUILD_CLIENT_HTTP_PROXY_USER_PROPERTY;
        }
        // A set system property overrides the passed value, which is used only when the property
        // is unset. An empty result from either source becomes null: with the property set to ""
        // and proxyUser "u1", the method returns null.
        if (proxyUser != null) {
            userId = System.getProperty(proxyUserKey, proxyUser);
        } else {
            userId = System.getProperty(proxyUserKey);
        }
        if (userId != null && userId.length() == 0) {
            userId = null;
        }
        return userId;
    }
    
    /**
     * Follows the same key choice and override rules as getProxyUser.
     */
    public static String getProxyPassword(final String repositoryAddress, String proxyPassword) {
        String password = proxyPassword;
        String proxyPasswordKey = ITeamBuildClient.BUILD_CLIENT_HTTPS_PROXY_PASSWORD_PROPERTY;
        if (repositoryAddress.startsWith("http:")) { //$NON-NLS-1$
            proxyPasswordKey = ITeamBuildClient.BUILD_CLIENT_HTTP_PROXY_PASSWORD_PROPERTY;
        }
        if (proxyPassword != null) {
            password = System.getProperty(proxyPasswordKey, proxyPassword);
        } else {
            password =  System.getProperty(proxyPasswordKey);
        }
        if (password != null && password.length() == 0) {
            password = null;
        }
        return password;
    }
    
}

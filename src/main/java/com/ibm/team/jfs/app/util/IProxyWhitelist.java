package com.ibm.team.jfs.app.util;

/**
 * Tells whether a URL may be reached through the server's proxy.
 */
public interface IProxyWhitelist {

    /**
     * @param url an absolute, normalized URL
     * @return true if the URL is on one of the whitelisted hosts, at or below the path of the
     *         whitelisted entry
     * @throws IllegalArgumentException if the URL is relative or not normalized
     */
    public boolean isWhitelisted(String url);
}

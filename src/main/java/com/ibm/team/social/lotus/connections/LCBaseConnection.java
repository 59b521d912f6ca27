/*
 * Holds the settings for one connection to a site: the site URL, the credentials, an optional web
 * proxy, a pre-authenticate flag and an untyped cookie container. The constructor sets the URL,
 * credentials and proxy. Every other value is changed through its own setter, but credentials have
 * no setter here.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.contentlibrary.SiteCredentials;
import com.ibm.team.social.common.contentlibrary.SiteWebProxyData;

public class LCBaseConnection {

    public LCBaseConnection(String siteUrl, SiteCredentials creds, SiteWebProxyData proxy) {
        _siteUrl = siteUrl;
        _credentials = creds;
        _webProxy = proxy;
    }

    private SiteWebProxyData _webProxy;

    public final SiteWebProxyData getProxy() {
        return _webProxy;
    }

    public final void setProxy(SiteWebProxyData value) {
        _webProxy = value;
    }

    /**
     * Starts as true, so pre-authentication stays on unless setPreAuthenticate(false) is called.
     */
    private boolean _preAuthenticate = true;

    public final boolean getPreAuthenticate() {
        return _preAuthenticate;
    }

    public final void setPreAuthenticate(boolean value) {
        _preAuthenticate = value;
    }

    private SiteCredentials _credentials;

    public SiteCredentials getCredentials() {
        return _credentials;
    }

    private String _siteUrl;

    /**
     * @return the _siteUrl
     */
    public final String getSiteUrl() {
        return _siteUrl;
    }

    /**
     * @param value
     *            the _siteUrl to set
     */
    public final void setSiteUrl(String value) {
        this._siteUrl = value;
    }

    /**
     * Typed as Object, so callers must cast it to whatever they stored; it is null until
     * setCookieContainer is called.
     */
    private Object _cookieContainer;

    /**
     * @return the _cookieContainer
     */
    public final Object getCookieContainer() {
        return _cookieContainer;
    }

    /**
     * @param value
     *            the _cookieContainer to set
     */
    public final void setCookieContainer(Object value) {
        this._cookieContainer = value;
    }

}

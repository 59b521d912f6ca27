package com.ibm.team.jis.lqe.acp;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * AcpCache.java
 * 
 * AcpCache is a small per-user cache of (http status code, authorization, expiration)
 * from HTTP calls to the ACP endpoints, keyed by the endpoint URL.
 * 
 * Accesses to the cache include a time to live past which the value is expired.
 */
public class AcpCache {

    private final Log _log = LogFactory.getLog(AcpCache.class);

    protected final String _httpContextAttr = "com.ibm.team.jis.lqe.acp.AcpCache";

    protected final String _userName;
    protected static final int _defaultMaxItems = 500;
    protected static final int _defaultTTL = 10000;
    protected static final int _defaultErrorTTL = 60000;
    protected final Configuration _config;
    protected final Map<String, AcpCacheEntry> _map = new HashMap<String, AcpCacheEntry>();

    public AcpCache(Configuration config, String userName) {
        if (config == null) {
            throw new IllegalArgumentException("config must not be null");
        }
        _config = config;
        _userName = (userName == null) ? "unknown user" : userName;
    }

    /**
     * Add a state reflecting the http response of a request to the ACP endpoint.
     * @param url the URL of the ACP endpoint.
     * @param code the http code of the response.
     * @param authorized whether or not access was authorized.
     * @param expirationMS the expiration derived from the response headers.
     */
    synchronized public void put(String url, int code, boolean authorized, long expirationMS) {
        // Responses with 401 or code 5019 are never stored, so a later get for that URL misses and
        // the endpoint is asked again.
        if (!isCacheable(code)) return;

        AcpCacheEntry acp = new AcpCacheEntry(url, code, authorized, expirationMS);
        _map.put(url, acp);
        if (_log.isDebugEnabled()) {
            _log.debug(MessageFormat.format("UPDATE user={0} acp={1}", _userName, acp));
        }
    }

    /**
     * Returns a lifetime in milliseconds. max-age wins when present (max-age=30 gives 30000);
     * otherwise Expires minus Date (Expires 60 s after Date gives 60000); 0 when either header is
     * missing or unparsable.
     */
    public static long getExpiration(HttpResponse response) {
        long maxage = getMaxAge(response);
        // -1 means no max-age directive; an unparsable one comes back as 0 and still returns here.
        if (maxage > -1) return maxage * 1000L;

        Date date = getDate(response);
        if (date == null) {
            return 0L;
        }

        Date expires = getExpires(response);
        if (expires == null) {
            return 0L;
        }

        return (expires.getTime() - date.getTime());
    }

    protected static Date getDateValue(HttpResponse response, String headerName) {
        Header value = response.getFirstHeader(headerName);
        try {
            // A missing header and an unparsable date both yield null.
            return value == null ? null : DateUtils.parseDate(value.getValue());
        } catch (DateParseException dpe) {
            return null;
        }
    }

    protected static Date getDate(HttpResponse response) {
        return getDateValue(response, "Date");
    }

    protected static Date getExpires(HttpResponse response) {
        return getDateValue(response, "Expires");
    }

    /**
     * Scans every Cache-Control header and returns the first max-age found: -1 when there is none,
     * 0 when its value is not a number.
     */
    protected static long getMaxAge(HttpResponse response) {
        Header[] cacheControl = response.getHeaders("Cache-Control");
        for (Header header : cacheControl) {
            for (HeaderElement he : header.getElements()) {
                if ("max-age".equals(he.getName())) {
                    try {
                        return Long.parseLong(he.getValue());
                    } catch (NumberFormatException nfe) {
                        return 0;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Return the result of a previous call to the ACP endpoint for the given URL.
     * @param url the URL to check the current state for.
     * @return the AcpCacheEntry memory of the URL if it's unexpired in the cache.
     */
    synchronized public AcpCacheEntry get(String url) {
        long now = System.currentTimeMillis();

        AcpCacheEntry acpEntry = _map.get(url);
        if (acpEntry == null) {
            if (_log.isDebugEnabled()) {
                _log.debug(MessageFormat.format("MISS user={0} acp={1}", _userName, url));
            }
            return null;
        }

        // Any code other than 0 or 200 uses the error TTL (default 60000 ms); the rest use the TTL
        // (default 10000 ms).
        long ttl = isError(acpEntry) ? getErrorTTL(_config) : getTTL(_config);
        // The header lifetime can only lengthen the configured TTL: a 200 entry with expirationMS
        // 0 lives 10000 ms, one with 30000 lives 30000 ms.
        ttl = Math.max(ttl, acpEntry.expirationMS);

        // Age is counted from when the entry was built, not from the last read.
        boolean expired = now > acpEntry.timestampMS + ttl;
        if (expired) {
            if (_log.isDebugEnabled()) {
                _log.debug(MessageFormat.format("EXPIRED user={0} acp={1}", _userName,
                        acpEntry));
            }
            // Expired entries are removed only when read.
            _map.remove(url);
            return null;
        }

        if (_log.isDebugEnabled()) {
            _log.debug(MessageFormat.format("HIT user={0} acp={1}", _userName, acpEntry));
        }

        return acpEntry;
    }

    public static int getErrorTTL(Configuration config) {
        return (config == null) ? _defaultErrorTTL : config.getInt(
                "lqe.quadFilter.acpL2CacheErrorTTL", _defaultErrorTTL);
    }

    public static void setErrorTTL(Configuration config, int ms) {
        config.setProperty("lqe.quadFilter.acpL2CacheErrorTTL", ms);
    }

    public static int getTTL(Configuration config) {
        return (config == null) ? _defaultTTL : config.getInt(
                "lqe.quadFilter.acpL2CacheTTL", _defaultTTL);
    }

    public static void setTTL(Configuration config, int ms) {
        config.setProperty("lqe.quadFilter.acpL2CacheTTL", ms);
    }

    /**
     * Code 0 counts as success, like 200.
     */
    protected boolean isError(AcpCacheEntry acp) {
        return acp.code != 0 && acp.code != HttpStatus.SC_OK;
    }

    protected boolean isCacheable(int code) {
        return (code != HttpStatus.SC_UNAUTHORIZED && code != 5019);
    }
}

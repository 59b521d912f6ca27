package com.ibm.team.jis.lqe.acp;

/**
 * AcpCacheEntry
 * 
 * Entry in an AcpCache intended for moderately fast access to minimal value trivia
 * regarding acp resource permission bindings.
 */
public class AcpCacheEntry {

    public final String url;
    public final int code;
    public final boolean authorized;
    public final long timestampMS;
    public final long expirationMS;

    /**
     * Fields are final, and timestampMS is taken here, so AcpCache.get measures an entry's age
     * from the moment put created it.
     */
    public AcpCacheEntry(String url, int code, boolean authorized, long expirationMS) {
        this.url = url;
        this.code = code;
        this.authorized = authorized;
        this.timestampMS = System.currentTimeMillis();
        this.expirationMS = expirationMS;
    }

    @Override
    public String toString() {
        return "AcpCacheEntry {code=" + code + " auth=" + authorized + " time="
                + timestampMS + " url=" + url + "}";
    }
}

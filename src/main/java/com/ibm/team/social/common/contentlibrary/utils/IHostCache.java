/*
 * Exposes two caches: a session ICache and a global IExpirationCache.
 */
package com.ibm.team.social.common.contentlibrary.utils;

public interface IHostCache
{
    public abstract ICache getSessionCache();

    public abstract IExpirationCache getGlobalCache();

}

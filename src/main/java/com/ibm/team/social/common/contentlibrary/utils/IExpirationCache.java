/*
 * String-keyed store of SimpleCacheItem entries that can purge invalid entries or clear
 * everything.
 */
package com.ibm.team.social.common.contentlibrary.utils;

public interface IExpirationCache
{
    public abstract SimpleCacheItem getItem(String key);

    public abstract void setItem(String key, SimpleCacheItem cachedItem);

    public abstract void purgeInvalidItems();

    public abstract void clear();
}

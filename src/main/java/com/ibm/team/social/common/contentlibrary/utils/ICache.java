/*
 * Contract for a store that gets and sets objects by string key.
 */
package com.ibm.team.social.common.contentlibrary.utils;

public interface ICache
{
    public abstract Object getItem(String key);

    public abstract void setItem(String key, Object object);
}

/*
 * Lets a cached value report whether it has become invalid.
 */
package com.ibm.team.social.common.contentlibrary.utils;

public interface ICachedData
{
    public abstract boolean isCachedDataInvalid();
}

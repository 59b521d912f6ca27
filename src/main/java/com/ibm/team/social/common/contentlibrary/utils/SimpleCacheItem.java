/*
 * Holds a cached object together with an absolute expiry time and an optional size in bytes. The
 * expiry is fixed at construction, either from a given Date or as now plus some minutes. isExpired
 * compares it with the current clock. Replacing the object does not move the expiry.
 */
package com.ibm.team.social.common.contentlibrary.utils;

import java.util.Calendar;
import java.util.Date;

public class SimpleCacheItem
{
    public SimpleCacheItem(Date expirationDateTime, Object cachedObject)
    {
        _expirationDateTime = Calendar.getInstance();
        
        _expirationDateTime.setTime(expirationDateTime);
        _object = cachedObject;
    }
    
    public SimpleCacheItem(int expirationIntervalInMinutes, Object cachedObject)
    {
        _expirationDateTime = Calendar.getInstance();

        // A zero interval expires as soon as the clock passes construction time, and a negative
        // one makes an item that is already expired.
        _expirationDateTime.add(Calendar.MINUTE, expirationIntervalInMinutes);
        _object = cachedObject;
    }

    public SimpleCacheItem(int expirationIntervalInMinutes, Object cachedObject, int sizeBytes)
    {
        _expirationDateTime = Calendar.getInstance();

        _expirationDateTime.add(Calendar.MINUTE, expirationIntervalInMinutes);
        _object = cachedObject;
        _sizeBytes = sizeBytes;
    }

    public final boolean isExpired()
    {
        return System.currentTimeMillis() > _expirationDateTime.getTimeInMillis();
    }
    
    public final Object getCachedObject()
    {
        return _object;
    }
    
    public final void setCachedObject(Object object)
    {
        _object = object;
    }

    public final int getSizeBytes() 
    {
        return _sizeBytes;
    }
    
    private Calendar                    _expirationDateTime;
    private Object                      _object;
    /**
     * Stays 0 unless the three-argument constructor is used.
     */
    private int                         _sizeBytes;
}

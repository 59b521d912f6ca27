package com.ibm.team.lpa.common.services;

/**
 * Enumeration of HTTP methods
 */
public enum HttpMethod
{
    /**
     * Each constant carries the name of its handler method, not the HTTP verb, so
     * fromHandlerName("doGet") gives GET while "GET" gives null. There is no CONNECT or PATCH.
     */
    OPTIONS("doOptions"), GET("doGet"), HEAD("doHead"), POST("doPost"), PUT("doPut"), DELETE("doDelete"), TRACE("doTrace");

    HttpMethod(String name)
    {
        _name = name;
    }
    
    /**
     * fromHandlerName compares against this value, so changing what toString returns breaks every
     * lookup.
     */
    public String toString()
    {
        return _name;
    }
    
    /**
     * Looks up a method by its handler name. The given string should be the one returned from {@link HttpMethod#toString()}. If so, the
     * corresponding enumeration is returned. Otherwise, null.
     * 
     * @param name the handler name, may be null
     * @return the matching method, or null if there is none
     */
    public static HttpMethod fromHandlerName(String name)
    {
        if (name == null)
        {
            return null;
        }
        // The match is exact and case-sensitive; "doget" finds nothing.
        for (HttpMethod mType : values())
        {
            if (mType.toString().equals(name))
            {
                return mType;
            }
        }
        return null;
    }
    
    private final String _name;
}

package com.ibm.team.apt.api.common.repository;

/**
 * Represents either the source or target endpoint of an asymmetric link, or the sole endpoint of a symmetric link
 * 
 */
public enum Endpoint
{
    Source,
    Target;
    
    /**
     * Source gives Target and Target gives Source.
     */
    public Endpoint other()
    {
        return this == Source? Target : Source;
    }
}

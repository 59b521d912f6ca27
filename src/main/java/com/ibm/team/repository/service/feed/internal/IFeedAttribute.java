package com.ibm.team.repository.service.feed.internal;

/**
 * Interface for ATOM or RSS attributes that can be added to a feed instance
 * for extended feed properties.
 * <p>
 *
 */

public interface IFeedAttribute {

    /**
     * Get the attribute's value attribute.
     * <p> 
     * @return the attribute's value
     */
    public abstract String getValue();

    /**
     * Get the attribute's name, never containing the namespace.
     * <p> 
     * @return the attribute's name, never contains a namespace.
     */
    public abstract String getName();

    /**
     * Format as RSS, e.g. myns:myattribute="a value".
     * <p> 
     * @return the RSS string
     */
    public abstract String toRSS();

    /**
     * Format as ATOM, e.g. myns:myattribute="a value".
     * <p> 
     * @return the ATOM string
     */
    public abstract String toAtom();

}

package com.ibm.team.enterprise.build.common;

/**
 * A property taking part in the build order.
 */
public interface IBuildOrderProperty {

    /**
     * Gets the UUID of the BuildOrderProperty.
     * @return UUID of the BuildOrderProperty
     */
    public String getPropertyUUID();
    
    /**
     * @return <code>true</code> if this property is enabled and <code>false</code> otherwise
     */
    public boolean isPropertyEnabled();
    
    /**
     * Gets the string representation of this property, e.g. ${com.ibm.as400.coder}
     * @return the string representation of this property.
     */
    public String getTokenizedString();
}

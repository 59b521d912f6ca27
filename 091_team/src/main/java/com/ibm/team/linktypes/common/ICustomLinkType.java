package com.ibm.team.linktypes.common;

import com.ibm.team.links.common.ILinkTypeWithExtendedProperties;

import java.net.URI;
import java.util.Collection;

/**
 * Custom link type interface. Meant to extend {@link ILinkTypeWithExtendedProperties} with additional api.
 *
 */
public interface ICustomLinkType extends ILinkTypeWithExtendedProperties {
    
   
    /**
     * Helper method that finds a property by name.
     * 
     * @param propertyName
     *            The property name to search for. Note: Lookup is
     *            <code>case</code> sensitive
     * @return The property value or <code>null</code>
     */
    public String getProperty(String propertyName);
	
    /**
     * Helper method that gets all available property names for this link type.
     * 
     * @return The property names available. These names can be passed to
     *         {@link #getProperty(String)}
     */
    public Collection<String> getPropertyNames();
    
    /**
     * Returns the OSLC resource URI of the linkage source. Normally null
     * unless specifically provided for usage with Link OSLC APIs.
     */
    public URI getSourceOslcResourceURI();
    
    /**
     * Returns the list of Resource URIs of the target of the link type. This method does not
     * return a type specific list of resources. It will return all the resource URIs that would
     * be valid for the link type. Normally empty
     * unless specifically provided for usage with Link OSLC APIs.
     */
    public Collection<URI> getTargetOslcResourceURIs();

}

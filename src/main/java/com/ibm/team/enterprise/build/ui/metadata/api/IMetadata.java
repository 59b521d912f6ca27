package com.ibm.team.enterprise.build.ui.metadata.api;

import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;

/**
 * An interface representing metadata.
 * <p>
 * Within the interface are public methods for working with default metadata, as
 * well as metadata that is defined within the Build Definition's metadata
 * configuration.
 * </p>
 */
public interface IMetadata {
    
    /**
     *  Returns a metadata value by key.
     */
    public String getProperty(String metadataKey);
    
    /**
     *  Returns a metadata value by key, split into a list at commas.
     */
    public List<String> getProperties(String metadataKey);
    
    /**
     *  Returns a default metadata value by key.
     */
    public String getDefaultProperty(String metadataKey);
    
    /**
     *  Returns a default metadata value by key, split into a list at commas.
     */
    public List<String> getDefaultProperties(String metadataKey);
    
    /**
     *  Returns all metadata properties.
     */
    public Properties getAllProperties();
    
    /**
     *  Sets a single metadata value by key.
     */
    public IStatus setProperty(String metadataKey, String metadataValue);
    
    /**
     *  Sets multiple metadata values for a single key.  This is a convenience method, and will convert the values
     *  into a comma separated list.
     */
    public IStatus setProperties(String metadataKey, List<String> metadataValues);
    
    /**
     *  Sets all metadata values of the given properties.
     */
    public IStatus setProperties(Properties propertyMap);
    
    /**
     * Delete the Metadata source
     */
    public boolean delete();
    
    /**
     * Retrieve the validator by key.
     */
    public IValidator getValidator(String metadataKey);
}

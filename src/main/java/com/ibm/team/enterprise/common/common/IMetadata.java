package com.ibm.team.enterprise.common.common;

import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;

/**
 * IMetadata is the interface for storing and accessing file or file container 
 * metadata, a collection of property names and values.
 */
public interface IMetadata {

	/**
	 * Returns the property value for the specified property name, or null if none was found.
	 * If the property is a multi-value property, the first value is returned and any additional
	 * values are discarded.
	 * - this property is for site owned properties
	 * - property name has format <NameSpace><PropertyName>; namespace denotes ownership information
	 * and the structure of the property
	 *
	 * @param propName string name of property, property name has format <NameSpace><PropertyName>
	 * @return string property value, or null if specified property was not found
	 */
	public String getProperty(String propName);

	/**
	 * Returns the property values for the specified property name, or null if none were found.
	 * This expects that the value isn't trying to be split on anything so there is only zero or one value
	 * - this property is for site owned properties
	 * - property name has format <NameSpace><PropertyName>; namespace denotes ownership information
	 * and the structure of the property
	 *
	 * @param propName string name of property, property name has format <NameSpace><PropertyName>
	 * @return array string list of property values, or null if specified property was not found
	 */
	public List<String> getProperties(String propName);
	
	/**
	 * Get site specific default values for a property
	 * 
	 * @param propName
	 * @return
	 */
	public String getDefaultProperty(String propName);
	
	/**
	 * Multi-value counterpart of getDefaultProperty, as getProperties is to getProperty. Returns
	 * the site default values for a name of the form <NameSpace><PropertyName>.
	 */
	public List<String> getDefaultProperties(String propName);

    /**
     * Returns a hash from a selected group of the default properties
     *
     * @return Properties hash with namespace with prefixes removed, or null if no default
     * properties were found
     */
    public Properties getAllProperties();
    
    /**
     * Sets the property name-value pair of the metadata
     * The assumption is that we aren't trying to split properties on anything to end up 
     * with multiple values
     * 
     * @param propName property name key
     * @param value property value 
     * @return status object to display errors.
     */
    public IStatus setProperty(String propName, String value);

    /**
     * Sets multiple values for the property name of the metadata
     * 
     * @param propName property name key
     * @param values list of property values
     * @return status object to display errors.
     */
    public IStatus setProperties(String propName, List<String> values);
    
    /**
     * Sets the properties specified in the hash. This replaces all properties
     * previously assigned to this metadata instance.
     * 
     * @param properties property key-value pairs
     * @return status object to display errors.
     */
    public IStatus setProperties(Properties properties);
    
    /**
     * Remove all the properties from the property file.
     * 
     * @return true if successful
     */
    public boolean delete();
    
    /**
     * Gets a validator which can validate the applicability and correctness of the metadata and configuration values
     * @param validatorId - a mapping to the extension point allowing a validator class to be instantiated
     * @return
     */
    public IValidator getValidator(String validatorId);
}

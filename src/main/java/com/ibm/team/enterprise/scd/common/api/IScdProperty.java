package com.ibm.team.enterprise.scd.common.api;

/**
 * An interface representing a Scd Property
 */
public interface IScdProperty
{    
    /**
     * Retrieves the namespace the property belongs to.
     */
    public String getNamespace();
    
    /**
     * Retrieves the key for the property.
     */
    public String getName();
    
    /**
     * Retrieves the value for the property. 
     * 
     * @return the property value.
     */
    public IScdPropertyValue getValue();
    
    /**
     * Retrieve the flag designating the property as dynamic.
     * 
     * Dynamic properties are applied when the file is scanned, 
     * while non-dynamic properties are attached to the file and only
     * updated when the client optionally calls setSourceCodeData.
     * 
     * @return Whether or not the property is dynamic.
     */
    public boolean isScanProperty();
    
    /**
     * Set the namespace for the property.
     */
    public void setNamespace(String namespace);

    /**
     * Set the key for the property.
     */
    public void setName(String name);

    /**
     * Set the property value.
     */
    public void setValue(IScdPropertyValue value);

    /**
     * Set the flag designating the property as a dynamic property.
     */
    public void setScanProperty(boolean isScanProperty);
    
    /**
     * Determine if one property is a duplicate of this one.
     * 
     * Essentially dedups the list of properties by comparing namespaces and keys
     * while ignoring the associated value.
     */
    public boolean isDuplicate(IScdProperty property);
    
}

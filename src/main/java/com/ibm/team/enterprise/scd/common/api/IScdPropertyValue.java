package com.ibm.team.enterprise.scd.common.api;

import java.util.List;

/**
 * Represents the value for a scd property 
 */
public interface IScdPropertyValue
{
    /** 
     * Enumeration of the different types of property values.
     */
    public enum Type {BOOLEAN, NUMBER, STRING, PROPERTY_LIST, NOT_SET}

    /** 
     * @return the property type for the value
     */
    public Type getType();

    /** 
     * @return the object representing the value
     */ 
    public Object getValue();

    /** 
     * @return the value as a Boolean (if the type is boolean)
     */  
    public Boolean getBooleanValue();

    /** 
     * @return the value as a Number (if the type is Number)
     */
    public Number getNumberValue();

    /** 
     * @return the value as a String (if the type is String)
     */
    public String getStringValue();
    
    /** 
     * @return the value as a list of properties (if the type is PropertyList)
     */
    public List<IScdProperty> getPropertyList();

    /** 
     * Sets the value to the Boolean passed
     */
    public void setValue(Boolean value);

    /** 
     * Sets the value to the Number passed
     */
    public void setValue(Number value);

    /** 
     * Sets the value to the String passed
     */
    public void setValue(String value);

    /** 
     * Sets the value to the list of properties passed
     */
    public void setValue(List<IScdProperty> value);
    
    /** 
     * @return true if the object passed is equal to this property value
     */
    @Override
    public boolean equals(Object obj);
}

package com.ibm.team.repository.common.tests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes a property value of a service to be set for a test.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ModifiedProperty {
   
    /**
     * the service class to update the property
     * 
     * @return Class
     */
    public Class<?> serviceClass();
    
    /**
     * the name of the property
     * 
     * @return String
     */
    public String propertyName();
    
    /**
     * the property value to update with
     * 
     * @return String
     */
    public String propertyValue();
}

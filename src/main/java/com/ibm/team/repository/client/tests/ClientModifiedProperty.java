package com.ibm.team.repository.client.tests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime so tests can read it by reflection. All three values are required, since
 * none has a default.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientModifiedProperty {

	/**
	 * the name of the service implementation where the property is located
	 */
	public String serviceImplementationName(); 
	
	/**
	 * the name of the property to modify
	 */
	public String propertyName();
	
	/**
	 * the new value of the property (as a string)
	 */
	public String propertyValue();

}

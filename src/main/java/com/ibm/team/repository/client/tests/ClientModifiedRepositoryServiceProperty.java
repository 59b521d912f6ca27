package com.ibm.team.repository.client.tests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Use this to modify a property on the server (using the ClientTestConfiguration Service).
 * The property is modified before the test suite runs and is reverted to normal allowed values after
 * all of the tests in the suite run.
 * @see {@link ClientModifyRepositoryPropertyTestSuite}
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientModifiedRepositoryServiceProperty {
	/**
	 * the name of the property to modify
	 */
	String propertyName();
	
	/**
	 * the new value of the property (as a string)
	 */
	String propertyValue();
	
	/**
	 * the name of a {@link Runnable} that should run on the server immediately after the modification has been made
	 * and before the first test of the suite is run
	 */
	String postSetRunnableName() default "";
}

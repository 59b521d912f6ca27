/*
 * Runtime-retained annotation naming a user id, with a default when unset.
 */
package com.ibm.team.repository.common.tests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( value = RetentionPolicy.RUNTIME )
public @interface Secure 
{
	String userid() default "TestJazzAdmin1";
}

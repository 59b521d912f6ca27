package com.ibm.team.repository.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service interface, or a method of a REST service, that may be called without logging
 * in.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface AllowAnonymousAccess {

	/**
	 * @return whether the caller is still logged in when it sends credentials
	 */
	boolean attemptOptionalAuthentication() default false;

	/**
	 * @return whether the contributor of a logged-in caller is fetched
	 */
	boolean fetchContributor() default true;
}

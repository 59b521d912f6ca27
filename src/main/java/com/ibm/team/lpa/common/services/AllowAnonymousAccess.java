package com.ibm.team.lpa.common.services;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that a given target does not require authentication 
 * in order to use it.
 * <p/>
 * If a target is annotated with this, then no authorization
 * checks should be performed and access should always be allowed.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowAnonymousAccess {

}

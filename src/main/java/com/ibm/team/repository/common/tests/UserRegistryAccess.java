package com.ibm.team.repository.common.tests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation should be used for tests that need access to the user registry.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface UserRegistryAccess {

}

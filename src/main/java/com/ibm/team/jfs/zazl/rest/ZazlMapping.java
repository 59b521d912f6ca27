package com.ibm.team.jfs.zazl.rest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines the context in which a ZAZL template member is delegated.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ZazlMapping {

    /**
     * Defines the ZAZL context ID under which this template member is to be processed.
     */
    String contextId();

    /**
     * Defines the callback handler factory used during ZAZL template processing.
     */
    String callbackHandlerFactoryId() default "default";

}

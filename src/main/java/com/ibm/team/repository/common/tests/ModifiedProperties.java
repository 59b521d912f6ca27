package com.ibm.team.repository.common.tests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The container for the modified property annotations.
 * 
 * @see ModifiedProperty
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ModifiedProperties {

    /**
     * Several ModifiedProperty entries for one element; RUNTIME retention keeps them readable by
     * reflection.
     */
    ModifiedProperty[] value();
}

package com.ibm.team.rtc.common.scriptengine.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotates a script type implementation class with the fully qualified name of
 * its representation in scripting code.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ScriptType {
    /**
     * Read by reflection during setup, hence runtime retention; the dotted name where scripts find
     * the constructor.
     */
    String value();
}

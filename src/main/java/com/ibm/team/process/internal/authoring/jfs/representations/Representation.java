package com.ibm.team.process.internal.authoring.jfs.representations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * - value: the resource path
 * 
 * This annotation declares a class as a REST representation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Representation {
  // Resource path, empty by default. Runtime retention lets reflection find the representation
  // class.
  String value() default "";
}

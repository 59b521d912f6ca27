package com.ibm.team.process.internal.authoring.jfs.representations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that a particular field should be part of the containing rdf:Description
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Attribute {
  // Empty by default. Runtime retention lets reflection read it.
  String value() default "";
}

package com.ibm.team.repository.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation indicating that a service implements a Rational Team Repository service.
 */
@Documented
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Service {
  /**
   * The service interface(s) that are provided by the annotated element.
   */
  Class<?>[] provides();
  
  /**
   * The service interface(s) that are prerequisites for the annotated element.
   */
  Class<?>[] prereqs();

  /**
   * An alias for the service's URI.
   */
  String uriAlias() default "";

}

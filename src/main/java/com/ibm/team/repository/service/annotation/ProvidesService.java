package com.ibm.team.repository.service.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies a service that is provided by an element.
 * 
 * @see Service
 */
@Documented
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProvidesService {

	// The service interface that this element provides
    Class<?> service();

    // The wrapper factory used to create the service wrapper
    Class<?> wrapperFactory() default Object.class;

    // Optional alias for the service URI
    String uriAlias() default "";

    // A set of additional properties to apply to this service
    ProvidesProperty[] properties() default {};
}

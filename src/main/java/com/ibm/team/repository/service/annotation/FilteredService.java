package com.ibm.team.repository.service.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies a service that is a dependency to an element. This dependency may be on a specific service instance that matches a specified filter.
 * 
 * @see Service
 */
@Documented
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface FilteredService {

    // The service interface that this element depends on
    Class<?> service();

    // A filter string to further constrain the criteria for using this service
    String filter();
}

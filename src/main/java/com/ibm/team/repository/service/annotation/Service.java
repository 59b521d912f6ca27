package com.ibm.team.repository.service.annotation;

import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies an Element as a service provider.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Service {

	// A set of services that this element provides
    ProvidesService[] provides() default {};

    // A set of properties that this element provides
    ProvidesProperty[] providesProperties() default {};

    // A set of services that are required by this element
    Class<?>[] requiredServices() default {};

    // A set of required services with filter criteria
    FilteredService[] requiredFilteredServices() default {};
    
    // A set of services that are optionally used by this element
    Class<?>[] optionalServices() default {};

    // A set of optional services with filter criteria
    FilteredService[] optionalFilteredServices() default {};

    // The start policy for this element
    IServiceProviderElementDescriptor.StartPolicy startPolicy() default IServiceProviderElementDescriptor.StartPolicy.EARLY;

    // A set of configuration properties required by this element
    ConfigProperty[] configProperties() default {};

    // The config property validator class
    Class<?> configPropertyValidator() default Object.class;
}

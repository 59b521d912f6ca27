package com.ibm.team.repository.service.annotation;

/**
 * Separate from IServiceProviderElementDescriptor.StartPolicy, which is the type the Service
 * annotation uses for startPolicy.
 */
public enum StartPolicy {

    // Element should start as soon as possible
    EARLY,

    // Element should start as late as possible
    LAZY
}

/*
 * Holds string constants for OSLC Configuration Management: a namespace prefix, the namespace URI,
 * and full property, relationship and type URIs built by appending local names to that namespace.
 */
package com.ibm.team.vvc.shared.common.util;

/**
 * A set of constants related to the OSLC Configuration Management.
 */
public final class OslcConfigurationManagementConstants {

    /**
     * The constructor throws, so even reflective instantiation fails and the class only holds
     * constants.
     */
    private OslcConfigurationManagementConstants() {
        throw new UnsupportedOperationException("Do not instantiate");
    }

    static public final String NAMESPACE_PREFIX = "oslc_config";

    /**
     * Ends in '#', so appending a local name yields a full URI; for example, COMPONENT is this
     * namespace followed by 'component'.
     */
    static public final String NAMESPACE = "http://open-services.net/ns/config#";

    // OSLC Configuration properties
    static public final String MUTABLE        = NAMESPACE + "mutable";

    static public final String COMPONENT      = NAMESPACE + "component";

    // OSLC Configuration relationships
    static public final String CONTRIBUTION   = NAMESPACE + "contribution";

    /**
     * This is the type URI; CONFIGURATION below differs only in the case of its first letter, so
     * the two must not be swapped.
     */
    static public final String RDF_TYPE_CONFIGURATION = NAMESPACE + "Configuration";
    static public final String CONFIGURATION  = NAMESPACE + "configuration";

    // OSLC Configuration values
    static public final String CONTRIBUTION_ORDER	= NAMESPACE + "contributionOrder";

    // Properties used between configurations

    static public final String ACCEPTS                  = NAMESPACE + "accepts";
    static public final String ACCEPTED_BY              = NAMESPACE + "acceptedBy";
    static public final String DERIVED_FROM             = NAMESPACE + "derivedFrom";
    static public final String BASELINE_OF_STREAM       = NAMESPACE + "baselineOfStream";
    static public final String PREVIOUS_BASELINE        = NAMESPACE + "previousBaseline";
    static public final String SELECTIONS               = NAMESPACE + "selections";
}

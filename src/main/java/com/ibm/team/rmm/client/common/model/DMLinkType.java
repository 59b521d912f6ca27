/*
 * Holds the link-type vocabulary as constants: a namespace string, short property names, full
 * property URIs made by appending each name to that namespace, and Jena Property objects built
 * from those URIs. A static map translates six link URIs to display labels, four in this namespace
 * and two from other OSLC namespaces. Everything is static and built during class initialization,
 * and the only method just returns the namespace.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the namespace URI and properties used to identify link types.
 */
public final class DMLinkType {
    public final static String PREFIX = "dmlinktype";
    /**
     * A compile-time constant, so the PropertyUris values and the map initializer below can use it
     * regardless of where they are declared.
     */
    public final static String uri    = "http://galbenia.net/ns/dm/linktypes#";
    /**
     * Returns its own copy of the namespace literal rather than reading uri, so the two must be
     * edited together to stay equal.
     */
    public static String getURI() {
        return "http://galbenia.net/ns/dm/linktypes#";
    }

    /**
     * Private, so the class cannot be instantiated and serves only as a holder of static members.
     */
    private DMLinkType() {
    }

    /**
     * Built with double-brace initialization: an anonymous HashMap subclass whose instance
     * initializer runs the put calls below. Four keys are uri plus the same local names used by
     * PropertyUris.derives, satisfy, refine and trace, so those URI strings look up directly; for
     * example uri+"derives" maps to "Derived By Architecture Element". A URI with no entry gets
     * null from get.
     */
    public static Map<String,String> linkTypeToCLMLabel  = new HashMap<String,String>() {{
        put(uri+"derives", InverseCLMLabels.derivesRMLabel);
        put(uri+"satisfy", InverseCLMLabels.satisfyRMLabel);
        put(uri+"refine", InverseCLMLabels.refineRMLabel);
        put(uri+"trace", InverseCLMLabels.traceRMLabel);
        // These two keys come from other namespaces, so they do not share the uri prefix.
        put("http://open-services.net/ns/qm#validatesRequirement", InverseCLMLabels.validatesRequrimentQMLabel);
        put("http://open-services.net/ns/cm#relatedArchitectureElement", InverseCLMLabels.elaboratedCCMLabel);
    }};

    /**
     * Interface fields are implicitly public static final, so these labels are string constants
     * used as the map's values.
     */
    public static interface InverseCLMLabels {
        String derivesRMLabel                 = "Derived By Architecture Element";
        String satisfyRMLabel                 = "Satisfies By Architecture Element";
        String refineRMLabel                  = "Refined By Architecture Element";
        String traceRMLabel                   = "Tracked By Architecture Element";
        String validatesRequrimentQMLabel     = "Validates Requirement";
        String elaboratedCCMLabel             = "Elaborated By Architecture Element";
    }

    /**
     * Local names only; PropertyUris joins each one to uri.
     */
    public static interface PropertyNames {
        String backlink                         = "backlink";
        String systemDefined                    = "systemDefined";
        String usageIdentifier                  = "usageIdentifier";
        String userCreatable                    = "userCreatable";
        String architects                       = "architects";
        String elaborates                       = "elaborates";
        String external                         = "external";
        String internal                         = "internal";
        String trackChanges                     = "trackChanges";
        String derives                          = "derives";
        String satisfy                          = "satisfy";
        String refine                           = "refine";
        String trace                            = "trace";
    }

    /**
     * Each value concatenates two constants, so it is itself a compile-time constant, for example
     * uri followed by "trace".
     */
    public static interface PropertyUris {
        String backlink                         = uri+PropertyNames.backlink;
        String systemDefined                    = uri+PropertyNames.systemDefined;
        String usageIdentifier                  = uri+PropertyNames.usageIdentifier;
        String userCreatable                    = uri+PropertyNames.userCreatable;
        String architects                       = uri+PropertyNames.architects;
        String elaborates                       = uri+PropertyNames.elaborates;
        String external                         = uri+PropertyNames.external;
        String internal                         = uri+PropertyNames.internal;
        String trackChanges                     = uri+PropertyNames.trackChanges;
        String derives                          = uri+PropertyNames.derives;
        String satisfy                          = uri+PropertyNames.satisfy;
        String refine                           = uri+PropertyNames.refine;
        String trace                            = uri+PropertyNames.trace;
    }

    /**
     * Each Property wraps the matching PropertyUris string, one for every name in PropertyNames.
     */
    public static final Property backlink                       = new PropertyImpl(PropertyUris.backlink);
    public static final Property systemDefined                  = new PropertyImpl(PropertyUris.systemDefined);
    public static final Property usageIdentifier                = new PropertyImpl(PropertyUris.usageIdentifier);
    public static final Property userCreatable                  = new PropertyImpl(PropertyUris.userCreatable);
    public static final Property architects                     = new PropertyImpl(PropertyUris.architects);
    public static final Property elaborates                     = new PropertyImpl(PropertyUris.elaborates);
    public static final Property external                       = new PropertyImpl(PropertyUris.external);
    public static final Property internal                       = new PropertyImpl(PropertyUris.internal);
    public static final Property trackChanges                   = new PropertyImpl(PropertyUris.trackChanges);
    public static final Property derives                        = new PropertyImpl(PropertyUris.derives);
    public static final Property satisfy                        = new PropertyImpl(PropertyUris.satisfy);
    public static final Property refine                         = new PropertyImpl(PropertyUris.refine);
    public static final Property trace                          = new PropertyImpl(PropertyUris.trace);
}

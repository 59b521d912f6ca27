/*
 * Maps the RDF type URI of a resource to one of a fixed set of kinds, each with a display label,
 * and falls back to UNKNOWN.
 */
package com.ibm.rational.doors.rrbridge.util;

import java.util.HashMap;
import java.util.Map;

public enum ResourceType {

    REQUIREMENT("Requirement", "http://open-services.net/ns/rm#Requirement"),
    REQUIREMENT_COLLECTION("Collection", "http://open-services.net/ns/rm#RequirementCollection"),
    SERVICE_PROVIDER_CATALOG("Service Provider Catalog", "http://open-services.net/ns/core#ServiceProviderCatalog"),
    RESOURCE_SHAPE("Resource Shape", "http://open-services.net/ns/core#ResourceShape"),
    MODULE("Module", "http://galbenia.net/ns/rm#Module"),
    APPLIED_VIEW("View", "http://galbenia.net/ns/rm#AppliedView"),
    UNKNOWN("Unknown", "http://com.ibm.doors.dwa.rrtranslator/resources/unknown"); // Dummy value

    private final static Map<String, ResourceType> TYPE_MAP = new HashMap<String, ResourceType>(
                ResourceType.values().length * 2);
    static {
        
        for (ResourceType resType : ResourceType.values()) {
            TYPE_MAP.put(resType.uri, resType);
        }
    }

    /**
     * Display label; this public field is separate from Enum.name(), so REQUIREMENT.name is
     * "Requirement" while REQUIREMENT.name() is "REQUIREMENT".
     */
    public final String name;
    public final String uri;

    private ResourceType(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    public static ResourceType resolve(String uri) {
        // HashMap returns null for a null or unlisted URI, which becomes UNKNOWN; UNKNOWN's own
        // URI is also in the map and resolves to UNKNOWN.
        ResourceType type = TYPE_MAP.get(uri);
        
        return type != null ? type : UNKNOWN;
    }
}

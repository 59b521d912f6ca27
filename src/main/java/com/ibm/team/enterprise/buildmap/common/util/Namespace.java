package com.ibm.team.enterprise.buildmap.common.util;

/**
 * Class Namespace - Pairs a namespace URI with its prefix
 */
public final class Namespace {
    /**
     * Neither field is reassigned after construction. Nulls are accepted as given.
     */
    private String fNamespace; // namespace URI
    private String fPrefix;    // namespace prefix
    
    /** Constructor.
     * 
     * @param namespace namespace URI
     * @param prefix    namespace prefix
     */
    public Namespace(String namespace, String prefix) {
        fNamespace = namespace;
        fPrefix = prefix;
    }
    
    public String getNamespace() {
        return fNamespace;
    }
    
    public String getPrefix() {
        return fPrefix;
    }
}

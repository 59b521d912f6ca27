/*
 * Pairs a namespace with its prefix; both are fixed at construction and stored as given, without
 * checks.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common.util;

public final class Namespace {

    private final String fNamespace;
    private final String fPrefix;

    public Namespace(String namespace, String prefix) {
        fNamespace = namespace;
        fPrefix = prefix;
    }
    
    public String getNamespace(){
        return fNamespace;
    }
    
    public String getPrefix(){
        return fPrefix;
    }
}

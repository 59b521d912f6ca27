/*
 * Holds a namespace string together with the prefix chosen for it, readable through two getters.
 */
package com.ibm.team.enterprise.internal.buildmap.common.util;

public final class Namespace {

    private String fNamespace;

    private String fPrefix;

    /**
     * Stores both values as given, nulls included.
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

/*
 * Couples a tag name with a Namespace and answers namespace and prefix lookups by delegating to
 * it.
 */
package com.ibm.team.enterprise.internal.buildmap.common.util;

final class TagWithNS {

    private final Namespace fNamespace;

    private final String fTagName;

    TagWithNS(Namespace namespace, String tagName) {
        fNamespace = namespace;
        fTagName = tagName;
    }

    /**
     * Throws NullPointerException if the constructor received a null Namespace.
     */
    String getNamespace() {
        return fNamespace.getNamespace();
    }

    String getPrefix() {
        return fNamespace.getPrefix();
    }

    String getTagName() {
        return fTagName;
    }

}

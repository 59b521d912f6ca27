/*
 * Ties a tag name to a shared Namespace, and answers namespace and prefix questions by reading
 * from it.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common.util;

final class TagWithNS {
    
    private final Namespace fNamespace;
    private final String fTagName;

    TagWithNS(Namespace namespace, String tagName) {
        fNamespace = namespace;
        fTagName = tagName;
    }

    /**
     * Both namespace getters read through fNamespace, so a tag built with a null Namespace throws
     * on these calls.
     */
    String getNamespace(){
        return fNamespace.getNamespace();
    }
    
    String getPrefix()
    {
        return fNamespace.getPrefix();
    }
    
    String getTagName() {
        return fTagName;
    }
}

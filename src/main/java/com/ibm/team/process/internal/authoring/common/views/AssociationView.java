/*
 * Element view that adds a target string, readable only through its getter.
 */
package com.ibm.team.process.internal.authoring.common.views;

public class AssociationView extends ElementView {
    
    private String fTarget;
    
    public String getTarget() {
        return fTarget;
    }
    
}

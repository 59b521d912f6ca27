/*
 * Element view that adds an owner URL string, kept exactly as given to its setter.
 */
package com.ibm.team.process.internal.authoring.common.views;

public class OwnedElementView extends ElementView {
    
    private String ownerURL;
    
    public void setOwnerURL(String ownerURL) {
        this.ownerURL = ownerURL;
    }

    public String getOwnerURL() {
        return ownerURL;
    }

}

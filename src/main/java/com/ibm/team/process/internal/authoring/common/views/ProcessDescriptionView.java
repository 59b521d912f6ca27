/*
 * Owned element view adding a shared flag, false until setShared changes it.
 */
package com.ibm.team.process.internal.authoring.common.views;

public class ProcessDescriptionView extends OwnedElementView {
    
    private boolean shared;

    public void setShared(boolean shared) {
        this.shared = shared;
    }
    
    public boolean isShared() {
        return shared;
    }

}

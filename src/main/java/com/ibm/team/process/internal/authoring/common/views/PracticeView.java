/*
 * Owned element view adding a primitive shared flag and a nullable archived flag.
 */
package com.ibm.team.process.internal.authoring.common.views;

public class PracticeView extends OwnedElementView {
    
    private boolean shared;
    private Boolean archived;
    
    
    /**
     * Returns a Boolean that stays null until setArchived is called, so unboxing it unchecked
     * throws.
     */
    public Boolean isArchived() {
        return archived;
    }
    
    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
    
    public boolean isShared() {
        return shared;
    }

}

/*
 * Plain holder for a project area's name and item ID, with public fields and accessors that treat
 * null as unset.
 */
package com.ibm.team.scm.oslc.common.internal;

public final class GetProjectAreasResult {
    public String name;
    public String itemId;
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Clears name to null whatever argument is passed.
     */
    public void unsetName(String name) {
        this.name = null;
    }

    /**
     * Set means non-null, so setName(null) makes this false; the argument plays no part.
     */
    public boolean isSetName(String name) {
        if (this.name != null) {
            return true;
        }
        
        return false;
    }
    
    public String getItemId() {
        return itemId;
    }
    
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    
    public void unsetItemId(String itemId) {
        this.itemId = null;
    }

    public boolean isSetItemId(String itemId) {
        if (this.itemId != null) {
            return true;
        }
        
        return false;
    }
    
    public GetProjectAreasResult(String name, String itemId) {
        this.name = name;
        this.itemId = itemId;
    }
    
    /**
     * Leaves both fields null, so both isSet checks return false until values are assigned.
     */
    public GetProjectAreasResult() {
        
    }
}

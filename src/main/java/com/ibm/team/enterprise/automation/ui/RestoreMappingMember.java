package com.ibm.team.enterprise.automation.ui;

/**
 * 
 * The RestoreMappingMember class is a helper class for representing the 
 * from and to container mapping. Its objects are added to the restore mapping table viewer.
 *
 */
public class RestoreMappingMember {

	private String fromContainer = "";
	private String toContainer = "";
    
    /**
     * Arguments are stored as given, so a null overrides the "" defaults. isToContainerMissing
     * checks for both null and "".
     */
    public RestoreMappingMember(String fromContainer, String toContainer) {
    	this.fromContainer = fromContainer;
    	this.toContainer = toContainer;    	
    }
            
    public void setToContainer(String toContainer) {
    	this.toContainer = toContainer;
    }
    
    /**
     * The composite keys its map by from-container, so changing this on a stored member leaves its
     * old key in place.
     */
    public void setFromContainer(String fromContainer) {
    	this.fromContainer = fromContainer;
    }    
    
    public String getToContainer() {
        return toContainer;
    }
    
    public String getFromContainer() {
        return fromContainer;
    }
}

/*
 * Keeps a two-way lookup between display names and metadata strings in two maps that associate
 * updates together.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import java.util.HashMap;

public class FriendlyToMetadataAssociations {
    private HashMap<String, String> fFriendlyToMetadataMap = new HashMap<String, String>();
    private HashMap<String, String> fMetadataToFriendlyMap = new HashMap<String, String>();
    
    /**
     * Re-linking a name replaces only its own entries. After associate("A","x") then
     * associate("A","y"), getMetadata("A") is "y", but getFriendly returns "A" for both "x" and
     * "y".
     */
    public void associate(String friendly, String metaData) {
        fFriendlyToMetadataMap.put(friendly, metaData);
        fMetadataToFriendlyMap.put(metaData, friendly);
    }
    
    /**
     * Returns null for metadata that was never associated.
     */
    public String getFriendly(String metaData) {
        return fMetadataToFriendlyMap.get(metaData);
    }
    
    public String getMetadata(String friendly) {
        return fFriendlyToMetadataMap.get(friendly);
    }
}

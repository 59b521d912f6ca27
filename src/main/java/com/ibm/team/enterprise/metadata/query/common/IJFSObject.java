/*
 * Exposes a slug and a storage presentation string.
 */
package com.ibm.team.enterprise.metadata.query.common;

public interface IJFSObject {
    
    public String getSlug();
    
    public String getStoragePresentation();

}

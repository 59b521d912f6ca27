/*
 * Declares a version record joining SimpleItem with its own handle type. It refers to
 * configurations only by handle and carries string identifiers, three boolean flags and a creation
 * time. Each of these has get, set, unset and isSet methods.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.SimpleItem;

import java.sql.Timestamp;

public interface Version extends SimpleItem, VersionHandle {
    ConfigurationHandle getConfiguration();
    void setConfiguration(ConfigurationHandle newConfiguration);
    void unsetConfiguration();
    boolean isSetConfiguration();
    
    /**
     * The change set uses the same ConfigurationHandle type as getConfiguration, so both refer to
     * configuration items.
     */
    ConfigurationHandle getChangeSet();
    void setChangeSet(ConfigurationHandle newChangeSet);
    void unsetChangeSet();
    boolean isSetChangeSet();
    
    String getConcept();
    void setConcept(String newConcept);
    void unsetConcept();
    boolean isSetConcept();
    
    String getVersion();
    void setVersion(String newVersion);
    void unsetVersion();
    boolean isSetVersion();
    
    String getStorage();
    void setStorage(String newStorage);
    void unsetStorage();
    boolean isSetStorage();
    
    /**
     * These flags are primitive booleans and cannot show absence, so the matching isSet method is
     * what tells an unset flag from an explicit false.
     */
    boolean isIsCurrent();
    void setIsCurrent(boolean newIsCurrent);
    void unsetIsCurrent();
    boolean isSetIsCurrent();
    
    boolean isIsDeleted();
    void setIsDeleted(boolean newIsDeleted);
    void unsetIsDeleted();
    boolean isSetIsDeleted();
    
    boolean isIsUnreferenced();
    void setIsUnreferenced(boolean newIsUnreferenced);
    void unsetIsUnreferenced();
    boolean isSetIsUnreferenced();
    
    Timestamp getCreationTime();
    void setCreationTime(Timestamp newCreationTime);
    void unsetCreationTime();
    boolean isSetCreationTime();
}

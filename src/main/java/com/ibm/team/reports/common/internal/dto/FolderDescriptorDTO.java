/*
 * Carries a folder's details for transfer as plain strings and flags. It holds its own UUID, name
 * and description, the parent, process area and project area as UUID strings, and shared and
 * system flags.
 */
package com.ibm.team.reports.common.internal.dto;

public interface FolderDescriptorDTO {
    java.lang.String getFolderUUID();
    void setFolderUUID(java.lang.String newFolderUUID);
    void unsetFolderUUID();
    boolean isSetFolderUUID();
    java.lang.String getName();
    void setName(java.lang.String newName);
    void unsetName();
    boolean isSetName();
    java.lang.String getDescription();
    void setDescription(java.lang.String newDescription);
    void unsetDescription();
    boolean isSetDescription();
    /**
     * The parent, process-area and project-area references are strings rather than item handles,
     * so this object holds no repository item links.
     */
    java.lang.String getParentUUID();
    void setParentUUID(java.lang.String newParentUUID);
    void unsetParentUUID();
    boolean isSetParentUUID();
    java.lang.String getProcessAreaUUID();
    void setProcessAreaUUID(java.lang.String newProcessAreaUUID);
    void unsetProcessAreaUUID();
    boolean isSetProcessAreaUUID();
    boolean isShared();
    void setShared(boolean newIsShared);
    void unsetShared();
    boolean isSetShared();
    /**
     * isSetSystem separates an explicit false system flag from one never set.
     */
    boolean isSystem();
    void setSystem(boolean newIsSystem);
    void unsetSystem();
    boolean isSetSystem();
    java.lang.String getProjectAreaUUID();
    void setProjectAreaUUID(java.lang.String newProjectAreaUUID);
    void unsetProjectAreaUUID();
    boolean isSetProjectAreaUUID();
}

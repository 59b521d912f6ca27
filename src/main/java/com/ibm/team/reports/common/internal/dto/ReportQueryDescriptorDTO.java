/*
 * Carries a saved report query for transfer. It holds its UUID, name, description, shared flag,
 * the UUID strings of its report and folder, parameter names and values as lists, and an engine
 * descriptor.
 */
package com.ibm.team.reports.common.internal.dto;

public interface ReportQueryDescriptorDTO {
    java.lang.String getQueryUUID();
    void setQueryUUID(java.lang.String newQueryUUID);
    void unsetQueryUUID();
    boolean isSetQueryUUID();
    java.lang.String getName();
    void setName(java.lang.String newName);
    void unsetName();
    boolean isSetName();
    java.lang.String getDescription();
    void setDescription(java.lang.String newDescription);
    void unsetDescription();
    boolean isSetDescription();
    boolean isShared();
    void setShared(boolean newIsShared);
    void unsetShared();
    boolean isSetShared();
    java.lang.String getReportUUID();
    void setReportUUID(java.lang.String newReportUUID);
    void unsetReportUUID();
    boolean isSetReportUUID();
    java.lang.String getFolderUUID();
    void setFolderUUID(java.lang.String newFolderUUID);
    void unsetFolderUUID();
    boolean isSetFolderUUID();
    /**
     * Names and values are separate lists with no setters, and both are filled in place through
     * their getters. Nothing in this interface ties an entry in one list to the entry at the same
     * index in the other.
     */
    java.util.List getParameterNames();
    void unsetParameterNames();
    boolean isSetParameterNames();
    java.util.List getParameterValues();
    void unsetParameterValues();
    boolean isSetParameterValues();
    com.ibm.team.reports.common.dto.IReportEngineDescriptor getEngine();
    void setEngine(com.ibm.team.reports.common.dto.IReportEngineDescriptor newEngine);
    void unsetEngine();
    boolean isSetEngine();
}

/*
 * Carries a report's details for transfer: name, description, shared flag, report id and UUID,
 * engine descriptor, process and project area UUIDs, caching support, resources, a local-contents
 * flag and a source string. Every scalar field follows the set, unset and is-set pattern. The
 * resources list has no setter and is changed through the list its getter returns.
 */
package com.ibm.team.reports.common.internal.dto;

public interface ReportDescriptorDTO {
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
    /**
     * Two identifiers are kept here, a report id string and a separate report UUID string, and
     * neither is derived from the other in this interface.
     */
    java.lang.String getReportId();
    void setReportId(java.lang.String newReportId);
    void unsetReportId();
    boolean isSetReportId();
    java.lang.String getReportUUID();
    void setReportUUID(java.lang.String newReportUUID);
    void unsetReportUUID();
    boolean isSetReportUUID();
    /**
     * The engine is typed as the public engine interface, so any IReportEngineDescriptor
     * implementation can be attached.
     */
    com.ibm.team.reports.common.dto.IReportEngineDescriptor getEngine();
    void setEngine(com.ibm.team.reports.common.dto.IReportEngineDescriptor newEngine);
    void unsetEngine();
    boolean isSetEngine();
    java.lang.String getProcessAreaUUID();
    void setProcessAreaUUID(java.lang.String newProcessAreaUUID);
    void unsetProcessAreaUUID();
    boolean isSetProcessAreaUUID();
    boolean isSupportsDataCaching();
    void setSupportsDataCaching(boolean newSupportsDataCaching);
    void unsetSupportsDataCaching();
    boolean isSetSupportsDataCaching();
    java.util.List getResources();
    void unsetResources();
    boolean isSetResources();
    java.lang.String getProjectAreaUUID();
    void setProjectAreaUUID(java.lang.String newProjectAreaUUID);
    void unsetProjectAreaUUID();
    boolean isSetProjectAreaUUID();
    boolean isLocalContents();
    void setLocalContents(boolean newLocalContents);
    void unsetLocalContents();
    boolean isSetLocalContents();
    java.lang.String getSource();
    void setSource(java.lang.String newSource);
    void unsetSource();
    boolean isSetSource();
}

/*
 * Common base for report parameters and parameter groups, holding a name and a display name, each
 * of which can be unset independently.
 */
package com.ibm.team.reports.common.internal.dto;

public interface ReportBaseParameterDTO extends com.ibm.team.reports.common.dto.IReportBaseParameter {
    java.lang.String getName();
    void setName(java.lang.String newName);
    void unsetName();
    boolean isSetName();
    java.lang.String getDisplayName();
    void setDisplayName(java.lang.String newDisplayName);
    void unsetDisplayName();
    boolean isSetDisplayName();
}

/*
 * Extends the public engine descriptor with display and export settings: a hidden-title flag,
 * export value and label lists, and flags for custom parameters and archived support. The two
 * lists have no setters and are filled through their getters.
 */
package com.ibm.team.reports.common.internal.dto;

public interface ReportEngineDescriptorDTO extends com.ibm.team.reports.common.dto.IReportEngineDescriptor {
    boolean isTitleHidden();
    void setTitleHidden(boolean newTitleHidden);
    void unsetTitleHidden();
    boolean isSetTitleHidden();
    java.util.List getExportValues();
    void unsetExportValues();
    boolean isSetExportValues();
    java.util.List getExportLabels();
    void unsetExportLabels();
    boolean isSetExportLabels();
    /**
     * This getter is named hasCustomParams, unlike the is-prefixed getters of the other booleans.
     */
    boolean hasCustomParams();
    void setHasCustomParams(boolean newHasCustomParams);
    void unsetHasCustomParams();
    boolean isSetHasCustomParams();
    boolean isSupportsArchived();
    void setSupportsArchived(boolean newSupportsArchived);
    void unsetSupportsArchived();
    boolean isSetSupportsArchived();
}

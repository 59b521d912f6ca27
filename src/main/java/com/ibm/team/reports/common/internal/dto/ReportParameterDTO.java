/*
 * Describes one report parameter. It holds a kind, default value, required and concealed flags,
 * integer flags, display, sort and settings codes, a value-concealed flag and a display hint, on
 * top of the name and display name from ReportBaseParameterDTO.
 */
package com.ibm.team.reports.common.internal.dto;

public interface ReportParameterDTO extends com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO, com.ibm.team.reports.common.dto.IReportParameter {
    /**
     * Kind, flags, display, sort and settings are raw ints with no constants declared here. Their
     * unset and is-set accessors let a stored 0 be told apart from no value.
     */
    int getKind();
    void setKind(int newKind);
    void unsetKind();
    boolean isSetKind();
    java.lang.String getDefaultValue();
    void setDefaultValue(java.lang.String newDefaultValue);
    void unsetDefaultValue();
    boolean isSetDefaultValue();
    boolean isRequired();
    void setRequired(boolean newIsRequired);
    void unsetRequired();
    boolean isSetRequired();
    boolean isConcealed();
    void setConcealed(boolean newIsConcealed);
    void unsetConcealed();
    boolean isSetConcealed();
    int getFlags();
    void setFlags(int newFlags);
    void unsetFlags();
    boolean isSetFlags();
    int getDisplay();
    void setDisplay(int newDisplay);
    void unsetDisplay();
    boolean isSetDisplay();
    int getSort();
    void setSort(int newSort);
    void unsetSort();
    boolean isSetSort();
    boolean isValueConcealed();
    void setValueConcealed(boolean newIsValueConcealed);
    void unsetValueConcealed();
    boolean isSetValueConcealed();
    java.lang.String getDisplayHint();
    void setDisplayHint(java.lang.String newDisplayHint);
    void unsetDisplayHint();
    boolean isSetDisplayHint();
    int getSettings();
    void setSettings(int newSettings);
    void unsetSettings();
    boolean isSetSettings();
}

package com.ibm.team.reports.common.internal.rest.dto;

public interface StringValueDTO extends com.ibm.team.reports.common.internal.rest.dto.ValueDTO {
    /**
     * Use isSetValue, not a null check, to learn whether a value was stored.
     */
    java.lang.String getValue();
    void setValue(java.lang.String newValue);
    void unsetValue();
    boolean isSetValue();
}

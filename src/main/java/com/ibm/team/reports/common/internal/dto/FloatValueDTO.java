/*
 * Wraps one float as a ValueDTO, with unset and is-set accessors.
 */
package com.ibm.team.reports.common.internal.dto;

public interface FloatValueDTO extends com.ibm.team.reports.common.internal.dto.ValueDTO {
    float getValue();
    void setValue(float newValue);
    void unsetValue();
    boolean isSetValue();
}

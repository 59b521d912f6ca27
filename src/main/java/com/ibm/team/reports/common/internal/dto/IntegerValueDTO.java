/*
 * Wraps one int as a ValueDTO, with unset and is-set accessors.
 */
package com.ibm.team.reports.common.internal.dto;

public interface IntegerValueDTO extends com.ibm.team.reports.common.internal.dto.ValueDTO {
    int getValue();
    void setValue(int newValue);
    void unsetValue();
    boolean isSetValue();
}

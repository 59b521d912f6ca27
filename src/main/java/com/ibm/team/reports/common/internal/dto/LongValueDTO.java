/*
 * Wraps one long as a ValueDTO, with unset and is-set accessors.
 */
package com.ibm.team.reports.common.internal.dto;

public interface LongValueDTO extends com.ibm.team.reports.common.internal.dto.ValueDTO {
    long getValue();
    void setValue(long newValue);
    void unsetValue();
    boolean isSetValue();
}

package com.ibm.team.rtc.trs.common.internal.rest.dto;

/**
 * Data needed to repair an etag.
 *
 */

public interface ETagRepairDataDTO extends com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationDataDTO  {

    /**
     * Expected value is feature id 1, directly after the inherited entry id.
     */
    String getExpectedValue();

    void setExpectedValue(String expectedValue);

    void unsetExpectedValue();

    boolean isSetExpectedValue();

} // ETagRepairDataDTO

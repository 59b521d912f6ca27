/*
 * Holds one list of availability details, changed through the returned list since no setter
 * exists.
 */
package com.ibm.team.tpt.internal.common.rest.dto;

import java.util.List;

public interface AvailabilitySearchResultDTO {
    public List getAvailabilityDetails();

    public void unsetAvailabilityDetails();

    public boolean isSetAvailabilityDetails();
}

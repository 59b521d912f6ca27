/*
 * Describes one contributor with six optional scalar fields, a finish date and five strings, plus
 * a list of allocation details. Each scalar has get, set, unset and isSet. The list has no setter,
 * so callers change it through the list that getAllocationDetails returns, while unset and isSet
 * clear or report its state.
 */
package com.ibm.team.tpt.internal.common.rest.dto;

import java.util.Date;
import java.util.List;

public interface ContributorAvailabilityDetails {
    public Date getFinishDate();

    public void setFinishDate(Date value);

    public void unsetFinishDate();

    public boolean isSetFinishDate();

    public String getContributorItemId();

    public void setContributorItemId(String value);

    public void unsetContributorItemId();

    public boolean isSetContributorItemId();

    public String getContributorUserId();

    public void setContributorUserId(String value);

    public void unsetContributorUserId();

    public boolean isSetContributorUserId();

    public String getContributorName();

    public void setContributorName(String value);

    public void unsetContributorName();

    public boolean isSetContributorName();

    public String getContributorHandle();

    public void setContributorHandle(String value);

    public void unsetContributorHandle();

    public boolean isSetContributorHandle();

    public String getContributorPhotoURI();

    public void setContributorPhotoURI(String value);

    public void unsetContributorPhotoURI();

    public boolean isSetContributorPhotoURI();

    public List getAllocationDetails();

    public void unsetAllocationDetails();

    public boolean isSetAllocationDetails();
}

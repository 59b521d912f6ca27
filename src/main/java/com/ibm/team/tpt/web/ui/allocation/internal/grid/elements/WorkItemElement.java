/*
 * Holds one work item row of the allocation grid: its plan element, allocation and contributor, a
 * warning flag with message, and estimate and time spent values cached from change handling. The
 * estimate and time spent getters prefer a cached value and otherwise read the plan element's
 * attribute, falling back to the unspecified duration.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.elements;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;

public class WorkItemElement extends DojoObject {

    /**
     * Sentinel meaning no cached value has been set; a cached value of exactly -2 milliseconds
     * would be read as unset.
     */
    private static final long DEFAULT_DURATION = -2;



    IPlanElement fWorkItemElement;
    AllocationElement fAllocation;
    ContributorElement fContributor;
    private boolean fHasWarning = false;
    private String fWarningMessage;
    private long fNewEstimate = DEFAULT_DURATION;
    private long fNewTimeSpent = DEFAULT_DURATION;

    public WorkItemElement(IPlanElement workItemElement, AllocationElement allocation, ContributorElement contributor) {
        fWorkItemElement = workItemElement;
        fAllocation = allocation;
        fContributor = contributor;
        fWarningMessage = "";
    }

    public AllocationElement getAllocation() {
        return fAllocation;
    }

    public ContributorElement getContributorElement() {
        return fContributor;
    }

    public IPlanElement getWorkItemElement() {
        return fWorkItemElement;
    }

    public boolean hasWarning() {
        return fHasWarning;
    }

    public String getWarningMessage() {
        return fWarningMessage;
    }

    /**
     * The RESOLVED attribute must be a non-null Boolean, as it is unboxed here.
     */
    public boolean isResolved() {
        return (Boolean) this.fWorkItemElement.getAttributeValue(IPlanItem.RESOLVED);
    }

    /**
     * For example, with no cached value and an INVALID or absent ESTIMATE attribute the result is
     * the unspecified duration's milliseconds; after setUpdatedEstimate(3600000) it is 3600000
     * whatever the attribute holds.
     */
    public long getWorkItemEstimate() {
        long workItemEstmate = this.fNewEstimate;
        if (workItemEstmate == DEFAULT_DURATION) {

            IDuration estimate = (IDuration) this.fWorkItemElement.getAttributeValue(IPlanItem.ESTIMATE);
            if (estimate == null || estimate == Duration.INVALID) {
                workItemEstmate = Duration.UNSPECIFIED.getMilliseconds();
            } else {
                workItemEstmate = estimate.getMilliseconds();
            }
        }
        return workItemEstmate;
    }

    /**
     * Once set, the warning flag is never cleared by this class; a later call only replaces the
     * message.
     */
    void setWarning(String message) {
        fHasWarning = true;
        fWarningMessage = message;
    }

    void setUpdatedEstimate(long newEstimate) {
        this.fNewEstimate = newEstimate;
    }

    void setUpdatedTimeSpent(long newTimeSpent) {
        this.fNewTimeSpent = newTimeSpent;
    }

    /**
     * Same fallback order as getWorkItemEstimate, using the TIMESPENT attribute.
     */
    public long getTimeSpent() {
        long timeSpent = this.fNewTimeSpent;
        if (timeSpent == DEFAULT_DURATION) {
            IDuration wiTimeSpent = (IDuration) this.fWorkItemElement.getAttributeValue(IPlanItem.TIMESPENT);
            if (wiTimeSpent == null || wiTimeSpent == Duration.INVALID) {
                timeSpent = Duration.UNSPECIFIED.getMilliseconds();
            } else {
                timeSpent = wiTimeSpent.getMilliseconds();
            }
        }
        return timeSpent;
    }
}

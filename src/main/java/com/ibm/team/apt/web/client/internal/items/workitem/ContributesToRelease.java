/*
 * Exposes two values of a contributes-to-release record, the earliest contributes-to end date as a
 * long and the work item id as an int, each read straight from the wrapped transfer object on
 * every call.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.team.apt.api.common.workitem.IContributesToRelease;
import com.ibm.team.apt.web.client.internal.dto.ContributesToReleaseDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class ContributesToRelease extends UIItem<ContributesToReleaseDTO> implements IContributesToRelease {

    public ContributesToRelease(ContributesToReleaseDTO source) {
        super(source);
    }

    @Override
    public long getEarliestContributesToEndDate() {
        return fSource.earliestContributesToEndDate;
    }

    @Override
    public int getWorkItemId() {
        return fSource.workItemId;
    }
}

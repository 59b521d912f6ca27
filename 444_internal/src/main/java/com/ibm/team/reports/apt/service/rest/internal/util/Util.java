/*
 * Finds a work item's planned start or end date as recorded in plan snapshots. The snapshot
 * service lists the work item's baseline members, and the item service fetches each member's
 * snapshot in full. Only snapshots of the "planned" snapshot type are kept. The member whose
 * snapshot has the latest creation date supplies the scheduled date named by the attribute.
 */
package com.ibm.team.reports.apt.service.rest.internal.util;

import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotHandle;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember;
import com.ibm.team.apt.internal.common.rcp.ISnapshotService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.sql.Timestamp;

public class Util {

    public Util() {}

    /*
     * Return the plan date of the WorkItem
     */
    public static Object getAttributeValue(IWorkItemHandle workItemHandle, String attributeName,
                                           ISnapshotService service, IRepositoryItemService itemService) throws TeamRepositoryException {
        // A null array from the service makes the whole result null.
        WorkItemBaselineMember[] workItemBaselineMembers = service.fetchWorkItemBaselineMembersInRepository(workItemHandle);
        if (workItemBaselineMembers == null) {
            return null;
        }

        PlanSnapshot latestPlanSnapshot = null;
        WorkItemBaselineMember latestWorkItemBaselineMember = null;

        // A member is skipped when it has no snapshot handle, when the fetch returns null, or when
        // its snapshot is not of the planned type.
        for (WorkItemBaselineMember workItemBaselineMember : workItemBaselineMembers) {
            PlanSnapshotHandle planSnapshotHandle = workItemBaselineMember.getSnapshot();
            if (planSnapshotHandle != null) {
                PlanSnapshot planSnapshot = (PlanSnapshot) itemService.fetchItem(planSnapshotHandle, IRepositoryItemService.COMPLETE);
                if (planSnapshot != null && service.isSnapshotOfType(planSnapshot, "com.ibm.team.apt.plansnapshot.planned")) {
                    Timestamp creationDate = planSnapshot.getCreationDate();
                    // The first qualifying snapshot is taken as it is; a later one replaces it
                    // only when strictly newer and its date is not null. For dates 100, 300, 300
                    // the second member wins, so ties keep the earlier member.
                    if (latestPlanSnapshot == null ||
                        (creationDate != null && creationDate.getTime() > latestPlanSnapshot.getCreationDate().getTime())) {
                        latestPlanSnapshot = planSnapshot;
                        latestWorkItemBaselineMember = workItemBaselineMember;
                    }
                }
            }
        }

        if (latestWorkItemBaselineMember != null) {
            // Any attribute name other than the two planned date names gives null, as does a work
            // item with no qualifying snapshot.
            if (attributeName.equals(Constants.WORKITEM_PLANNED_START_DATE_PROP)) {
                return latestWorkItemBaselineMember.getScheduledStartDate();
            } else if (attributeName.equals(Constants.WORKITEM_PLANNED_END_DATE_PROP)) {
                return latestWorkItemBaselineMember.getScheduledEndDate();
            }
        }

        return null;
    }

}

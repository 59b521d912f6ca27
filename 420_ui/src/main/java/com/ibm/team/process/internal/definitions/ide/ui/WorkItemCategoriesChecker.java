/*
 * Runs after a team area is saved and reports, through the returned status, whether the area has
 * any work item categories in the default profile. A null or empty result gives an informational
 * detailed status. A repository failure gives an error status that names the team area. Otherwise
 * it returns OK.
 */
package com.ibm.team.process.internal.definitions.ide.ui;

import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.ide.ui.editors.DetailedStatus;
import com.ibm.team.process.internal.ide.ui.editors.ITeamAreaSaveParticipant;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * After a Team Area is saved, check if the Team Area has any work item categories.
 */
public class WorkItemCategoriesChecker implements ITeamAreaSaveParticipant {

    public IStatus teamAreaSaved(ITeamArea teamArea, IProgressMonitor monitor) {
        ITeamRepository repository = (ITeamRepository)teamArea.getOrigin();
        IWorkItemClient client = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
        try {
            List categories = client.findCategoriesOfTeamArea(teamArea, ICategory.DEFAULT_PROFILE, monitor);
            // A null result is treated the same as an empty list.
            if (categories == null || categories.isEmpty()) {
                return new DetailedStatus(IStatus.INFO, "com.ibm.team.process.definitions.ide.ui", //$NON-NLS-1$
                        IStatus.INFO, Messages.WorkItemCategoriesChecker_2,
                        Messages.WorkItemCategoriesChecker_0,
                        Messages.WorkItemCategoriesChecker_3, null);
            }
        } catch (TeamRepositoryException e) {
            // The caught exception is not attached to the status; only the team area name is bound
            // into the message.
            return new Status(IStatus.ERROR, "com.ibm.team.process.definitions.ide.ui", NLS.bind(Messages.WorkItemCategoriesChecker_1, new Object[] {teamArea.getName()})); //$NON-NLS-1$
        }
        return Status.OK_STATUS;
    }
}

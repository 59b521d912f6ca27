/*
 * Opens the Build Results editor on the newest build of a definition, or shows an information
 * dialog if there is none. The action from getAction passes only a definition id, while the
 * delegate path passes the definition found in the selection. Both reach the static run, which
 * schedules a background job. The job fetches the definition by id when none was given. It then
 * asks for the last result in any of three states and opens it on the part site's page.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.domain.Messages;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Fetches the latest build result for the given build definition and opens the
 * Build Results Editor for that build result. In the event that the given build
 * definition has no build results an information dialog is shown.
 * 
 */
public class OpenLatestBuildActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    /**
     * Last build definition found in the selection. run(IAction) uses it and takes the repository
     * from its origin.
     */
    private IBuildDefinition fDefinition;
    private IWorkbenchPartSite fPartSite;
    private IStructuredSelection fSelection;

    public Action getAction(final String buildDefID,
            final ITeamRepository teamRepository, final IWorkbenchPartSite partSite) {
        return new Action(Messages.BuildDomainActionHelper_OPEN_LATEST_BUILD) {

            public void run() {
                // No definition object is available here, so the job must look one up by id.
                OpenLatestBuildActionDelegate.run(buildDefID, teamRepository, null, partSite);
            }
            
            public String getId() {
                return "open.latest.build"; //$NON-NLS-1$
            }
        };
    }

    public static void run(final String buildDefID,
            final ITeamRepository teamRepository, final IBuildDefinition buildDef,
            final IWorkbenchPartSite partSite) {
    	String jobName = Messages.BuildDomainActionHelper_JOB_LABEL_OPEN_LATEST_BUILD;
        Job job = new TeamBuildJob(jobName, true, teamRepository) {

            protected IStatus runProtected(IProgressMonitor monitor)
                    throws Exception {
                // Two units of work: one for the definition lookup and one for the result query.
                // When a definition is supplied, the first unit is never used.
                SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
                ITeamBuildClient client = (ITeamBuildClient) teamRepository
                        .getClientLibrary(ITeamBuildClient.class);

				// A supplied definition is reused. Only when buildDef is null is buildDefID used
				// to fetch one from the build client.
				IBuildDefinition buildDefinition = buildDef == null ? client
						.getBuildDefinition(buildDefID,
								subMonitor.newChild(1))
						: buildDef;
                
				if (buildDefinition != null) {

                    // Results in any of these three states count, so a build that is incomplete or
                    // still in progress can be opened as the latest.
                    BuildState[] buildStatesOfInterest = new BuildState[] {
                            BuildState.INCOMPLETE,
                            BuildState.IN_PROGRESS, BuildState.COMPLETED };
                    IBuildResult buildResult = client.getLastBuildResult(buildDefinition,
                            buildStatesOfInterest, IBuildResult.PROPERTIES_VIEW_ITEM, subMonitor.newChild(1));
                    // A null result means no build of the definition is in one of those states.
                    if (buildResult != null) {
                        BuildUI.getDefault().open(buildResult, teamRepository, partSite.getPage());
                    } else {
                        BuildUIHelper.showInfoDialog(
                                partSite.getShell(),
                                Messages.BuildDomainActionHelper_NO_BUILDS_TITLE,
                                Messages.BuildDomainActionHelper_NO_BUILDS_FOUND);
                    }
                } else {
                    // A null definition means the id lookup found nothing. Unlike the info dialog
                    // above, this call is given no shell.
                    BuildUIHelper
                            .showErrorDialog(Messages.BuildDomainActionHelper_NO_DEFINITION_FOUND);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    public void run(IAction action) {
        run(null, (ITeamRepository) fDefinition.getOrigin(), fDefinition, fPartSite);
    }

    public void selectionChanged(IAction action, ISelection sel) {
        if (!(sel instanceof IStructuredSelection))
            return;
        fSelection = (IStructuredSelection) sel;
        // Every element is checked, so the last definition in the selection wins. If the selection
        // holds none, the previous value is kept.
        for (Object obj : fSelection.toArray()) {
            if (obj instanceof IBuildDefinition) {
                fDefinition = (IBuildDefinition) obj;
            }
        }
    }

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Only the site is kept. It later supplies the page for the editor and the shell for
		// dialogs.
		fPartSite = targetPart.getSite();
	}
}

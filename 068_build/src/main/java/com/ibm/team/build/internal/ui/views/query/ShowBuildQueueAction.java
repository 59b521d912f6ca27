package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.ui.domain.ConnectedProjectAreaRegistryHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryForBuildQueue;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

/**
 * Action run to show the build queue for a given project area.
 * 
 * 
 */
public class ShowBuildQueueAction extends Action {

    private IProjectAreaHandle fProjectAreaHandle;
    /**
     * Tri-state value passed unchanged to displayQuery; null defers to the user's preference.
     */
    private Boolean fShowPersonalBuilds;

    /**
     * Construct a ShowBuildQueueAction object that will display the
     * specified build queue.
     * 
     * @param projectAreaHandle
     *            the project area for which to show the build queue.
     */
    public ShowBuildQueueAction(IProjectAreaHandle projectAreaHandle) {
        this(projectAreaHandle, null);
    }

    /**
     * Construct a ShowBuildQueueAction object that will display the
     * specified build queue.
     * 
     * @param projectAreaHandle
     *            the project area for which to show the build queue.
     * @param showPersonalBuilds
     *            if <code>true</code> the build query view will be
     *            displayed with the "Show personal builds" option enabled,
     *            if <code>false</code> the view will be displayed with that
     *            option turned off, and if <code>null</code>, the default
     *            preference of the user will be used to determine whether
     *            the "Show personal builds" option in the build query view
     *            is enabled.
     */
    public ShowBuildQueueAction(IProjectAreaHandle projectAreaHandle, Boolean showPersonalBuilds) {
        fProjectAreaHandle = projectAreaHandle;
        fShowPersonalBuilds = showPersonalBuilds;
    }

    /**
     * Called when the action is run to show the build queue
     */
    public void run() {
        // form the query using the project area
        String projectAreaName = ConnectedProjectAreaRegistryHelper.getProjectAreaName(fProjectAreaHandle);
        // The query label includes the project area name.
        String queryName = NLS.bind(BuildUIQueryMessages.BuildQueryView_BUILD_QUEUE_FOR_PROJECT, projectAreaName);
        // The repository comes from the handle's origin, so the handle must come from a client
        // ITeamRepository.
        BuildQuery query = new BuildQueryForBuildQueue(queryName, null, AdaptableBuildQueryRow.Factory,
                fProjectAreaHandle, (ITeamRepository) fProjectAreaHandle.getOrigin());
        // Needs an active workbench window, so run this on the UI thread.
        BuildQueryView
                .displayQuery(query, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), fShowPersonalBuilds);
    }
}

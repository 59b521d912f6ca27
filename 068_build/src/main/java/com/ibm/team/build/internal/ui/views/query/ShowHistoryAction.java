package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * Action run to show build result history for a given build definition.
 * 
 * 
 */
public class ShowHistoryAction extends Action {

    private IBuildDefinition fBuildDefinition;
    /**
     * Tri-state value passed unchanged to displayQuery; null defers to the user's preference.
     */
    private Boolean fShowPersonalBuilds;

    /**
     * Construct a ShowHistoryAction that will display the history for the
     * given build definition.
     * 
     * @param buildDefinition
     *            the build definition for which to display the build result
     *            history.
     */
    public ShowHistoryAction(IBuildDefinition buildDefinition) {
        this(buildDefinition, null);
    }

    /**
     * Construct a ShowHistoryAction that will display the history for the
     * given build definition.
     * 
     * @param buildDefinition
     *            the build definition for which to display the build result
     *            history.
     * @param showPersonalBuilds
     *            if <code>true</code> the build query view that the build
     *            history is being displayed in will be displayed with
     *            the "Show personal builds" option enabled, if
     *            <code>false</code> the view will be displayed with that
     *            option turned off, and if <code>null</code>, the default
     *            preference of the user will be used to determine whether the
     *            "Show personal builds" option in the build query view is
     *            enabled.
     */
    public ShowHistoryAction(IBuildDefinition buildDefinition, Boolean showPersonalBuilds) {
        fBuildDefinition = buildDefinition;
        // Unlike ShowBuildQueueAction, this sets its own label and is enabled from construction.
        setText(BuildUIQueryMessages.ShowHistoryAction_ACTION_TEXT);
        setEnabled(true);
        fShowPersonalBuilds = showPersonalBuilds;
    }

    /**
     * Runs the action to display the build result history of the build
     * definition.
     */
    public void run() {
        // form the query using the build definition
        ITeamRepository repository = (ITeamRepository) fBuildDefinition.getOrigin();

        // The query is named after the definition id. Its repository is the definition's origin,
        // which must be a client ITeamRepository.
        BuildQuery query = new BuildQueryByDefinition(fBuildDefinition.getId(), null, AdaptableBuildQueryRow.Factory,
                fBuildDefinition, repository);
        // Needs an active workbench window, so run this on the UI thread.
        BuildQueryView.displayQuery(query, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                fShowPersonalBuilds);
    }
}

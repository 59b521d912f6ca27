/*
 * Radio-style action that switches the team artifacts navigator between a stored custom filter
 * (type 0), the process areas the logged-in user belongs to (type 1) and all connected process
 * areas (type 2). run compares its type with the active filter in the plugin preference store.
 * Only when they differ does it apply the matching selection and record the new type. The "my" and
 * "all" selections read the connected project areas from the shared ConnectedProjectAreaRegistry
 * on the calling thread. Repository fetches then run in a background user job, which writes
 * team-area and project-area selections back into that registry.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;

public class SelectProcessAreasAction extends Action {

    /**
     * Filter kind, fixed at construction: 0 custom, 1 my process areas, 2 all process areas.
     */
    private int fType;
    
    /**
     * Any type other than 0, 1 or 2 leaves the label empty and later makes run select nothing
     * while still storing the value.
     */
    public SelectProcessAreasAction(int type) {
        super("", IAction.AS_RADIO_BUTTON); //$NON-NLS-1$
        fType= type;
        switch (fType) {
        case 0: // custom filter
            setText(Messages.SelectTeamAreasAction_1); 
            break;
        case 1: // my process areas
            setText(Messages.SelectTeamAreasAction_2); 
            break;
        case 2: // all process areas
            setText(Messages.SelectTeamAreasAction_3); 
            break;
        }
    }

    public void run() {
        IPreferenceStore preferences= ProcessRCPUIPlugin.getDefault().getPreferenceStore();
        // Choosing the filter that is already active returns here, so no job is scheduled and
        // neither preference is rewritten.
        if (fType == preferences.getInt("teamArtifactsNavigator.activeFilter")) { //$NON-NLS-1$
            return; // no change
        }
        
        switch (fType) {
            case 0:
                selectCustom();
                break;
            case 1:
                selectMyProcessAreas();
                break;
            case 2:
                selectAllProcessAreas(false); 
                break;
        }

        // Stored right after the selection is started, but the jobs run asynchronously, so the
        // preference can name the new filter before the registry reflects it.
        preferences.setValue("teamArtifactsNavigator.activeFilter", fType); //$NON-NLS-1$
        // The same value is also kept as a string in the instance-scope node, the node from which
        // selectCustom and the jobs read their settings.
        IEclipsePreferences prefs= new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
		prefs.put("teamArtifactsNavigator.activeFilter", String.valueOf(fType)); //$NON-NLS-1$
    }

	private void selectCustom() {
		IEclipsePreferences prefs= new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
		String stringMemento= prefs.get("customTeamAreaFilterMemento", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// An empty string is the default returned when no custom memento has been saved.
		if (stringMemento.length() != 0) {
			ConnectedProjectAreaRegistry.getDefault().setStateFromMemento(stringMemento, true, true);
        } else {
            // no custom filter stored yet, fall back to selecting everything
        	selectAllProcessAreas(true);
        }
	}

    private void selectAllProcessAreas(final boolean alwaysIncludeArchived) {
        final ConnectedProjectAreaRegistry registry= ConnectedProjectAreaRegistry.getDefault();
        final List connectedProjectAreas= registry.getConnectedProjectAreas(null);
        if (connectedProjectAreas.isEmpty()) {
            return; // no process areas are connected, nothing to do here
        }
        // Collects the origin repository of each connected project area, so the job below fetches
        // per repository rather than per area.
        final ItemHandleAwareHashSet teamRepositories= new ItemHandleAwareHashSet();
        for (int i= 0; i < connectedProjectAreas.size(); i++) {
            final IProjectAreaHandle projectAreaHandle= (IProjectAreaHandle) connectedProjectAreas.get(i);
            teamRepositories.add(projectAreaHandle.getOrigin());
        }
        final Job job= new Job(Messages.SelectTeamAreasAction_4) { 
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    final ItemHandleAwareHashSet projectAreasToSelect= new ItemHandleAwareHashSet();
                    final IEclipsePreferences prefs= new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
                    // The preference is read when the job runs, not when the action was invoked.
                    final boolean includeArchived= alwaysIncludeArchived || prefs.getBoolean("teamArtifactsNavigator.showArchived", false); //$NON-NLS-1$
                    for (Iterator teamRepositoryiter= teamRepositories.iterator(); teamRepositoryiter.hasNext();) {
                        final ITeamRepository repo= (ITeamRepository) teamRepositoryiter.next();
                        final IProjectAreaHandle[] projAreas= registry.fetchConnectedProjectAreas(repo, false, includeArchived, monitor);
                        for (int i= 0; i < projAreas.length; i++) {
                            // The cast relies on the fetched entries being full project areas,
                            // since getTeamAreas is needed next.
                            final IProjectArea projArea= (IProjectArea) projAreas[i];
                            // Every team area of each fetched project area becomes selected.
                            registry.setSelectedTeamAreas(projArea, projArea.getTeamAreas());
                        }
                        projectAreasToSelect.addAll(projAreas);
                    }
                    // The project-area selection is replaced only after every repository has been
                    // fetched without error.
                    registry.setSelectedProjectAreas(new ArrayList(projectAreasToSelect));
                    return Status.OK_STATUS;
                } catch (TeamRepositoryException e) {
                    // Any repository failure ends the whole job; team-area selections already
                    // written stay, and the project-area selection is left unchanged.
                    return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", Messages.SelectTeamAreasAction_5, e); //$NON-NLS-1$
                }
            }
        };
        // A user job, so the platform shows its progress to the user while it runs off the UI
        // thread.
        job.setUser(true);
        job.schedule();
    }

    private void selectMyProcessAreas() {
        final ConnectedProjectAreaRegistry registry= ConnectedProjectAreaRegistry.getDefault();
        final List connectedProjectAreas= registry.getConnectedProjectAreas(null);
        if (connectedProjectAreas.isEmpty()) {
            return; // no process areas are connected, nothing to do here
        }
        Job job= new Job(Messages.SelectTeamAreasAction_6) { 
            protected IStatus run(IProgressMonitor monitor) {
            	try {
                    final ItemHandleAwareHashSet projectAreasToSelect= new ItemHandleAwareHashSet();
                    // Iterates the list captured when the action ran, not a fresh registry read.
                    for (Iterator iter= connectedProjectAreas.iterator(); iter.hasNext();) {
                        final IProjectAreaHandle projectAreaHandle= (IProjectAreaHandle) iter.next();
                        final ITeamRepository repo= (ITeamRepository) projectAreaHandle.getOrigin();
                        final IContributor me= repo.loggedInContributor();
                        // Without a logged-in contributor, neither the project area nor its team
                        // areas are touched.
                        if (me == null) {
                            continue; // skip if not logged in
                        }
                        // A complete fetch is needed because membership is tested on the full
                        // item, not the handle.
                        final IProjectArea projArea= (IProjectArea) repo.itemManager().fetchCompleteItem(projectAreaHandle, 0, monitor);
                        if (projArea.hasMember(me)) {
                        	projectAreasToSelect.add(projArea);
                        }
                        IProcessItemService procItemSvc= (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
                        // Team areas found for the user are selected whether or not hasMember
                        // succeeded above, so a project area can get team selections without being
                        // selected itself.
                        final List teamAreas= procItemSvc.findTeamAreas(me, projectAreaHandle, computeRequiredProperties(), monitor);
                        registry.setSelectedTeamAreas(projectAreaHandle, teamAreas);
                    }
                    registry.setSelectedProjectAreas(new ArrayList(projectAreasToSelect));
                    return Status.OK_STATUS;
                } catch (TeamRepositoryException e) {
                	// A failure on any area aborts the loop; team-area selections made for earlier
                	// areas remain.
                	return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", Messages.SelectTeamAreasAction_7, e); //$NON-NLS-1$
                }
            }
        };
        
        job.setUser(true);
        job.schedule();
    }
    
    /**
     * Requests every property so the returned team areas are fully populated.
     */
    private Collection computeRequiredProperties() {
		return IProcessClientService.ALL_PROPERTIES;
	}

}

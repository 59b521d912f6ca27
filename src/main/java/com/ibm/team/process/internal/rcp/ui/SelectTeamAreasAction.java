/*
 * Sets which team areas the navigator shows. There are three choices: a saved custom set, the
 * areas the logged-in user belongs to, or every team area of the connected project areas. run
 * skips a choice that is already the active filter preference, otherwise dispatches on the type
 * and stores it as the new filter. The preference is written right after dispatch, before any
 * scheduled job has finished. The my-areas and all-areas choices run as background user jobs that
 * write selections into the shared ConnectedProjectAreaRegistry. The custom choice restores a
 * saved memento or falls back to selecting all areas, archived included.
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

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;

public class SelectTeamAreasAction extends Action {

	/**
	 * Filter kind: 0 is custom, 1 is my team areas, 2 is all; any other value gets no label, and
	 * run only records it as the active filter.
	 */
	private int fType;
	
	public SelectTeamAreasAction(int type) {
		super("", Action.AS_RADIO_BUTTON); //$NON-NLS-1$
		fType = type;
		switch (fType) {
		case 0:
			setText(Messages.SelectTeamAreasAction_1);
			break;
		case 1:
			setText(Messages.SelectTeamAreasAction_2);
			break;
		case 2:
			setText(Messages.SelectTeamAreasAction_3);
			break;
		}
	}
	
	public void run() {
		IPreferenceStore plugPrefs = ProcessRCPUIPlugin.getDefault().getPreferenceStore();
		// Re-selecting the already active radio item returns here, so no fetch job is started
		// again.
		if (fType == plugPrefs.getInt("teamArtifactsNavigator.activeFilter")) { //$NON-NLS-1$
			return;
		}

		switch (fType) {
		case 0:
			selectCustom();
			break;
		case 1:
			selectMyTeamAreas();
			break;
		case 2:
			selectAllTeamAreas(false);
			break;
		}
		plugPrefs.setValue("teamArtifactsNavigator.activeFilter", fType); //$NON-NLS-1$
	}

	private void selectCustom() {
		Preferences plugPrefs = ProcessRCPUIPlugin.getDefault().getPluginPreferences();
		String memento = plugPrefs.getString("customTeamAreaFilterMemento"); //$NON-NLS-1$
		// An empty memento means no custom state was saved, so every team area is selected
		// instead, with archived areas forced in.
		if (memento.length() != 0) {
			ConnectedProjectAreaRegistry.getDefault().setStateFromMemento(memento, true, true);
		} else {
			selectAllTeamAreas(true);
		}
	}
	
	private void selectAllTeamAreas(final boolean alwaysIncludeArchived) {
		final ConnectedProjectAreaRegistry registry= ConnectedProjectAreaRegistry.getDefault();
		List connectedProjectAreas= registry.getConnectedProjectAreas(null);
		if (connectedProjectAreas.isEmpty()) {
			return;
		}
		// Only the repository of the first connected project area is used for the fetch below.
		IProjectAreaHandle projectAreaHandle= (IProjectAreaHandle)connectedProjectAreas.get(0);
		final ITeamRepository teamRepository= (ITeamRepository) projectAreaHandle.getOrigin();
		
		Job job = new Job(Messages.SelectTeamAreasAction_4) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Preferences prefs= ProcessRCPUIPlugin.getDefault().getPluginPreferences();
					// Archived areas are included when called as the custom fallback or when the
					// navigator's show-archived preference is on.
					boolean includeArchived = alwaysIncludeArchived || prefs.getBoolean("teamArtifactsNavigator.showArchived"); //$NON-NLS-1$
					IProjectAreaHandle[] projects= registry.fetchConnectedProjectAreas(teamRepository, false, includeArchived, monitor);
					for (int i = 0; i < projects.length; i++) {
						IProjectArea projectArea= (IProjectArea) projects[i];
						registry.setSelectedTeamAreas(projectArea, projectArea.getTeamAreas());
					}
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", Messages.SelectTeamAreasAction_5, e); //$NON-NLS-1$
				}
			}
		};
		// Marks the job as user-initiated so the platform shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}
	
	private void selectMyTeamAreas() {
		final ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		final List connectedProjectAreas= registry.getConnectedProjectAreas(null);
		if (connectedProjectAreas.isEmpty()) {
			return;
		}
		
		Job job = new Job(Messages.SelectTeamAreasAction_6) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					for (Iterator iter = connectedProjectAreas.iterator(); iter.hasNext();) {
						IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) iter.next();
						ITeamRepository teamRepository= (ITeamRepository) projectAreaHandle.getOrigin();
						IContributor user = teamRepository.loggedInContributor();
						// A repository with no logged-in contributor is skipped, leaving that
						// project area's current selection unchanged.
						if (user == null) {
							continue;
						}
						IProcessItemService service = (IProcessItemService) teamRepository.getClientLibrary(IProcessItemService.class);
						List teamAreas= service.findTeamAreas(user, projectAreaHandle, computeRequiredProperties(), monitor);
						registry.setSelectedTeamAreas(projectAreaHandle, teamAreas);
					}
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", Messages.SelectTeamAreasAction_7, e); //$NON-NLS-1$
				}
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Asks for all properties so the team areas returned by findTeamAreas come back fully
	 * populated.
	 */
	private Collection computeRequiredProperties() {
		return IProcessClientService.ALL_PROPERTIES;
	}

}

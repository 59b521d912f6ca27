/*
 * Lets the user choose one project area from those connected in the known team repositories, and
 * builds display names that tell same-named areas apart. showDialog gathers areas through
 * getAllConnectedProjectAreas, offers to connect some when none exist, and sorts them with
 * fgProjectAreaComparator. It opens a list dialog only when more than one area remains.
 * ProjectAreaLabelProvider labels each entry with getUnambiguousProjectName, and names are
 * resolved through the shared default registry held in fgRegistry.
 */
package com.ibm.team.filesystem.ide.ui.internal.calm.client;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.ConnectProjectAreasAction;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ProjectAreaPicker {

	private static ConnectedProjectAreaRegistry fgRegistry = ConnectedProjectAreaRegistry
			.getDefault();

	public static class ProjectAreaLabelProvider extends TypeLabelProvider {
		/**
		 * The full list shown in the dialog; each label is made unambiguous against it, so it is
		 * kept in step with the dialog's elements through setProjectAreas.
		 */
		private List<IProjectAreaHandle> fProjectAreas;
		private final StandardLabelProvider fLabelProvider;

		public ProjectAreaLabelProvider(List<IProjectAreaHandle> projectAreas) {
			fProjectAreas = projectAreas;
			fLabelProvider = new StandardLabelProvider(
					new ElementRemovedNotifierImpl());
		}

		public void setProjectAreas(List<IProjectAreaHandle> projectAreas) {
			fProjectAreas = projectAreas;
		}

		/**
		 * Elements that are not project area handles are left unlabelled.
		 */
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof IProjectAreaHandle) {
				IProjectAreaHandle projectArea = (IProjectAreaHandle) element;
				label.setText(getUnambiguousProjectName(fProjectAreas,
						projectArea));
				label.setImage(fLabelProvider.getImage(element));
			}
		}

		public void dispose() {
			fLabelProvider.dispose();
			super.dispose();
		}
	}

	public static IProjectAreaHandle showDialog(Shell shell,
			boolean showLoggedOut) {
		return showDialog(shell, showLoggedOut, true);
	}
	
	public static IProjectAreaHandle showDialog(Shell shell,
			boolean showLoggedOut, boolean confirmConnectionDialog) {
		List<IProjectAreaHandle> projectAreas = getAllConnectedProjectAreas(showLoggedOut);
		// When nothing is connected, the connect action runs and the list is fetched again with
		// logged-out repositories included; if it is still empty, null is returned.
		if (projectAreas.isEmpty()) {
			new ConnectProjectAreasAction().run();
			projectAreas = getAllConnectedProjectAreas(true);
			if (projectAreas.isEmpty())
				return null;
		}
		return showDialog(shell, projectAreas);
	}

	public static IProjectAreaHandle showDialog(Shell shell,
			List<IProjectAreaHandle> projectAreas) {
		// Sorts the caller's list in place, by area name and then by repository name.
		Collections.sort(projectAreas, fgProjectAreaComparator);
		if (projectAreas.isEmpty())
			return null;
		if (projectAreas.size() == 1) // Don't show the selection dialog
			return projectAreas.get(0);

		ILabelProvider labelProvider = new ProjectAreaLabelProvider(
				projectAreas);
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(
				shell, labelProvider);
		dialog.setElements(projectAreas.toArray());
		dialog.open();
		// getFirstResult gives the chosen handle, or null when the dialog closes without a choice.
		IProjectAreaHandle result = (IProjectAreaHandle) dialog
				.getFirstResult();
		// The label provider is created for each dialog, so it is disposed here once the choice
		// has been read.
		labelProvider.dispose();
		return result;
	}

	/**
	 * Get the project area name, disambiguated by its repository location
	 * if needed
	 */
	public static String getUnambiguousProjectName(
			List<IProjectAreaHandle> areas, IProjectAreaHandle projectArea) {
		if (projectArea == null)
			return ""; //$NON-NLS-1$
		ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();

		String repositoryName = repository.getName();

		String result = null;
		// The registry name comes first. The item's own name is used only when the handle is a
		// full IProjectArea with that property set.
		String projectAreaName = fgRegistry.getProjectAreaName(projectArea);
		if (projectAreaName == null) {
			if (projectArea instanceof IProjectArea
					&& ((IProjectArea) projectArea).isPropertySet("name")) //$NON-NLS-1$
				projectAreaName = ((IProjectArea) projectArea).getName();
			if (projectAreaName == null)
				return ""; //$NON-NLS-1$
		}

		// Other areas with the same name, compared case-insensitively, decide the suffix. Example:
		// this area "Dev" in repository "A" and another "Dev" in repository "B" give result "A".
		// If the other area's repository is also named "a" or "A", the repository names clash too,
		// so this repository's URI is used and the loop stops. An unnamed repository goes straight
		// to the URI.
		for (IProjectAreaHandle pro : areas) {
			String proName = fgRegistry.getProjectAreaName(pro);
			if (proName == null || pro.sameItemId(projectArea))
				continue;
			if (proName.equalsIgnoreCase(projectAreaName)) {
				if (repositoryName == null || repositoryName.equals("")) { //$NON-NLS-1$
					result = repository.getRepositoryURI();
					break;
				}
				String repName = ((ITeamRepository) pro.getOrigin())
						.getName();
				if (repName != null && repName.equalsIgnoreCase(repositoryName)) {
					result = repository.getRepositoryURI();
					break;
				}
				// keep looking: a later area may share the repository name too
				result = repositoryName;
			}
		}

		// With no name clash, the bare project area name is returned.
		if (result == null)
			return projectAreaName;
		return NLS.bind(Messages.ProjectAreaPicker_PROJECT_AREA_AND_REPOSITORY, projectAreaName, new Object[] { result });
	}
	
	/**
	 * Get all connected project areas, optionally including project areas whose repositories
	 * are logged out
	 */
	public static List<IProjectAreaHandle> getAllConnectedProjectAreas(boolean includeLoggedOut) {
		List<IProjectAreaHandle> areas = new ArrayList<IProjectAreaHandle>();
		// Areas are collected per repository in the order the repository service lists them;
		// logged-out repositories are skipped unless requested.
		for (ITeamRepository teamRepository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			if (includeLoggedOut || teamRepository.loggedIn())
				areas.addAll(fgRegistry.getConnectedProjectAreas(teamRepository));
		}
		return areas;
	}

	/**
	 * Orders by registry name, then by repository name when names are equal. When the first
	 * argument has no registry name, or no repository name, it sorts after the second.
	 */
	public static Comparator<IProjectAreaHandle> fgProjectAreaComparator = new Comparator<IProjectAreaHandle>() {
		public int compare(IProjectAreaHandle o1, IProjectAreaHandle o2) {
			String name1 = fgRegistry.getProjectAreaName(o1);
			if (name1 == null)
				return 1;
			String name2 = fgRegistry.getProjectAreaName(o2);
			if (name2 == null)
				return -1;
			int res = name1.compareTo(name2);
			if (res == 0) {
				String repoName1 = ((ITeamRepository) o1.getOrigin()).getName();
				if (repoName1 == null)
					return 1;
				String repoName2 = ((ITeamRepository) o2.getOrigin()).getName();
				if (repoName2 == null)
					return -1;
				res = repoName1.compareTo(repoName2);
			}
			return res;
		}
	};
}

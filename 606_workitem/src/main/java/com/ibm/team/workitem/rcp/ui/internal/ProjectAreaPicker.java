package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.icu.text.Collator;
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
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * ProjectAreaPicker allows the user to pick a project area. The dialog with a
 * given set of project areas will be shown if there is more than one project area.
 * If there is only one project area, the dialog will be skipped.
 * Project areas that belong to a logged-out repository are only shown when requested
 * through the flag of the "showDialog" method.
 * Usage:
	List<IProjectAreaHandle> projectAreas = ProjectAreaPicker.getAllConnectedProjectAreas(false);
	IProjectAreaHandle result = ProjectAreaPicker.showDialog(shell, projectAreas);
 * or
 	IProjectAreaHandle result = ProjectAreaPicker.showDialog(shell, true);
 */
public class ProjectAreaPicker {

	private static ConnectedProjectAreaRegistry fgRegistry = ConnectedProjectAreaRegistry.getDefault();

	/**
	 * Label provider for project areas
	 */
	public static class ProjectAreaLabelProvider extends TypeLabelProvider {
		
		// Project area catalog for client
		private List<IProjectAreaHandle> fProjectAreas;

		// Standard label provider to show the project area image
		private final StandardLabelProvider fLabelProvider;

		/**
		 * Constructor
		 * @param projectAreas the catalog of project areas
		 */
		public ProjectAreaLabelProvider(List<IProjectAreaHandle> projectAreas) {
			fProjectAreas = projectAreas;
			fLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		}
		
		/**
		 * Public setter for the project areas catalog. In some uses (filtered)
		 * we may have to change the catalog used for the name disambiguation.
		 * @param projectAreas the catalog of project areas
		 */
		public void setProjectAreas(List<IProjectAreaHandle> projectAreas) {
			fProjectAreas = projectAreas;
		}
		
		/* For the label provider. Shows the project area name, with the
		 * repository appended when the name is ambiguous in the catalog. 
		 */
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof IProjectAreaHandle) {
				IProjectAreaHandle pro = (IProjectAreaHandle) element;
				ITeamRepository repository = (ITeamRepository) pro.getOrigin();
				label.setText(getUnambiguousProjectName(fProjectAreas, pro));
				IAuditableClient auditableClient = (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
				IProjectArea projectArea = (IProjectArea)auditableClient.findCachedAuditable(pro, ItemProfile.PROJECT_AREA_DEFAULT);
				if(projectArea == null) {
					label.setImage(fLabelProvider.getImage(element));
				} else {
					label.setImage(fLabelProvider.getImage(projectArea));
				}
			}
		}
		
		@Override
		public void dispose() {
			fLabelProvider.dispose();
			super.dispose();
		}


	}
	
	/**
	 * Select project areas (by entire repository)
	 * via a dialog. This method will open a dialog, if there is more than one
	 * project area. If there is only one project area,
	 * the dialog is skipped and that project area is returned.
	 * 
	 * <p>If no project area is found, this method allows connecting to project areas.</p>
	 * 
	 * @param shell the parent window
	 * @param showLoggedOut if true, include project areas for repositories
	 *                      that are not logged in.
	 * @return the selected project area (or first selected project area
	 *         in case of multi-selection)
	 */
	public static IProjectAreaHandle showDialog(Shell shell, boolean showLoggedOut) {
		return showDialog(shell, showLoggedOut, true);
	}

	/**
	 * Select project areas (by entire repository)
	 * via a dialog. This method will open a dialog, if there is more than one
	 * project area. If there is only one project area,
	 * the dialog is skipped and that project area is returned.
	 * 
	 * <p>If no project area is found, this method allows connecting to project areas.</p>
	 * 
	 * @param shell the parent window
	 * @param showLoggedOut if true, include project areas for repositories
	 *                      that are not logged in.
	 * @param confirmConnectionDialog whether to prompt user with dialog when no available projects are found.
	 * @return the selected project area (or first selected project area
	 *         in case of multi-selection)
	 */
	public static IProjectAreaHandle showDialog(Shell shell, boolean showLoggedOut, boolean confirmConnectionDialog) {
		List<IProjectAreaHandle> projectAreas = getAllConnectedProjectAreas(showLoggedOut);
		if (projectAreas.isEmpty()) {
			if (confirmConnectionDialog) {
				boolean openConnectDialog = MessageDialog.openConfirm(shell, Messages.ProjectAreaPicker_NO_PROJECT_AREA,
						Messages.ProjectAreaPicker_NO_PROJECT_AREA_FOUND);
				if (!openConnectDialog) {
					return null;
				}
			}
			ConnectProjectAreasAction action = new ConnectProjectAreasAction();
			action.run();
			projectAreas = getAllConnectedProjectAreas(true);
			if (projectAreas.isEmpty())
				return null;
		}
		return showDialog(shell, projectAreas);
	}

	/**
	 * Select PROJECT_AREA by entire repository via a dialog. 
	 * This method will open a dialog, if there is more than one
	 * project area. If there is only one project area,
	 * the dialog is skipped and the project area is returned. 
	 * 
	 * @param shell the parent window
	 * @param projectAreas project areas
	 * @return the selected project area (or first selected project area
	 *         in case of multi-selection)
	 */
	public static IProjectAreaHandle showDialog(Shell shell, List<IProjectAreaHandle> projectAreas) {
		Collections.sort(projectAreas, fgProjectAreaComparator );

		if (projectAreas.isEmpty())
			return null;

		if (projectAreas.size() == 1) {
			return projectAreas.get(0);
			}		

		ILabelProvider projectAreaLabelProvider = new ProjectAreaLabelProvider(projectAreas);
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, projectAreaLabelProvider);
		dialog.setTitle(Messages.ProjectAreaPicker_SELECT_PROJECT_AREA);
		dialog.setMessage(Messages.ProjectAreaPicker_NO_PROJECT_AREA_FILTER);
		dialog.setElements(projectAreas.toArray());
		dialog.open();
		IProjectAreaHandle result = (IProjectAreaHandle) dialog.getFirstResult();
		projectAreaLabelProvider.dispose();
		return result;
	}

	/**
	 * Returns the name of the given projectArea, with the repository 
	 * appended if there is another project area with the same name.
	 * @param areas the list of project areas
	 * @param projectArea
	 * @return Returns the name to display for the given projectArea, appended
	 *         with its origin label if necessary. Returns an empty string if
	 *         <code>projectArea</code> is <code>null</code>.
	 */
	public static String getUnambiguousProjectName(List<IProjectAreaHandle> areas, IProjectAreaHandle projectArea) {
		if (projectArea == null) {
			return ""; //$NON-NLS-1$
		}
		
		ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
		String repositoryName = repository.getName();
		String result = null;
		String projectAreaName = fgRegistry.getProjectAreaName(projectArea);
		if (projectAreaName == null) {
			// Maybe we already have the project area object ...
			if(projectArea instanceof IProjectArea) {
				IProjectArea p = (IProjectArea) projectArea;
				if (p.isPropertySet("name")) //$NON-NLS-1$
					projectAreaName = p.getName();
			}
			// ... or we don't
			if(projectAreaName == null)
				return "";
		}

		for (IProjectAreaHandle pro : areas) {
			String proName = fgRegistry.getProjectAreaName(pro);
			if (proName == null)
				continue;
			if (pro.sameItemId(projectArea))
				continue;
			if (proName.equalsIgnoreCase(projectAreaName)) {
				if (repositoryName == null || repositoryName.equals("")) { //$NON-NLS-1$
					result = repository.getRepositoryURI();
					break;
				}
				String repName = ((ITeamRepository) pro.getOrigin()).getName();
				if (repName != null && repName.equalsIgnoreCase(repositoryName)) {
					result = repository.getRepositoryURI();
					break;
				}
				result = repositoryName;
			}
		}
		if (result == null) {
			return projectAreaName;

		}
		return NLS.bind(Messages.ProjectAreaPicker_PROJECT_AREA_AND_REPOSITORY, projectAreaName, new Object[]{result});	}

	/**
	 * Return the catalog of connected project areas 
	 * @param includeloggedOut whether to include repositories that are not logged in
	 * @return the connected project areas
	 */
	public static List<IProjectAreaHandle> getAllConnectedProjectAreas(boolean includeloggedOut) {
		List<IProjectAreaHandle> areas = new ArrayList<IProjectAreaHandle>();
		for (ITeamRepository teamRepository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			if (includeloggedOut || teamRepository.loggedIn()) {
				areas.addAll(fgRegistry.getConnectedProjectAreas(teamRepository));
			}
		}
		return areas;
	}
	

	/**
	 * Project areas comparator (sort alphabetically by name, using the ConnectedProjectAreaRegistry
	 * instead of the projectArea name) and then by repository name.
	 */
	public static Comparator<IProjectAreaHandle> fgProjectAreaComparator = new Comparator<IProjectAreaHandle>() {
	    public int compare(IProjectAreaHandle o1, IProjectAreaHandle o2) {
	    	String name1 = fgRegistry.getProjectAreaName(o1);
			if (name1 == null)
				return 1;
		    String name2 = fgRegistry.getProjectAreaName(o2);
			if (name2 == null)
				return -1;
	        int res = Collator.getInstance().compare(name1, name2);
	        if (res == 0) {
	            // same project area name: order by repository name
	        	String repoName1 = ((ITeamRepository)o1.getOrigin()).getName();
	            if (repoName1 == null)
	                return 1;
	            String repoName2 = ((ITeamRepository)o2.getOrigin()).getName();
	            if (repoName2 == null)
	                return -1;
	            res = Collator.getInstance().compare(repoName1, repoName2);
	        }
	        	return res;
	    }
	};
}

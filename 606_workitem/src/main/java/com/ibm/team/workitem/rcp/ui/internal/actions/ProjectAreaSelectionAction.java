package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.workitem.rcp.ui.internal.ConnectedProjectAreas;
import com.ibm.team.workitem.rcp.ui.internal.IDefaultProjectAreaListener;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Select project areas or repositories from a dropdown menu
 */
public class ProjectAreaSelectionAction extends Action implements IMenuCreator, IDefaultProjectAreaListener {

    /**
     * Project areas selection category for queries.
     */
    public static final String QUERY_CATEGORY = "query";

    /**
     * Project area selection category for picker defaults.
     */
	public static final String PICKER_CATEGORY = "picker";

	private Menu fMenu;
	private ITeamRepository fCurrentTeamRepository;
	private ITeamRepository fRestrictingRepository;

	private ILabelProvider fStandardLabelProvider;

	private boolean fRepositoryFallback;

    private ConnectedProjectAreas fProjectAreas;

	private boolean fInactiveOnDefault = false;

	private boolean fEnableNotLoggedIn = false;

	/**
	 * Changes to the connection registry only recompute enablement.
	 */
	private IConnectedProjectAreaRegistryListener fConnectionListener = new IConnectedProjectAreaRegistryListener() {

		public void connectedProjectAreaRegistryChanged(
				IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			updateConnectionStatus();
		}
	};

	/**
	 * Handles selection events from the menu items.
	 * @see IMenuCreator
	 */
	private SelectionListener fSelectionListener = new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e)  {
			MenuItem item = (MenuItem)e.widget;
			// Radio items also fire on the item being deselected. Only the newly selected item is
			// acted on.
			if (item.getSelection()) {
				if (item.getData() instanceof IProjectAreaHandle) {
	                IProjectAreaHandle projectArea = (IProjectAreaHandle) item.getData();
					// A chosen project area becomes the default in fProjectAreas. A chosen
					// repository is kept only in fCurrentTeamRepository.
					fProjectAreas.setDefaultProjectArea(projectArea);
	                projectAreaSelected(projectArea);
				} else if (item.getData() instanceof ITeamRepository) {
					fCurrentTeamRepository = (ITeamRepository) item.getData();
					repositorySelected(fCurrentTeamRepository);
				}
			}
		}
	};

    /**
     * Constructor
     * 
     * @param category a category is used to store your project area selection persistently, use one of the <code>*_CATEGORY</code>
     */
    public ProjectAreaSelectionAction(final String category) {
        this(category, false);
    }

    /**
     * Constructor
     * 
     * @param category a category is used to store your project area selection persistently, use one of the <code>*_CATEGORY</code>
	 * @param  repositoryFallback if there are no connected project areas and <code>repositoryFallback</code> is <code>true</code>
	 *              returns the selected or the first logged in repository
     */
	public ProjectAreaSelectionAction(final String category, final boolean repositoryFallback) {
		this(repositoryFallback, ConnectedProjectAreas.getInstance(category));
	}

    /**
     * Constructor
     * 
     * @param projectAreas project areas registry to hold selection
     */
    public ProjectAreaSelectionAction(final ConnectedProjectAreas projectAreas) {
        this(false, projectAreas);
    }

    /**
     * Constructor
     * 
	 * @param repositoryFallback if there are no connected project areas and <code>repositoryFallback</code> is <code>true</code>
	 *              returns the selected or the first logged in repository
     * @param projectAreas project areas registry to hold selection
     */
    public ProjectAreaSelectionAction(final boolean repositoryFallback, final ConnectedProjectAreas projectAreas) {
        super();

		fRepositoryFallback = repositoryFallback;
		fProjectAreas = projectAreas;

		fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		// Both listeners are removed only in dispose(). Until then, the registry and fProjectAreas
		// keep a reference to this action.
		ConnectedProjectAreaRegistry.getDefault().addListener(fConnectionListener);
		fProjectAreas.addListener(this);

		updateEnablement();
	}

	/**
     * Get the default project area identified by the action.
     *  
     * @return project area or <code>null</code> if detecting default failed
     */
    public IProjectAreaHandle getProjectArea() {
    	// Honors the repository restriction and ignores project areas of repositories that are not
    	// logged in.
    	return fProjectAreas.getDefaultProjectAreaFallback(fRestrictingRepository, false);
	}

    /**
     * Get the default project area identified by the action.
     * 
     * @param includeLoggedOut true, if project areas of repositories that are not logged in should be considered  
     * @return default project area or <code>null</code> if detecting project area failed
     */
	public IProjectAreaHandle getDefaultProjectArea(boolean includeLoggedOut) {
		return fProjectAreas.getDefaultProjectAreaFallback(fRestrictingRepository, includeLoggedOut);
	}

    /**
     * Get the team repository of the project chosen.
     *  
     * @return team repository or <code>null</code> if detecting the default repository failed
     */	
	public ITeamRepository getTeamRepository() {
		IProjectAreaHandle projectArea = getProjectArea();
		if (projectArea != null) {
			return (ITeamRepository) projectArea.getOrigin();
		}
		// no default project area or we intentionally fall back to a repository
		if (fCurrentTeamRepository == null || ! fCurrentTeamRepository.loggedIn()) {
			// pick a new repository
			fCurrentTeamRepository = getDefaultTeamRepository();
		}	
		return fCurrentTeamRepository;
	}

    /**
     * Restrict the action to operate on connected project areas from the given
     * team repository only.
     * 
     * @param repository the repository to query for the project areas menu 
     */
    public void restrictToRepository(ITeamRepository repository) {
		fRestrictingRepository = repository;
		// Enablement is recomputed because the set of connected project areas depends on the
		// restriction.
		updateEnablement();
	}

    /**
	 * Allow for any processing that should take place when a project area is selected.  
	 * <br>
     * @param projectAreaHandle the selected project area
     */
    protected void projectAreaSelected(IProjectAreaHandle projectAreaHandle) {

    }

	/**
	 * Allow for any processing that should take place when a repository is selected.
	 * <br>
     * @param currentTeamRepository the selected repository
     */
    protected void repositorySelected(ITeamRepository currentTeamRepository) {

    }

	/**
	 * Called when the connection status of the repository of the employed
	 * project areas changes.
	 */
	protected void updateConnectionStatus() {
		// Subclasses overriding this drop the enablement update unless they call super.
		updateEnablement();
	}

	@Override
    public IMenuCreator getMenuCreator() {
        return this;
    }
	
	@Override
    public int getStyle() {
		return AS_DROP_DOWN_MENU;
	}

	@Override
    public void dispose() {
		if (fMenu != null) {
			fMenu.dispose();
			fMenu = null;
		}

		if (fStandardLabelProvider != null) {
			fStandardLabelProvider.dispose();
			fStandardLabelProvider = null;
		}

		ConnectedProjectAreaRegistry.getDefault().removeListener(fConnectionListener);
		fProjectAreas.removeListener(this);
	}

	public Menu getMenu(Control parent) {
		// The previous menu is disposed each time, so only one menu exists and it always reflects
		// the current state.
		if (fMenu != null) {
			fMenu.dispose();
		}
		fMenu = new Menu(parent);
		fillMenu(fMenu);
		return fMenu;
	}

	public Menu getMenu(Menu parent) {
		if (fMenu != null) {
			fMenu.dispose();
		}
		fMenu = new Menu(parent);
		fillMenu(fMenu);
		return fMenu;
	}

	protected void fillMenu(Menu menu) {
		List<IProjectAreaHandle> connected = getConnectedProjectAreas();
		// Repositories are listed only with fallback on and no connected project areas, and only
		// if there are at least two. Project areas are listed only if at least two are connected.
		// Otherwise the menu stays empty.
		if (connected.size() == 0 && fRepositoryFallback) {
			ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			if (repositories.length > 1) {
				// more than one repository, build a list of repositories for the user to choose from
				new GroupMarker("RepositoryStart").fill(menu, 0); //$NON-NLS-1$

				for (final ITeamRepository teamRepository : repositories) {
					MenuItem item = new MenuItem(menu, SWT.RADIO);
					item.setData(teamRepository);
					// Repositories that are not logged in are shown disabled unless
					// setEnableNotLoggedIn(true) was called.
					item.setEnabled(teamRepository.loggedIn() || fEnableNotLoggedIn);
					item.setSelection(isSelected(teamRepository));
					item.addSelectionListener(fSelectionListener);
					item.setText(fStandardLabelProvider.getText(teamRepository));
					item.setImage(fStandardLabelProvider.getImage(teamRepository));
				}

				new GroupMarker("RepositoryEnd").fill(menu, -1); //$NON-NLS-1$
			}

		} else if (connected.size() > 1) {

			// Sorts the registry's list in place. The same list is then used to make the project
			// names unambiguous.
			Collections.sort(connected, ProjectAreaPicker.fgProjectAreaComparator);
			new GroupMarker("ProjectAreaStart").fill(menu, 0); //$NON-NLS-1$

			for (IProjectAreaHandle projectAreaHandle : connected) {
				MenuItem item = new MenuItem(menu, SWT.RADIO);
				item.setData(projectAreaHandle);
				// Unavailable project areas stay listed but disabled, unless
				// setEnableNotLoggedIn(true) was called.
				item.setEnabled(isAvailable(projectAreaHandle) || fEnableNotLoggedIn);
				item.setSelection(isSelected(projectAreaHandle));
				item.addSelectionListener(fSelectionListener);
				item.setText(NewWorkItemAction.asMenuName(
						ProjectAreaPicker.getUnambiguousProjectName(connected, projectAreaHandle)));
				item.setImage(fStandardLabelProvider.getImage(projectAreaHandle));
			}

			new GroupMarker("ProjectAreaEnd").fill(menu, -1); //$NON-NLS-1$
		}
	}

	/**
	 * Check whether the given repository is a selected one.
     * 
     * @param teamRepository
     * @return <code>true</code> if the repository is the current one
     */
    private boolean isSelected(ITeamRepository teamRepository) {
    	if (getTeamRepository() == null) {
    		return false;
    	}
        // Compares repositories by id. getTeamRepository() may replace fCurrentTeamRepository as a
        // side effect.
        return getTeamRepository().getId().equals(teamRepository.getId());
    }

	/**
	 * Check whether the given project area is a selected one.
     * 
     * @param projectAreaHandle
     * @return <code>true</code> if the project area is the default one
     */
    private boolean isSelected(IProjectAreaHandle projectAreaHandle) {
    	if (getProjectArea() == null) {
    		return false;
    	}
		// Compares project areas by item id, not by object identity.
		return getProjectArea().sameItemId(projectAreaHandle);
    }

    /**
     * Check whether the given project area is currently shown as an available,
     * selectable project are. Enablement depends on the availability of the
     * project are or the respective repository.
     * 
     * @param projectAreaHandle
     * @return <code>true</code> if the repository of the project area is logged in and has no error
     */
	private boolean isAvailable(IProjectAreaHandle projectAreaHandle) {
		if (projectAreaHandle == null) {
			return false;
		}

		ITeamRepository repository  = (ITeamRepository) projectAreaHandle.getOrigin();
		// quick and dirty check whether this repository is available at all.
		if (repository.loggedIn() && repository.getErrorState() == 0) {
		    return true;
		}

		return false;
	}

	/**
	 * Used when no default project area is set.
	 *   
     * @return a preferred fallback repository or <code>null</code> if no repository is available
     */
	private ITeamRepository getDefaultTeamRepository() {
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		// Returns the first logged-in repository in the order the repository service returns them.
		for (ITeamRepository teamRepository : repositories) {
			if (teamRepository.loggedIn()) {
				return teamRepository;
			}
		}
		return null;
	}

	protected void updateEnablement() {
	    // Tests the unrestricted default, without the repository restriction used by
	    // getProjectArea(). With no default, the action is enabled only if fallback is on and a
	    // logged-in repository exists.
	    if (fProjectAreas.getDefaultProjectAreaFallback() == null) {
	        setEnabled(fRepositoryFallback && getTeamRepository() != null);
	    } else if (fInactiveOnDefault) {
	        setEnabled(getConnectedProjectAreas().size() > 1);
	    } else {
	        setEnabled(true);
	    }
	}

    /**
     * Gets the connected project areas used to display in the menu.
     * <br>
     * If the representing menu is restricted to a particular repository, only
     * project areas from these repositories are provided.
     * 
     * @return list of project areas used to fill the menu
     */
    protected List<IProjectAreaHandle> getConnectedProjectAreas() {
        return ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(fRestrictingRepository);
	}

	/**
	 * If set to <code>true</code>, the action is disabled while a default
	 * project area exists and at most one project area is connected.
	 * <p>
	 * By default, the action is always enabled, this is for example useful for
	 * preserving the ability of the user to switch the selection even if there
	 * is only one connected project area left. If this is not desired,
	 * <code>inactiveOnDefault</code> can be set to <code>true</code>.
	 * </p>
	 * 
	 * @param inactive
	 *            if <code>true</code>
	 */
	public void setInactiveOnDefault(boolean inactive) {
        fInactiveOnDefault = inactive;
        // Takes effect at once. setEnableNotLoggedIn, by contrast, only applies the next time the
        // menu is filled.
        updateEnablement();
	}

	/**
	 * If set to <code>true</code>, project areas from repositories that are not
	 * logged in are listed and enabled for chosing.
	 * <p>
	 * By default, the action grays out project areas from disconnected
	 * repositories to avoid having the user to log in before a project area is
	 * chosen. </p>
	 * 
	 * @param enable
	 */
	public void setEnableNotLoggedIn(boolean enable) {
		fEnableNotLoggedIn  = enable;
	}

    /**
     * Intentionally empty. The default is read fresh each time the menu is built.
     */
    public void defaultProjectAreaChanged(IProjectAreaHandle before,
            IProjectAreaHandle after) {
    }
    
}

/*
 * Shows a tree of connected project areas and other domain elements, backed by a
 * ProjectAreaCategory that this navigator creates, links to itself and later hands the tree viewer
 * to. The header text summarizes the active filter and how many project and team areas are
 * selected, out of those whose team-area hierarchy is loaded; it is recomputed from the shared
 * ConnectedProjectAreaRegistry. A listener on the plug-in's instance-scope preferences is added
 * when the control is built and removed in dispose, so that a filter change can update the header.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.process.rcp.ui.ProcessRCPUI;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.ProjectAreaCategory;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ShowInContext;

public class TeamArtifactsNavigator extends DomainNavigator implements IRefreshable, IEclipsePreferences.IPreferenceChangeListener  {

	/**
	 * Category holding the project-area elements. It is linked in the constructor, initialized in
	 * init and given the viewer in createPartControl, so it is only fully wired once the part's
	 * control exists.
	 */
	private ProjectAreaCategory fProjectAreaCategory= new ProjectAreaCategory();

	public TeamArtifactsNavigator() {
		super();
		
		fProjectAreaCategory.setTeamArtifactsNavigator(this);
		setCategory(fProjectAreaCategory);
	}

	private ConnectedProjectAreaRegistry getConnectedProjectAreaRegistry() {
		return ConnectedProjectAreaRegistry.getDefault();
	}
	
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		
		// Runs after super.init, so the category is set up once the view site is known.
		fProjectAreaCategory.init();
	}
	
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.rcp.ui.csh_team_artifacts"); //$NON-NLS-1$

		// The viewer exists only after super.createPartControl has run, so the category gets it
		// here rather than in init.
		fProjectAreaCategory.setViewer(getTreeViewer());
		
	    updateDescription();
	    
	    // Uses the same node and listener that dispose removes, so that registration and removal
	    // stay paired.
	    IEclipsePreferences preferences = new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
	    preferences.addPreferenceChangeListener(this);
	}
	
	protected void addToolBar() {
		super.addToolBar();
		IToolBarManager toolBar= getViewSite().getActionBars().getToolBarManager();
		// Puts the filter dialog action at the front of the viewActions group, ahead of the
		// actions the superclass added.
		toolBar.prependToGroup("viewActions", new OpenProcessAreaFiltersDialogAction(getSite().getShell())); //$NON-NLS-1$
	}
	
	/**
	 * Lets the superclass try first. Otherwise it accepts only a tree selection with exactly one
	 * path whose first segment is a project area, then focuses the tree and selects that area. A
	 * plain structured selection, several paths or any other first segment returns false.
	 */
	public boolean show(ShowInContext context) {
		boolean didShow= super.show(context);
		
		if (didShow) {
			return true;
		}
		
		if (!(context.getSelection() instanceof IStructuredSelection)) {
			return false;
		}
		
		IStructuredSelection selection= (IStructuredSelection)context.getSelection();
		
		if (selection instanceof TreeSelection) {
			TreeSelection treeSelection= (TreeSelection)selection;
			TreePath[] paths= treeSelection.getPaths();
			
			if (paths.length == 1) {
				TreePath path= paths[0];
				
				Object lastSegment= path.getFirstSegment();
				if (lastSegment instanceof IProjectArea) {
					IProjectArea processArea= (IProjectArea)lastSegment; 
					
					getTreeViewer().getControl().setFocus();
					setSelection(new StructuredSelection(processArea));
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Selections from this view may be wrapped in a DomainSelection; this unwraps one, and returns
	 * any other selection unchanged.
	 */
	public ISelection getOriginalSelection() {
		ISelection originalOne = getSite().getSelectionProvider().getSelection();
		if (originalOne instanceof DomainSelection) {
			return ((DomainSelection)originalOne).getOriginal();
		} else {
			return originalOne;
		}
	}
	
	/**
	 * Refreshes as narrowly as it can. A selected project-area handle is refreshed through the
	 * category, and an element claimed by a domain is refreshed by that domain. Otherwise the
	 * viewer refreshes the first element of the original selection, or the whole tree when that
	 * selection is empty or not structured. It does nothing when the viewer is null or its control
	 * is disposed.
	 */
	public void refresh() {
		TreeViewer viewer = getTreeViewer();
		if (viewer == null || viewer.getControl().isDisposed()) {
			return;
		}
		ISelection selection = getSite().getSelectionProvider().getSelection();
		if (selection instanceof IStructuredSelection) {
			Object elem = ((IStructuredSelection)selection).getFirstElement();
			if (elem instanceof IProjectAreaHandle) {
				fProjectAreaCategory.refreshCategoryElement(elem);
				return;
			}
			Domain[] domains = getDomains();
			for (int i = 0; i < domains.length; i++) {
				if (domains[i].contains(elem)) {
					// Only the first domain that contains the element is tried; if its refresh
					// returns false, the loop stops and the viewer-level refresh below runs.
					if (domains[i].refresh(elem)) {
						return;
					}
					// was not able to refresh by delegating to the domain for this obj
					break;
				}
			}
		}
		ISelection original = getOriginalSelection();
		if (original instanceof IStructuredSelection && ! original.isEmpty()) {
			viewer.refresh(((IStructuredSelection)original).getFirstElement());
		} else {
			viewer.refresh();
		}
	}
	
    /**
     * Areas that are not in the item manager's shared cache, or whose team-area hierarchy property
     * is unset, are skipped and count toward neither total. Each counted project area adds one
     * plus its team areas to the total, and adds one if it is selected plus its selected team
     * areas to the selected count. For example, a selected area with 3 team areas, 1 of them
     * selected, gives 2 selected of 4.
     */
    public void updateDescription() {
    	ConnectedProjectAreaRegistry registry= getConnectedProjectAreaRegistry();
		List/*<IProjectAreaHandle>*/ list= registry.getConnectedProjectAreas(null);

		//filters
		IPreferenceStore prefs = ProcessRCPUI.getPreferenceStore();
		// Values 1 and 2 pick their own labels; any other value keeps the default label.
		int activeFilter = prefs.getInt("teamArtifactsNavigator.activeFilter"); //$NON-NLS-1$
		String filter = Messages.TeamArtifactsNavigator_0;
		switch (activeFilter) {
			case 1:
				filter = Messages.TeamArtifactsNavigator_1;
				break;
			case 2:
				filter = Messages.TeamArtifactsNavigator_2;
				break;
		}
		
		// With no connected areas, the header shows only the filter and no counts.
		if (list.isEmpty()) {
			String descriptionFormat= NLS.bind(Messages.TeamArtifactsNavigator_3, filter);

			setContentDescription(descriptionFormat);
			return;
		}
		
		int teamAreaCount= 0;
		int selectedAreaCount= 0;
		for (Iterator it= list.iterator(); it.hasNext();) {
			IProjectAreaHandle handle= (IProjectAreaHandle) it.next();
			// The handle's origin is cast to ITeamRepository so its item manager can be asked for
			// the cached item without fetching it.
			IItemManager manager = ((ITeamRepository) handle.getOrigin()).itemManager();
			IProjectArea projectArea = (IProjectArea) manager.getSharedItemIfKnown(handle);
			if (projectArea == null
					|| 
					!projectArea.isPropertySet(ProcessCommon.getPropertyName(IProjectArea.class, "teamAreaHierarchy")) //$NON-NLS-1$
					) {
				continue;
			}
			
			teamAreaCount++;
			if (registry.isSelected(projectArea)) {
				selectedAreaCount++;
			}
			
			//now get team areas
			List selectedTeamAreas = registry.getSelectedTeamAreas(handle);
			teamAreaCount = teamAreaCount + projectArea.getTeamAreas().size();
			selectedAreaCount = selectedAreaCount + selectedTeamAreas.size();
		}
		
		// Arguments are passed in the order filter, selected count, total count.
		String descriptionFormat= NLS.bind(Messages.TeamArtifactsNavigator_4, new Object[] { filter, Integer.toString(selectedAreaCount), Integer.toString(teamAreaCount) });

		setContentDescription(descriptionFormat);
    }
    
    public void dispose() {
    	IEclipsePreferences preferences = new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
        preferences.removePreferenceChangeListener(this);
        
    	super.dispose();
    }

	/**
	 * Reacts only to the active-filter key, and rebuilds the header only when no project areas are
	 * connected; with areas connected, this listener leaves the header as it is.
	 */
	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		if (event.getKey().equals("teamArtifactsNavigator.activeFilter")) { //$NON-NLS-1$
	    	IConnectedProjectAreaRegistry registry= getConnectedProjectAreaRegistry();
			List/*<IProjectAreaHandle>*/ list= registry.getConnectedProjectAreas(null);
			if (list.isEmpty()) {
				updateDescription();
			}
		}
	}
}

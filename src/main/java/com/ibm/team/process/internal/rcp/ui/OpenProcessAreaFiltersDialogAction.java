/*
 * Toolbar drop-down for choosing among process area filters. The constructor builds the three
 * filter choices (all, my, custom), an entry that reopens the filters dialog, and the archived and
 * deleted toggles, then runs the choice stored under teamArtifactsNavigator.activeFilter so the
 * saved filter applies at once. Pressing the button calls run(), which switches to the custom
 * filter, opens ProcessAreaFiltersDialog and copies its memento into the custom filter key.
 * getMenu(Control) rebuilds the drop-down from the same action instances on each call.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.ProcessRCPUI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Serves as both the action and its own IMenuCreator, so one object supplies the drop-down's
 * contents and handles the button press.
 */
public class OpenProcessAreaFiltersDialogAction extends Action implements IMenuCreator {

	private Shell fShell;
	/**
	 * Menu from the last getMenu(Control) call, kept so it can be disposed on the next rebuild or
	 * in dispose().
	 */
	private Menu fMenu;
	
	/**
	 * These are created once and reused in every rebuilt menu, so their checked states carry over
	 * between openings of the drop-down.
	 */
	private SelectProcessAreasAction fSelectMyProcessAreasAction;
	private SelectProcessAreasAction fSelectAllProcessAreasAction;
	private SelectProcessAreasAction fSelectCustomProcessAreasAction;
	private ShowArchivedAction fShowArchivedAction;
	private ShowDeletedIterationsAction fShowDeletedAction;
	private OpenProcessAreaFiltersDialogMenuAction fMenuAction;
	public static final String CUSTOM_PROCESS_AREA_FILTER_MEMENTO = "customTeamAreaFilterMemento"; //$NON-NLS-1$
	
	public OpenProcessAreaFiltersDialogAction(Shell shell) {
		super();
		
		fShell = shell;
		
		// Registering itself as menu creator makes this a drop-down action whose arrow shows
		// getMenu(Control).
		setMenuCreator(this);
				
		// create all the filter actions first so the active one can be marked as checked
		// filter types: 0 = custom, 1 = my, 2 = all
		fSelectMyProcessAreasAction = new SelectProcessAreasAction(1);
		fSelectAllProcessAreasAction = new SelectProcessAreasAction(2);
		fSelectCustomProcessAreasAction = new SelectProcessAreasAction(0);
		
		fMenuAction = new OpenProcessAreaFiltersDialogMenuAction(this);
		
		// create the show archived and show deleted actions
		fShowArchivedAction = new ShowArchivedAction();
		fShowDeletedAction = new ShowDeletedIterationsAction();
		
		IPreferenceStore preferences = ProcessRCPUI.getPreferenceStore();
		
		// getInt yields 0 when nothing is stored and no default is registered, which selects the
		// custom filter. A value other than 0, 1 or 2 matches no case, so every choice stays
		// unchecked and none runs.
		int filterType = preferences.getInt("teamArtifactsNavigator.activeFilter"); //$NON-NLS-1$
		
		switch (filterType){
		case 2 : 
			fSelectAllProcessAreasAction.setChecked(true);
			fSelectAllProcessAreasAction.run();
			break;
		case 1 : 
			fSelectMyProcessAreasAction.setChecked(true);
			fSelectMyProcessAreasAction.run();
			break;
		case 0 : 
			fSelectCustomProcessAreasAction.setChecked(true);
			fSelectCustomProcessAreasAction.run();
			break;
		}			
		
	}
	
	public ImageDescriptor getImageDescriptor() {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/copied/elcl16/filter_ps.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String getToolTipText() {
		return Messages.OpenTeamAreaFiltersDialogAction_2;
	}
	
	public String getText() {
		return Messages.OpenTeamAreaFiltersDialogAction_3;
	}	
	
	public void run() {
	
		IPreferenceStore store = ProcessRCPUIPlugin.getDefault().getPreferenceStore();

		// With another filter active, running the custom action first switches to it before the
		// dialog edits it.
		if (store.getInt("teamArtifactsNavigator.activeFilter") != 0){ //$NON-NLS-1$
			fSelectCustomProcessAreasAction.run();
		}
		
		ProcessAreaFiltersDialog dialog = new ProcessAreaFiltersDialog(fShell);
	
		dialog.open();
		
		// Copy the perspective filter to the custom filter.
		String perspectiveFilterMemento = store.getString("connectedProjectAreasMemento"); //$NON-NLS-1$
		// The copy runs whether the dialog was confirmed or cancelled, because the return value of
		// open() is not checked.
		store.setValue(CUSTOM_PROCESS_AREA_FILTER_MEMENTO, perspectiveFilterMemento);
		
		// After the dialog is closed, make sure that the custom filter menu is selected, the others are no longer selected
		fSelectCustomProcessAreasAction.setChecked(true);
		fSelectAllProcessAreasAction.setChecked(false);
		fSelectMyProcessAreasAction.setChecked(false);
		
	}

	public void dispose() {
		if(fMenu != null) {
			fMenu.dispose();
		}
	}

	/**
	 * Disposing the old menu first keeps one live Menu per action. Index -1 appends, so the items
	 * come out in the order all, my, custom, the dialog entry, archived, deleted, with separators
	 * between the groups.
	 */
	public Menu getMenu(Control parent) {
		if(fMenu != null) {
			fMenu.dispose();
		}
		fMenu = new Menu(parent);
		
		ActionContributionItem nextItem = new ActionContributionItem(fSelectAllProcessAreasAction);
		nextItem.fill(fMenu, -1);
		nextItem = new ActionContributionItem(fSelectMyProcessAreasAction);
		nextItem.fill(fMenu, -1);
		nextItem = new ActionContributionItem(fSelectCustomProcessAreasAction);
		nextItem.fill(fMenu, -1);
		
		new MenuItem(fMenu, SWT.SEPARATOR);
		
		nextItem = new ActionContributionItem(fMenuAction);
		nextItem.fill(fMenu, -1);
		
		new MenuItem(fMenu, SWT.SEPARATOR);
		
		nextItem = new ActionContributionItem(fShowArchivedAction);
		nextItem.fill(fMenu, -1);
		nextItem = new ActionContributionItem(fShowDeletedAction);
		nextItem.fill(fMenu, -1);
		return fMenu;
	}

	/**
	 * Returns null, so no submenu is offered when this action sits inside another menu.
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}
		
}

/*
 * Builds the drop-down filter menu for the team artifacts navigator and opens the team area filter
 * dialog. The constructor creates three radio actions for the filter types plus archived and
 * deleted toggles. It then checks and runs the action that matches the stored
 * "teamArtifactsNavigator.activeFilter" preference. getMenu builds a fresh SWT menu from these
 * same action instances on every request, so checked states carry over between openings. Running
 * this action switches to the custom filter, opens the dialog, and then saves the resulting
 * connected area state as the custom memento.
 */
package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.core.runtime.Preferences;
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

public class OpenTeamAreaFiltersDialogAction extends Action implements IMenuCreator {

	/**
	 * Preference key under which the custom filter state is saved; SelectTeamAreasAction reads the
	 * same literal string when it restores the custom filter.
	 */
	public static final String CUSTOM_TEAM_AREA_FILTER_MEMENTO="customTeamAreaFilterMemento"; //$NON-NLS-1$
	
	private Shell fShell;
	private Menu fMenu;
	
	private SelectTeamAreasAction fSelectMyTeamAreasAction;
	private SelectTeamAreasAction fSelectAllTeamAreasAction;
	private SelectTeamAreasAction fSelectCustomTeamAreasAction;
	private ShowArchivedAction fShowArchivedAction;
	private ShowDeletedIterationsAction fShowDeletedAction;

	public OpenTeamAreaFiltersDialogAction(Shell shell) {
		fShell = shell;
		setMenuCreator(this);
		
		// filter types: 0 = custom, 1 = my team areas, 2 = all team areas
		fSelectMyTeamAreasAction = new SelectTeamAreasAction(1);
		fSelectAllTeamAreasAction = new SelectTeamAreasAction(2);
		fSelectCustomTeamAreasAction = new SelectTeamAreasAction(0);
		
		fShowArchivedAction = new ShowArchivedAction();
		fShowDeletedAction = new ShowDeletedIterationsAction();
		
		Preferences plugPrefs = ProcessRCPUIPlugin.getDefault().getPluginPreferences();
		int activeFilter = plugPrefs.getInt("teamArtifactsNavigator.activeFilter"); //$NON-NLS-1$
		// A stored value outside 0 to 2 leaves every radio action unchecked and runs none of them.
		switch(activeFilter){
			case 1:
				fSelectMyTeamAreasAction.setChecked(true);
				fSelectMyTeamAreasAction.run();
				break;
			case 2:
				fSelectAllTeamAreasAction.setChecked(true);
				fSelectAllTeamAreasAction.run();
				break;
			case 0:
				fSelectCustomTeamAreasAction.setChecked(true);
				fSelectCustomTeamAreasAction.run();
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
		IPreferenceStore plugPrefs = ProcessRCPUIPlugin.getDefault().getPreferenceStore();
		// Switching to custom first applies the saved custom memento, or all team areas when none
		// is saved, so the dialog starts from the custom selection rather than from the previous
		// filter's.
		if (plugPrefs.getInt("teamArtifactsNavigator.activeFilter") != 0) { //$NON-NLS-1$
			fSelectCustomTeamAreasAction.run();
		}
    	TeamAreaFiltersDialog filter = new TeamAreaFiltersDialog(fShell);
    	filter.open();
		// The value returned by open is not checked, so whatever "connectedProjectAreasMemento"
		// holds once the dialog closes becomes the custom memento, whether the user pressed OK or
		// cancel.
		String changedMemento = plugPrefs.getString("connectedProjectAreasMemento"); //$NON-NLS-1$
		plugPrefs.setValue(CUSTOM_TEAM_AREA_FILTER_MEMENTO, changedMemento);
		// Keeps the three radio actions consistent with custom now being the active filter.
		fSelectCustomTeamAreasAction.setChecked(true);
		fSelectAllTeamAreasAction.setChecked(false);
		fSelectMyTeamAreasAction.setChecked(false);
	}

	public void dispose() {
		if (fMenu != null) {
			fMenu.dispose();
		}
	}

	public Menu getMenu(Control parent) {
		// Each request builds a new menu, and the previous one is disposed first, so only one SWT
		// menu is held at a time.
		if (fMenu != null) {
			fMenu.dispose();
		}
		
		fMenu = new Menu(parent);
		
		// Index -1 appends, so entries appear in fill order: all, my, custom, then this dialog
		// action, then the archived and deleted toggles, with separators between the groups.
		ActionContributionItem item = new ActionContributionItem(fSelectAllTeamAreasAction); 
		item.fill(fMenu, -1);
		
		item = new ActionContributionItem(fSelectMyTeamAreasAction); 
		item.fill(fMenu, -1);
		
		item = new ActionContributionItem(fSelectCustomTeamAreasAction); 
		item.fill(fMenu, -1);
		
		// add separator
		new MenuItem(fMenu, SWT.SEPARATOR);
		
		// This action appears inside its own drop-down as the entry that opens the dialog.
		item = new ActionContributionItem(this);
		item.fill(fMenu, -1);
				
		// add separator
		new MenuItem(fMenu, SWT.SEPARATOR);
		
		item = new ActionContributionItem(fShowArchivedAction);
		item.fill(fMenu, -1);
		
		item = new ActionContributionItem(fShowDeletedAction);
		item.fill(fMenu, -1);
		
		return fMenu;
	}

	/**
	 * No menu is offered when the action is placed inside another menu.
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}
}

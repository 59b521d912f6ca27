package com.ibm.team.jface.viewerutilities;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Helper for processing and updating a context menu using the Eclipse GroupMarker mechanism.
 * New menu actions are typically contributed via an extension to org.eclipse.ui.popupMenus and specify which menu
 *  group id to add themselves to.  In addition to adding a context menu options, it is often useful
 *  to add  menus that themselves have menu items.  For example, we add the "New" submenu (looks much like
 *  the "New" submenu off of the file menu) which is a drop down menu that has one menu item, "Class" which is being contributed
 *   from another contributor.  Eclipse lets you specify where in the 'top-level' drop down menu you want the drop down
 *    menu to get inserted.  However once you have created that menu you need to help Eclipse populate the menu
 *     with the contributions that other people may have made.  Failing to do so will result in a menu that appears to follow the Eclipse
 *      guideline, but is in fact empty (and adds a separator between what other menu groups appear."
 */
public class ContextMenuHelper {

	/**
	 * The "NEW" submenu id.  If you get the menu manager of "NEW" from the IMenuManager supplied in calls
	 * to {@link IMenuListener#menuAboutToShow(IMenuManager)menuAboutToShow}, Eclipse will help fill the
	 * menu with all the other menu contributions specified via plugin.xml using an org.eclipse.ui.popupMenus extension.
	 */
	public static final String NEW_MENU_ID = "jazz.new"; //$NON-NLS-1$
	
	/** A separator that can be used in the "NEW" submenu to separate different groups of menu contributions */
	public static final String NEW_MENU_GROUP = "group1"; //$NON-NLS-1$
	
	/** The top level jazz.new group marker */
	public static final String CM_NEW_GROUP = "jazz.new.group"; //$NON-NLS-1$
	
	/** The group marker for the open menu options */
	public static final String CM_OPEN_GROUP = "jazz.open.group"; //$NON-NLS-1$	
	
	/** The group marker for navigation menu options */
	public static final String CM_NAVIGATE_GROUP = "jazz.navigate.group"; //$NON-NLS-1$
	
	/** The group marker for refactoring menu options */
	public static final String CM_REFACTORING_GROUP = "jazz.refactoring.group"; //$NON-NLS-1$	

	/** The group marker for additional menu options */
	public static final String CM_ADDITIONS_GROUP = "additions"; //$NON-NLS-1$	
	
	/** The group marker for property menu options */
	public static final String CM_PROPERTIES_GROUP = "jazz.properties.group"; //$NON-NLS-1$

	/** The group marker for compare menu options */
	public static final String CM_COMPARE_GROUP = "jazz.compare.group"; //$NON-NLS-1$
	
	/**
	 * The current default set of context menu groups (should be a subset of the standard eclipse options) 
	 * and their ordering:<ul>
	 * <li>New (CM_NEW_GROUP)
	 * <li>Open (CM_OPEN_GROUP)
	 * <li>Navigate (CM_NAVIGATE_GROUP) - used for menus that navigate to either other items (aka {@link IWorkItem}) or
	 * browser locations.
	 * <li>Refactoring (CM_REFACTORING_GROUP) - used for menus that operating on the artifact
	 * <li>Compare (CM_COMPARE_GROUP)
	 * <li>Contribution groups - this group is inserted empty so that groups defined as "after=additions" will be placed 
	 * below the refactoring and compare items
	 * <li>Properties (CM_PROPERTIES_GROUP)
	 * </ul>
	 */
	public static void buildStandardContextMenuGroups(IMenuManager mgr) {
		// Groups appear in the order they are added. Separator draws a line, while the GroupMarker
		// adds no line between New and Open. Contributions placed "after=additions" land between
		// Compare and Properties. Calling this twice on one manager adds every group id twice.
		mgr.add(new Separator(CM_NEW_GROUP));
		mgr.add(new GroupMarker(CM_OPEN_GROUP));
		mgr.add(new Separator(CM_NAVIGATE_GROUP));
		mgr.add(new Separator(CM_REFACTORING_GROUP));
		mgr.add(new Separator(CM_COMPARE_GROUP));
		mgr.add(new Separator(CM_ADDITIONS_GROUP));
		mgr.add(new Separator(CM_PROPERTIES_GROUP));
	}
	
	/**
	 * <p>
	 * Add the "New" menu at the start of the menu in the first group id.
	 * </p>
	 * <p>
	 * To avoid a lot of menu options having the same command, the actual menu has a separator in the middle
	 * of it to separate two contribution groups so that if you ask for a new bug report, the 
	 * first thing that appears is the new bug, and under that are additional "new" options.
	 * </p>
	 * @param mgr
	 */
	public static void addNewSubmenu(IMenuManager mgr, boolean showKeyBinding) {
		// The id NEW_MENU_ID lets popupMenus contributions that target it fill this submenu.
		IMenuManager newMenu = new MenuManager(getNewMenuLabel(showKeyBinding), NEW_MENU_ID);
		// Contributions that name NEW_MENU_GROUP go below this separator, so items added before it
		// stay above the line.
		Separator separator = new Separator(NEW_MENU_GROUP);
		newMenu.add(separator);
		// This puts the submenu first in CM_NEW_GROUP. That group must already be in mgr, for
		// example from buildStandardContextMenuGroups, because JFace rejects an unknown group id.
		mgr.prependToGroup(CM_NEW_GROUP, newMenu);
	}
	
	/**
	 * <p>
	 * Get the label to show on the New submenu. The label is:
	 * <ul>
	 * <li>"New" if <code>showKeyBinding</code> is false, or the "New" keybinding is not set up in the menu.
	 * <li>"New	&lt;keybinding&gt;" if <code>showKeyBinding</code> is true and the New keybinding is 
	 * set up in the menu. If the keybinding is Ctrl-N this will show as "New	Ctrl+N".
	 * </ul>
	 * 
	 * @param showKeyBinding true if the keybinding should be shown in the menu label
	 * @return the label to show on the New submenu
	 */
	private static String getNewMenuLabel(boolean showKeyBinding) {
		if (showKeyBinding) {
			String binding = null;
			// The binding service may be missing. In that case the label is built with no key
			// text.
			IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(
					IBindingService.class);
			if (bindingService != null) {
				// This looks up the key bound to the workbench quick "New" menu command.
				binding = bindingService.getBestActiveBindingFormattedFor("org.eclipse.ui.file.newQuickMenu"); //$NON-NLS-1$
			}
			if (binding == null) {
				// An empty argument still formats the message, so the label never shows a null.
				binding = ""; //$NON-NLS-1$
			}
			return NLS.bind(Messages.ContextMenuHelper_NEW_KEY, binding);
		} else {
			return Messages.ContextMenuHelper_NEW;
		}
	}
}

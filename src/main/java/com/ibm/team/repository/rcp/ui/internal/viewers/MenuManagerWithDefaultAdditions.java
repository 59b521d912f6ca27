package com.ibm.team.repository.rcp.ui.internal.viewers;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;

/**
 * A menu manager that makes sure that the standard additions group is there each time the menu is
 * about to show, where the workbench places the actions that other plug-ins contribute to a
 * context menu. A menu that has the group already keeps it where it is; one that has not gets it
 * at its end.
 */
public class MenuManagerWithDefaultAdditions extends MenuManager {

	public MenuManagerWithDefaultAdditions() {
		super();
		// Added first, so that it runs before the listeners that fill in the contributions.
		addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				if (manager.find(IWorkbenchActionConstants.MB_ADDITIONS) == null) {
					manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
				}
			}
		});
	}
}

package com.ibm.team.repository.rcp.ui.internal.viewers;

import org.eclipse.jface.action.MenuManager;

/**
 * A submenu whose text can be changed while it is shown, with {@link #setMenuText(String)}.
 */
public class RenamableMenu extends MenuManager {

	/**
	 * @param text
	 *            the text of the menu
	 * @param id
	 *            the id of the menu
	 */
	public RenamableMenu(String text, String id) {
		super(text, id);
	}
}

package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.ui.internal.menus.IActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A skeleton view part implementation.
 * 
 */
public abstract class AbstractViewPart extends AbstractPart implements IMenuProvider {

	private IPartSite viewSite;
	private MenuExt menu;
	private MenuExt toolbar;

	public AbstractViewPart(IPartSite viewSite, Object input) {
		// viewSite serves both as the control site of the base part and as the part site returned
		// by getSite.
		super(viewSite, input);
		this.viewSite = viewSite;
	}

	protected final IPartSite getSite() {
		return viewSite;
	}

	/*
	 * (non-Javadoc)
	 * @see IMenuProvider#getMenuContributions()
	 */
	public final IMenuExt getMenuContributions() {
		// Built once, on the first call. Entries added by addMenuEntries afterwards are never
		// seen. Every entry must be an IActionExt, or the cast fails.
		if (menu == null) {
			menu = new MenuExt();
			List menuContents = new ArrayList();
			addMenuEntries(menuContents);
			Iterator iter = menuContents.iterator();
			while (iter.hasNext()) {
				IActionExt next = (IActionExt)iter.next();
				menu.add(next);
			}
		}
		return menu;
	}

	/*
	 * (non-Javadoc)
	 * @see IMenuProvider#getToolbarContributions()
	 */
	public final IMenuExt getToolbarContributions() {
		// Built once, like the menu. Every toolbar entry must also be an IActionExt.
		if (toolbar == null) {
			toolbar = new MenuExt();
			List menuContents = new ArrayList();
			addToolbarEntries(menuContents);
			Iterator iter = menuContents.iterator();
			while (iter.hasNext()) {
				IActionExt next = (IActionExt)iter.next();
				toolbar.add(next);
			}
		}
		return toolbar;
	}

	/**
	 * Subclasses may add the actions for the view menu to the given list.
	 */
	protected void addMenuEntries(List output) {
	}

	/**
	 * Subclasses may add the actions for the view toolbar to the given list.
	 */
	protected void addToolbarEntries(List output) {
	}
}

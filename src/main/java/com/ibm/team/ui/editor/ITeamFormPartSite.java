package com.ibm.team.ui.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A team form part site allows access to some of the
 * methods of the enclosing form. It can be thought of as
 * a TeamFormContainer small reflecting on what a TeamFormPart
 * or any of it's children is asking for.
 */
public interface ITeamFormPartSite extends IAdaptable {

	/**
	 * Returns an id for the team part that an object
	 * can use to persist state information of the team part.
	 * The result is null, iff the team form system is in
	 * unmanaged mode, in which case ids are not necessary.
	 */
	public String getId(TeamFormPart part);
	
	/**
	 * Registers a context menu for a control. The underlying object
	 * is a singleton and can't be overridden. The menu will only
	 * be shown if right clicking on the control.
	 * @param id the context menu id, will be used for registration
	 * into the popupMenus extension
	 * @param contextMenu the context menu, gets registered as in
	 * extension (first arg as menuID)
	 * @param s the selection provider that will be registered to
	 * provide the context. If 's' is null, then the selection provider
	 * of the actual page will be used
	 */
	public void registerContextMenu(String id,
			MenuManager contextMenu, ISelectionProvider s);
	
	/**
	 * Registers a selection provider with the enclosing form.
	 * Send selections to the registered selection provider,
	 * when a certain control gets focus (to the selection provider
	 * registered to the form, this widget will be 'the' form control
	 * itself, e.g. a ManagedForm).
	 * The k-v pair can be overridden by calling with the new pair.
	 * Only a single selection provider is allowed to be registered
	 * for one widget.
	 * @param s the selection provider that want's too send it's selection
	 * to the registered form selection provider
	 * @param w the widget indicating when it's time to switch the part of
	 * the form
	 */
	public void registerSelectionProvider(ISelectionProvider s, Control w);
	
	/**
	 * Passes focus to the next part of this parts site.
	 * The part has to be a part managed by the site!
	 * @param part must belongs to this site
	 */
	public void passFocus(TeamFormPart part);
	
	/**
	 * Returns the enclosing page.
	 * This is necessary when in standalone mode,
	 * to get the site for the page.
	 */
	public IWorkbenchPage getWorkbenchPage();
	
	/**
	 * Returns the toolkit used by this site.
	 */
	public FormToolkit getToolkit();
}

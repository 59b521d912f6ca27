/*
 * Builds standard context-menu actions (delete, open, properties, refresh, rename) for workbench
 * views and appends the ones that apply to the current selection into named menu groups. The
 * view-part path is two-phase: createStandardActions builds the actions once per part and stores
 * them in the static map, addStandardActions reuses them whenever the menu is shown, and
 * removeStandardActions disposes them. The overload taking a selection provider keeps no state and
 * creates fresh actions on every call. In both paths, whether an operation appears is decided by
 * the IMenuOperationTarget adapter of the first selected element.
 */
package com.ibm.team.process.rcp.ui;

import com.ibm.team.process.internal.rcp.ui.AdapterAction;
import com.ibm.team.process.internal.rcp.ui.DomainSelection;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;

/**
 * A helper for creating standard context menu operations for the explorers and other views.
 * 
 * Use this class to obtain <code>IAction</code> objects for the potential 
 * standard menu operations. You can then add those actions to your <code>IMenuManager</code> very 
 * easily. Call <code>removeStandardActions(IViewPart)</code> to clean up any input view part and
 * dispose its actions.
 * 
 * @see IWorkbenchSite
 */
public class ContextMenuHelper2 {

	/*
	 * Maps each view part to its standard actions. This map keeps a strong reference to the
	 * IViewPart until removeStandardActions(IViewPart) is called for it.
	 */
	private static Map/*<IViewPart, List<AdapterAction>*/ fgViewPartToStandardActionMappings= new HashMap();
	
	/**
	 * @return list of <code>AdapterAction</code>s
	 */
	public static List/*<AdapterAction>*/ createStandardActions(IViewPart part, String[] actionTypes) {
		// Each part may be registered only once; calling this again before removeStandardActions
		// fails the assertion, so the earlier actions are never silently replaced.
		Assert.isTrue(!fgViewPartToStandardActionMappings.containsKey(part));
		
		IViewSite site= part.getViewSite();
		IActionBars actionBars= site.getActionBars();
		List/*<AdapterAction>*/ actions= new ArrayList(actionTypes.length);

		AdapterAction action= null;
		// Types are matched by exact string equality and unrecognized ones are skipped, so
		// {DELETE, "foo", REFRESH} yields a list of two actions.
		for (int i= 0; i < actionTypes.length; i++) {
			String actionType= actionTypes[i];
			action= null;
			
			if (actionType.equals(IMenuOperationTarget.DELETE)) {
				action= new AdapterAction(Messages.ContextMenuHelper2_0, IMenuOperationTarget.DELETE, site);
				// Delete, properties, refresh and rename also become the view's global handlers
				// for the matching workbench commands; the open action is only reachable from the
				// menu.
				actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), action);
			} else if (actionType.equals("jazz.open")) { //$NON-NLS-1$
				action= new AdapterAction(Messages.ContextMenuHelper2_1, "jazz.open", site); //$NON-NLS-1$
			} else if (actionType.equals(IMenuOperationTarget.PROPERTIES)) {
				action= new AdapterAction(Messages.ContextMenuHelper2_2, IMenuOperationTarget.PROPERTIES, site);
				actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), action);
			} else if (actionType.equals(IMenuOperationTarget.REFRESH)) {
				action= new AdapterAction(Messages.ContextMenuHelper2_3, IMenuOperationTarget.REFRESH, site);
				actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), action);
			} else if (actionType.equals("jazz.rename")) { //$NON-NLS-1$
				action= new AdapterAction(Messages.ContextMenuHelper2_8, "jazz.rename", site); //$NON-NLS-1$
				actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), action);
			}
			
			if (action != null) {
				actions.add(action);
			}
		}
		
		// The part is registered even when no type matched, so a second create call for it still
		// trips the assertion above.
		fgViewPartToStandardActionMappings.put(part, actions);
		// Refreshes the action bars so the global handlers set in the loop take effect.
		actionBars.updateActionBars();
		
		// Returns a copy, so a caller that modifies the returned list does not alter the list
		// stored for later menu building.
		return new ArrayList(actions);
	}
	
	public static void addStandardActions(IMenuManager menu, IViewPart part, String[] contextTypes) {
		ISelectionProvider provider= part.getViewSite().getSelectionProvider();
		// The provider's selection must be an IStructuredSelection, or this cast throws
		// ClassCastException.
		IStructuredSelection selection= (IStructuredSelection) provider.getSelection();
		if (selection instanceof DomainSelection)
			selection= ((DomainSelection) selection).getOriginal();
		// An empty selection adds nothing, not even Properties.
		if (selection.isEmpty()) return;
		
		IAdapterManager adapterManager= Platform.getAdapterManager();
		// Only the first element is adapted, but canDoOperation receives the whole selection, so
		// the target decides whether a multi-selection is acceptable.
		IMenuOperationTarget target= (IMenuOperationTarget) adapterManager.getAdapter(selection.getFirstElement(), IMenuOperationTarget.class);

		List/*<AdapterAction>*/ actions= (List) fgViewPartToStandardActionMappings.get(part);
		// A part never passed to createStandardActions gets no standard entries.
		if (actions == null) return;
		for (Iterator iterator= actions.iterator(); iterator.hasNext();) {
			AdapterAction action= (AdapterAction) iterator.next();
			String type= action.getType();
			
			// Without an adapter, only Open can still appear, and only when the part itself is an
			// IOpener that accepts the selection.
			if (target != null) {
				if (type.equals(IMenuOperationTarget.DELETE)) {
					// The named groups must already exist in the menu, since JFace throws
					// IllegalArgumentException when appending to an unknown group.
					if (target.canDoOperation(IMenuOperationTarget.DELETE, selection))
						menu.appendToGroup("jazz.refactoring.group", action); //$NON-NLS-1$
				} else if (type.equals("jazz.open")) { //$NON-NLS-1$
					// If the target refuses Open, the part's own IOpener check is tried as a
					// fallback.
					if (target.canDoOperation("jazz.open", selection)) //$NON-NLS-1$
						menu.appendToGroup("jazz.open.group", action); //$NON-NLS-1$
					else if (part instanceof IOpener && ((IOpener) part).canOpenSelection(selection))
						menu.appendToGroup("jazz.open.group", action); //$NON-NLS-1$
				} else if (type.equals("jazz.rename")) { //$NON-NLS-1$
					if (target.canDoOperation("jazz.rename", selection)) //$NON-NLS-1$
						menu.appendToGroup("jazz.refactoring.group", action); //$NON-NLS-1$
				}
			} else if (type.equals("jazz.open") && part instanceof IOpener && ((IOpener) part).canOpenSelection(selection)) { //$NON-NLS-1$
				menu.appendToGroup("jazz.open.group", action); //$NON-NLS-1$
			}
			
			// Properties and Refresh do not depend on the adapter: Properties is always added, and
			// Refresh only when the part is IRefreshable.
			if (type.equals(IMenuOperationTarget.PROPERTIES)) {
				menu.appendToGroup("jazz.properties.group", action); //$NON-NLS-1$
			} else if (type.equals(IMenuOperationTarget.REFRESH)) {
				if (part instanceof IRefreshable)
					menu.appendToGroup("jazz.refactoring.group", action); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Safe to call for an unregistered part; it simply returns.
	 */
	public static void removeStandardActions(IViewPart part) {
		List/*<AdapterAction>*/ actions= (List) fgViewPartToStandardActionMappings.remove(part);
		if (actions == null) return;
		
		for (Iterator iterator= actions.iterator(); iterator.hasNext();) {
			AdapterAction action= (AdapterAction) iterator.next();
			// The action list is removed from the map before each action is disposed, so later
			// addStandardActions calls for this part find nothing.
			action.dispose();
		}
	}

	/**
	 * Works from a bare selection provider and site, with no stored state: the AdapterActions are
	 * built from contextTypes on each call and are given the provider directly.
	 */
	public static void addStandardActions(IMenuManager menu, ISelectionProvider provider, IWorkbenchSite site, String[] contextTypes) {
		IStructuredSelection selection= (IStructuredSelection) provider.getSelection();
		if (selection instanceof DomainSelection)
			selection= ((DomainSelection) selection).getOriginal();
		if (selection.isEmpty()) return;
		
		IAdapterManager adapterManager= Platform.getAdapterManager();
		IMenuOperationTarget target= (IMenuOperationTarget) adapterManager.getAdapter(selection.getFirstElement(), IMenuOperationTarget.class);

		// Unlike the view-part variant, Open has no IOpener fallback here, and Refresh is added
		// without any IRefreshable check.
		for (int i= 0; i < contextTypes.length; i++) {
			String type= contextTypes[i];
			
			if (target != null) {
				if (type.equals(IMenuOperationTarget.DELETE)) {
					if (target.canDoOperation(IMenuOperationTarget.DELETE, selection))
						menu.appendToGroup("jazz.refactoring.group", new AdapterAction(Messages.ContextMenuHelper2_4, IMenuOperationTarget.DELETE, site, provider)); //$NON-NLS-1$
				} else if (type.equals("jazz.open")) { //$NON-NLS-1$
					if (target.canDoOperation("jazz.open", selection)) //$NON-NLS-1$
						menu.appendToGroup("jazz.open.group", new AdapterAction(Messages.ContextMenuHelper2_5, "jazz.open", site, provider)); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (type.equals("jazz.rename")) { //$NON-NLS-1$
					if (target.canDoOperation("jazz.rename", selection)) //$NON-NLS-1$
						menu.appendToGroup("jazz.refactoring.group", new AdapterAction(Messages.ContextMenuHelper2_7, "jazz.rename", site, provider)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			if (type.equals(IMenuOperationTarget.PROPERTIES)) {
				menu.appendToGroup("jazz.properties.group", new AdapterAction(Messages.ContextMenuHelper2_6, IMenuOperationTarget.PROPERTIES, site, provider)); //$NON-NLS-1$
			} else if (type.equals(IMenuOperationTarget.REFRESH)) {
				// Refresh goes into the refactoring group alongside Delete and Rename, not into a
				// group of its own.
				menu.appendToGroup("jazz.refactoring.group", new AdapterAction(Messages.ContextMenuHelper2_7, IMenuOperationTarget.REFRESH, site, provider)); //$NON-NLS-1$
			}
		}
	}
	
}

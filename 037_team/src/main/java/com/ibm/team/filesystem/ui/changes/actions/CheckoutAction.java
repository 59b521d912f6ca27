/*
 * Loads either a selected workspace or a set of selected local components by wrapping them and
 * handing them to a load action. selectionChanged computes the elements field from the selection
 * and enables the action only when that list is non-empty. run reads this cached list and ignores
 * its own selection argument, so it relies on selectionChanged having run first. Two selection
 * shapes qualify: exactly one workspace context on its own, or only component contexts that are
 * all local and none of whose outgoing places is a stream.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.ide.ui.internal.actions.load.LoadAction;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.actions.components.LoadComponentsAction;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

public class CheckoutAction extends AbstractActionDelegate {

	/**
	 * Cached result of the last selectionChanged; null or empty means there is nothing to load.
	 */
	List elements;
	
	/**
	 * Workspace contexts become place wrappers (only contributor place wrappers when excludeStream
	 * is true), local component contexts become workspace component wrappers built from the local
	 * connection, and anything else is dropped. For example, two local component contexts and one
	 * non-local one yield a list of two.
	 */
	public static List convertSelection(Collection selection, boolean excludeStream) {
		List elements = new ArrayList();
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object obj = i.next();
			if (obj instanceof IWorkspaceSyncContext) {
				AbstractWrapper wrapper = OpenTeamPlaceAction.getAbstractWrapper((IWorkspaceSyncContext)obj);
				if (excludeStream) {
					if(wrapper instanceof ContributorPlaceWrapper){
						elements.add((AbstractPlaceWrapper) wrapper);
					} 
				} else {
					if(wrapper instanceof AbstractPlaceWrapper){
						elements.add((AbstractPlaceWrapper) wrapper);
					} 
				}

			} else if (obj instanceof IComponentSyncContext) {
				IComponentSyncContext context = (IComponentSyncContext) obj;
				if (context.isLocal()) {
					elements.add(WorkspaceComponentWrapper.newWrapper(
							context.getWorkspaceSyncContext().getLocal(), context.getComponent()));
				}
			}
		}
		return elements;
	}
	
	/**
	 * True when every element is a contributor place component wrapper; an empty list also gives
	 * true.
	 */
	public static boolean hasOnlyComponents(List elements) {
		for (Iterator i = elements.iterator(); i.hasNext();) {
			Object obj = i.next();
			if (obj instanceof ContributorPlaceComponentWrapper) {
				continue;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * The same check for contributor place wrappers, and likewise true for an empty list.
	 */
	public static boolean hasOnlyWorkspaces(List elements) {
		for (Iterator i = elements.iterator(); i.hasNext();) {
			Object obj = i.next();
			if (obj instanceof ContributorPlaceWrapper) {
				continue;
			}
			return false;
		}
		return true;
	}
	
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// This guard matters because both type checks below return true for an empty list.
		if (elements == null || elements.isEmpty()) {
			return;
		}
		// Workspaces are tested first; a list that matches neither check loads nothing.
		if (hasOnlyWorkspaces(elements)) {
			LoadAction checkoutSelectedComponentsAction = new LoadAction();
			// The delegated action is initialised with this action's part, cast to a view part.
			checkoutSelectedComponentsAction.init((IViewPart) getPart());
			checkoutSelectedComponentsAction.run(shell, page, new StructuredSelection(elements));
		} else if (hasOnlyComponents(elements)) {
			LoadComponentsAction loadComponentsAction = new LoadComponentsAction();
			loadComponentsAction.init((IViewPart) getPart());
			loadComponentsAction.run(shell, page, new StructuredSelection(elements));
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Cleared first so a selection that qualifies for nothing leaves no stale elements for
		// run.
		elements = null;
		if (selection instanceof IStructuredSelection) {
			Collection list = null;
			// result[0], result[1] and result[2] are used as the workspace contexts, the component
			// contexts and all remaining objects; Object.class is last so it catches everything
			// else.
			Set[] result = ComponentSyncUtil.filter(((IStructuredSelection) selection).toList(),
					new Class[] {
				IWorkspaceSyncContext.class,
				IComponentSyncContext.class,
				Object.class
			});
			// First case: exactly one workspace context and nothing else.
			if (result[0].size() == 1 && result[1].isEmpty() && result[2].isEmpty()) {
				list = result[0];
			}
			// Second case: only component contexts, all of them local.
			if (result[0].isEmpty() && !result[1].isEmpty() && result[2].isEmpty() &&
					ComponentSyncUtil.allLocal(result[1])) {
				boolean isStream = false;
				for (Iterator iterator = result[1].iterator(); iterator.hasNext();) {
					IComponentSyncContext context = (IComponentSyncContext) iterator.next();
					// One context whose outgoing place is a stream is enough to reject the whole
					// selection.
					if (context.getOutgoingTeamPlace().isStream()) {
						isStream = true;
						break;
					}
				}
				if (! isStream) {
					list = ComponentSyncUtil.filterComponentContextTwins(result[1]);
				}
			}
			if (list != null) {
				// excludeStream is true, so a workspace context whose wrapper is not a contributor
				// place wrapper gives an empty list and the action stays disabled.
				elements = convertSelection(list,true);
			}
		}
		action.setEnabled(elements != null && elements.size() > 0);
	}

}

/*
 * Adds the selected items to a favorites location the user picks in ChooseFavoriteDialog.
 * selectionChanged stores the structured selection and enables the action only if every element
 * has a hyperlink create handler. For a DomainSelection it also requires that no element of the
 * original selection is a URIFavorite. run copies the stored elements under a busy cursor and
 * hands them to FavoritesManager with the target folder and position. It then passes the full item
 * list and the manager's returned list to notifyDuplicates. The class also serves as an adapter
 * factory that returns itself.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.internal.HyperlinkHandlerRegistry;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.process.internal.rcp.ui.DomainSelection;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.navigator.FavoritesDomainImplementation;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ChooseFavoriteDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class AddItemToFavoritesAction implements IAdapterFactory, IObjectActionDelegate {

	/**
	 * Set by the workbench before run, which reads its site shell.
	 */
	private IWorkbenchPart fWorkbenchPart;
	/**
	 * Set in selectionChanged; run reads it inside the runnable, so a selection must have been
	 * delivered first.
	 */
	private IStructuredSelection fSelection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart = targetPart;
	}

	public void run(IAction action) {
		ChooseFavoriteDialog dialog = new ChooseFavoriteDialog(fWorkbenchPart.getSite().getShell());
		if (dialog.open() == IDialogConstants.OK_ID) {
			final FavoritesNode result = dialog.getResult();
			try {
				// Both lists are final so the anonymous runnable can fill them; they are read only
				// after busyCursorWhile has returned.
				final List<Object> added = new ArrayList<Object>();
				final List<Object> items = new ArrayList<Object>();
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// One unit of work per selected element, used by the copy loop below.
						monitor.beginTask(Messages.AddItemToFavoritesAction_ADDING_ITEMS_TO_FAVORITES, fSelection.size());
						FavoritesFolder parent;
						FavoritesNode below;
						// Choosing a folder adds into it with no position reference; choosing any
						// other node adds into that node's parent with the node as the "below"
						// reference.
						if(result instanceof FavoritesFolder){
							parent = (FavoritesFolder) result;
							below = null;
						}else{
							parent = result.getParent();
							below = result;
						}
						for (Iterator iterator = fSelection.iterator(); iterator
								.hasNext();) {
							// Cancellation is checked only while copying the selection. The thrown
							// InterruptedException ends the runnable and is swallowed by the outer
							// catch, so nothing is added and notifyDuplicates is skipped.
							if(monitor.isCanceled())
								throw new InterruptedException();
							items.add(iterator.next());
							monitor.worked(1);
						}
						List<? extends Object> internaladded = FavoritesManager.getInstance().addItemsToFavorites(parent, items, below, monitor);
						added.addAll(internaladded);
					}
				});
				// Runs on the UI thread after the runnable completes, e.g. three selected items
				// with two returned by the manager pass lists of sizes three and two.
				FavoritesDomainImplementation.notifyDuplicates(fWorkbenchPart.getSite().getShell(), items, added);
			} catch (InvocationTargetException e) {
				// Failures inside the runnable arrive wrapped in InvocationTargetException and are
				// only logged; no dialog is shown.
				WorkItemRCPUIPlugin.getDefault().log("Error while adding items to favorites", e); //$NON-NLS-1$
			} catch (InterruptedException e) {
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// For a DomainSelection the original selection is checked first; finding a URIFavorite
		// disables the action and returns before fSelection is updated.
		if (selection instanceof DomainSelection) {
			IStructuredSelection origsel = ((DomainSelection) selection).getOriginal();
			for (Iterator iterator = origsel.iterator(); iterator.hasNext();) {
				Object next = iterator.next();
				if(next instanceof URIFavorite){
					action.setEnabled(false); // url favorites not allowed in favorites
					return;
				}
			}
			
		}
		// A selection that is not structured leaves both fSelection and the enablement unchanged.
		if(selection instanceof IStructuredSelection){
			fSelection = (IStructuredSelection) selection;
			for(Iterator iter = fSelection.iterator(); iter.hasNext();){
				Object object = iter.next();
				// The first element without a create handler disables the action; an empty
				// selection passes the loop and enables it.
				HyperlinkHandler handler = HyperlinkHandlerRegistry.getDefault().getCreateHandler(object);
				if(handler == null){
					action.setEnabled(false); // no hyperlink handler -> can't be added to favorites
					return;
				}
			}
			action.setEnabled(true);
		}
	}
	/**
	 * Returns this delegate for every adaptable object and adapter type.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		return this;
	}

	public Class[] getAdapterList() {
		return new Class[] {IObjectActionDelegate.class};
	}

}

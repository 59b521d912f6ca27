/*
 * Object contribution that adds the selected items to the favorites tree. selectionChanged keeps
 * the current structured selection. It enables the action only when every element has a hyperlink
 * create handler and, for a domain selection, no original element is already a URI favorite. run
 * asks the user for a target node and gathers the selection under a busy cursor. It then hands the
 * items to the favorites manager and passes the requested and actually added items on for
 * duplicate reporting. The class is also its own adapter factory.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

import com.ibm.team.foundation.rcp.core.internal.HyperlinkHandlerRegistry;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.process.internal.rcp.ui.DomainSelection;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class AddItemToFavoritesAction implements IAdapterFactory,
        IObjectActionDelegate {

    /**
     * Set only in selectionChanged; run relies on that having been called with a structured
     * selection first.
     */
    private IStructuredSelection fSelection;
    /**
     * Supplies the shell for both dialogs in run, so setActivePart must be called before run.
     */
    private IWorkbenchPart fWorkbenchPart;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // Remember the target part for the dialog box
        fWorkbenchPart = targetPart;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        ChooseFavoriteDialog dialog = new ChooseFavoriteDialog(fWorkbenchPart.getSite().getShell());
        if (dialog.open() == Window.OK) {
            final FavoritesNode result = (FavoritesNode) dialog.getResult();
            try {
                // Results go into final lists because the anonymous runnable cannot assign to
                // run's locals; they are read after busyCursorWhile returns.
                final List<Object> added = new ArrayList<Object>();
                final List<Object> items = new ArrayList<Object>();
                PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
                        new IRunnableWithProgress() {
                            public void run(IProgressMonitor monitor)
                                    throws InvocationTargetException,
                                    InterruptedException {
                                monitor
                                        .beginTask(
                                                Messages.AddItemToFavoritesAction_ADDING_ITEMS_TO_FAVORITES,
                                                fSelection.size());
                                FavoritesFolder parent;
                                FavoritesNode below;
                                // Choosing a folder inserts into it with no anchor; choosing any
                                // other node inserts into that node's parent, with the chosen node
                                // passed as below.
                                if (result instanceof FavoritesFolder) {
                                    parent = (FavoritesFolder) result;
                                    below = null;
                                } else {
                                    parent = result.getParent();
                                    below = result;
                                }

                                // Copies the selection into items, one progress unit per element;
                                // a cancel here throws InterruptedException, which run swallows,
                                // so nothing is added at all.
                                for (Iterator iterator = fSelection.iterator(); iterator
                                        .hasNext();) {
                                    if (monitor.isCanceled()) {
                                        throw new InterruptedException();
                                    }
                                    Object object = iterator.next();
                                    items.add(object);
                                    monitor.worked(1);
                                }
                                // The same monitor is handed on, so the manager can keep reporting
                                // progress after the copy loop's units.
                                List<? extends Object> internaladded = FavoritesManager
                                        .getInstance()
                                        .addItemsToFavorites(parent, items,
                                                below, monitor);
                                added.addAll(internaladded);
                            }

                        });
                // check for duplicates
                FavoritesDomainImplementation.notifyDuplicates(
                        fWorkbenchPart.getSite().getShell(), items, added);
            } catch (InvocationTargetException e) {
                // Failures inside the runnable arrive wrapped in InvocationTargetException and are
                // only logged, so the duplicate notification is skipped.
                ProcessRCPUIPlugin.getDefault().log(
                        "Error while adding items to favorites", e); //$NON-NLS-1$
            } catch (InterruptedException e1) {
                // do nothing
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // If any selected elements are URIFavorites, don't offer the
        // ability to add to favorites. Otherwise, make sure that we
        // can create a favorite out of all the selected items
        if (selection instanceof DomainSelection) {
            // For a domain selection the original selection is checked first; a single URI
            // favorite disables the action and leaves fSelection unchanged.
            DomainSelection ds = (DomainSelection) selection;
            IStructuredSelection origsel = ds.getOriginal();
            Iterator iterator = origsel.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                if (object instanceof URIFavorite) {
                    action.setEnabled(false);
                    return;
                }
            }
        }
        // A selection that is not structured leaves both fSelection and the enabled state as they
        // were.
        if (selection instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection) selection;
            // Every element needs a create handler, and one without disables the action; an empty
            // selection passes the loop and enables it.
            for (Iterator iterator = fSelection.iterator(); iterator.hasNext();) {
                Object object = iterator.next();
                if (HyperlinkHandlerRegistry.getDefault().getCreateHandler(
                        object) == null) {
                    action.setEnabled(false);
                    return;
                }
            }
            action.setEnabled(true);
        } else
            return;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
     *      java.lang.Class)
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // Returns this delegate for any object and any requested type; getAdapterList limits the
        // advertised type to IObjectActionDelegate.
        return this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class[] getAdapterList() {
        return new Class[] { IObjectActionDelegate.class };
    }

}

/*
 * Supplies menu operations for favorites nodes in the navigator: getAdapter hands out a fresh
 * FavoritesOperationTarget for any FavoritesNode requested as an IMenuOperationTarget. The target
 * says whether open, delete and refresh apply to a selection and then carries them out. Delete
 * goes through RemoveFavoritesAction, while refresh and open run as background jobs. The static
 * open method is also called by FavoritesDomain, so opening from the tree and from the menu takes
 * the same path. No state is kept between calls, and each operation works only on the selection
 * passed in.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.internal.rcp.ui.DomainNavigator;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.workitem.rcp.ui.internal.actions.RemoveFavoritesAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Adapter factory that adapts FavoritesNode objects to IMenuOperationTarget
 */
public class FavoritesAdapterFactory implements IAdapterFactory {

    /**
     * Holds no state and can only be built inside this factory, which creates a new instance for
     * every adapter request.
     */
    static class FavoritesOperationTarget implements IMenuOperationTarget {
        private FavoritesOperationTarget() {
        }

        /**
         * Open is offered only when the first selected element is a URIFavorite, even if later
         * elements are of other kinds. Delete is allowed exactly when a RemoveFavoritesAction
         * built without a site reports itself enabled. Refresh is always allowed.
         */
        public boolean canDoOperation(String actionId, IStructuredSelection selection) {
            if (selection.getFirstElement() instanceof URIFavorite) {
                if ("jazz.open".equals(actionId)) {
                    return true;
                }
            }
            if (DELETE.equals(actionId)) {
                return new RemoveFavoritesAction(null, selection).isEnabled();
            }
            if (REFRESH.equals(actionId)) {
                return true;
            }
            return false;
        }

        /**
         * Action ids that match none of the branches are ignored.
         */
        public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
            if ("jazz.open".equals(actionId)) {
                FavoritesAdapterFactory.open(site, selection);
            }
            if (DELETE.equals(actionId)) {
                RemoveFavoritesAction action = new RemoveFavoritesAction(site, selection);
                action.run();
            }
            if (REFRESH.equals(actionId)) {
                // Collects the nodes to re-resolve: each selected node, plus the direct children
                // of any selected folder that is expanded in the navigator tree. Collapsed folders
                // refresh only themselves. A child that is selected and also under a selected
                // expanded folder is added twice.
                final List<FavoritesNode> favorites = new ArrayList<FavoritesNode>();
                for (Iterator iter = selection.iterator(); iter.hasNext();) {
                    Object next = iter.next();
                    List<Object> toadd = new ArrayList<Object>();
                    toadd.add(next);
                    if (next instanceof FavoritesFolder) {
                        FavoritesFolder folder = (FavoritesFolder)next;
                        List<FavoritesNode> children = folder.getChildren();
                        if (children.size() > 0) {
                            // The site is cast to a part site only when a folder really has
                            // children, because the tree viewer is needed only then to test the
                            // folder's expanded state.
                            IWorkbenchPart part = ((IWorkbenchPartSite)site).getPart();
                            if (part instanceof DomainNavigator) {
                                DomainNavigator navigator = (DomainNavigator)part;
                                TreeViewer treeViewer = navigator.getTreeViewer();
                                if (treeViewer.getExpandedState(folder)) {
                                    toadd.addAll(children);
                                }
                            }
                        }
                    }
                    for (Object object : toadd) {
                        // Selected elements that are not FavoritesNode instances are dropped here.
                        if (object instanceof FavoritesNode) {
                            favorites.add((FavoritesNode)object);                            
                        }
                    }
                }
                // Resolution runs in a job off the UI thread, and the list is final so the job can
                // capture it.
                Job job = new FoundationJob(Messages.FavoritesAdapterFactory_REFRESHING_FAVORITES_JOB_NAME) {
                    protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                        FavoritesManager.getInstance().resolveModelObjects(favorites, true, monitor);
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            }
        }

        /**
         * Only delete has a custom label; every other id gets null.
         */
        public String getLabel(String actionId) {
            if (DELETE.equals(actionId)) {
                return Messages.FavoritesAdapterFactory_REMOVE_FAVORITES;
            }
            return null;
        }
    }

    /**
     * Schedules a user-visible job and returns true at once, before anything has been opened, so
     * the result says nothing about whether opening succeeded.
     */
    public static boolean open(IWorkbenchSite site, final IStructuredSelection selection) {
        FoundationJob job = new FoundationJob(Messages.FavoritesAdapterFactory_OPEN_FAVORITES) {
            protected IStatus runProtected(IProgressMonitor monitor) {
                // Reserves two ticks per selected element. A URIFavorite spends both on opening,
                // and any other element spends one on creating a hyperlink and one on opening it.
                // Folders spend none, so a folder, a favorite and one other object reserve 6 ticks
                // and use 4.
                SubMonitor subMonitor = SubMonitor.convert(monitor, 2 * selection.size());
                StandardContextProvider context = new StandardContextProvider(null);
                IShellProvider shellProvider = null;
                Object o;
                // The site serves as the shell provider. Without a site the global shell provider
                // is used, and if that is also null nothing opens but the job still reports OK.
                if (site != null) {
                    o = site;
                } else {
                    o = FoundationUIUtils.getShellProvider();
                }
                if (o != null) {
                    context.setUIContext(((IShellProvider) o).getShell());
                    for (Iterator iter = selection.iterator(); iter.hasNext();) {
                        Object object = iter.next();
                        if (object instanceof FavoritesFolder) {
                            continue;
                        }
                        else if (object instanceof URIFavorite) {
                            URIFavorite favorite = (URIFavorite)object;
                            // A favorite that fails to open ends the job with its status, so later
                            // items in the selection are not opened.
                            IStatus status = Hyperlinks.open(favorite.uri(), context, subMonitor.newChild(2));
                            if (!status.isOK()) {
                                return status;
                            }
                        }
                        else {
                            URIReference reference = Hyperlinks.create(object, subMonitor.newChild(1));
                            // The open tick is taken before the null check so the monitor advances
                            // even when no reference could be created. A failed open for these
                            // elements is not reported.
                            IProgressMonitor child = subMonitor.newChild(1);
                            if (reference != null) {
                                Hyperlinks.open(reference.getURI(), context, child);
                            }
                        }
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.setUser(true);
        job.schedule();
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
     * java.lang.Class)
     */
    public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
        // Any object that is not a FavoritesNode, or any unrelated adapter type, yields null.
        if (adaptableObject instanceof FavoritesNode) {
            if (IMenuOperationTarget.class.isAssignableFrom(adapterType)) {
                return new FavoritesOperationTarget();
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class[] getAdapterList() {
        return new Class[] { IMenuOperationTarget.class };
    }
}

/*
 * Adapts favorites nodes to IMenuOperationTarget so that navigator menus can open, delete, refresh
 * and rename them. getAdapter returns a new FavoritesOperationTarget for any FavoritesNode.
 * canDoOperation decides per key whether a menu entry is enabled, and doOperation carries the
 * operation out by delegating to RemoveFavoritesAction, RenameFavoritesFolderAction or a
 * background job. Opening runs in a user job that turns each selected favorite into a URI and
 * hands it to Hyperlinks; failures are reported in information dialogs, which openInformation
 * moves onto the UI thread when called from a background thread. Refresh collects the selected
 * nodes, plus the children of folders expanded in the navigator, and resolves them again in a job.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.internal.rcp.ui.DomainNavigator;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Adapter factory for favorites elements.
 */
public class FavoritesAdapterFactory implements IAdapterFactory {
	
	/**
	 * Holds no state; getAdapter creates a new instance for each request.
	 */
	static class FavoritesOperationTarget implements IMenuOperationTarget {

		private FavoritesOperationTarget() {
		}

		/**
		 * Open requires the first selected element to be a URIFavorite. Delete follows
		 * RemoveFavoritesAction's enablement, and refresh is always allowed. Rename needs exactly
		 * one FavoritesFolder and follows the rename delegate; any other key returns false.
		 */
		public boolean canDoOperation(String key, IStructuredSelection selection) {
			if (selection.getFirstElement() instanceof URIFavorite && "jazz.open".equals(key)) { //$NON-NLS-1$
				return true;
			}
			if (DELETE.equals(key)) {
				// Built without a site only to ask isEnabled; doOperation creates it again with
				// the site before running it.
				return new RemoveFavoritesAction(null, selection).isEnabled();
			}
			if (REFRESH.equals(key)) {
				return true;
			}
			if ("jazz.rename".equals(key) && selection.toList().size() == 1 && selection.getFirstElement() instanceof FavoritesFolder) { //$NON-NLS-1$
				// Throwaway action that the delegate enables or disables in selectionChanged; its
				// enabled state is the answer.
				Action action= new Action() {};
				RenameFavoritesFolderAction actionDelegate= new RenameFavoritesFolderAction();
				actionDelegate.selectionChanged(action, selection);
				return action.isEnabled();
			}
			return false;
		}
		
		/**
		 * Each key is checked by its own if rather than an else chain; the keys are different
		 * strings, so at most one block runs.
		 */
		public void doOperation(String key, IWorkbenchSite site, IStructuredSelection selection) {
			if ("jazz.open".equals(key)) { //$NON-NLS-1$
				open(site, selection);
			}
			if (DELETE.equals(key)) {
				RemoveFavoritesAction action = new RemoveFavoritesAction(site, selection); 
				action.run();
			}
			if (REFRESH.equals(key)) {
				List<FavoritesNode> favorites= new ArrayList<FavoritesNode>();
				for (Iterator iter = selection.iterator(); iter.hasNext();) {
					Object next = iter.next();
					// Holds the element and, for a folder with children that is expanded in the
					// DomainNavigator tree, its direct children; only FavoritesNode instances are
					// kept. Example: an expanded folder holding two favorites queues three nodes,
					// and a collapsed one queues one.
					List<Object> toadd= new ArrayList<Object>();
					toadd.add(next);
					if (next instanceof FavoritesFolder) {
						FavoritesFolder folder = (FavoritesFolder) next;
						List<FavoritesNode> children = folder.getChildren();
						/*
						 * add children if object is folder and folder is expanded
						 */
						if (children.size() > 0) {
							// Expansion is read from the navigator's own tree viewer; in any other
							// part a folder's children are not added.
							IWorkbenchPart part = ((IWorkbenchPartSite) site).getPart();
							if (part instanceof DomainNavigator) {
								DomainNavigator navigator = (DomainNavigator) part;
								TreeViewer treeViewer = navigator.getTreeViewer();
								if (treeViewer.getExpandedState(folder)) {
									toadd.addAll(children);
								}
							}	
						}
					}
					for (Object object : toadd) {
						if (object instanceof FavoritesNode) {
							favorites.add((FavoritesNode) object);
						}
					}
				}
				// Resolution runs in a background job, so the menu action returns at once.
				Job job= new FoundationJob(Messages.FavoritesAdapterFactory_REFRESHING_FAVORITES_JOB_NAME) {
					protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
						FavoritesManager.getInstance().resolveModelObjects(favorites, true, monitor);
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
			if ("jazz.rename".equals(key)) { //$NON-NLS-1$
				// Same throwaway-action pattern as in canDoOperation, but the delegate gets the
				// active part before the selection, and runs only if it enabled the action.
				Action action= new Action() {};
				RenameFavoritesFolderAction actionDelegate= new RenameFavoritesFolderAction();
				actionDelegate.setActivePart(action, site.getPage().getActivePart());
				actionDelegate.selectionChanged(action, selection);
				if (action.isEnabled()) {
					actionDelegate.run(action);
				}
			}
		}
		
		/**
		 * Only delete supplies its own label; every other key returns null.
		 */
		public String getLabel(String key) {
			if (DELETE.equals(key)) {
				return Messages.FavoritesAdapterFactory_REMOVE_FAVORITES;
			}
			return null;
		}
	}
	
	/**
	 * Schedules the open and returns immediately; the result is always true, whatever the job
	 * later does.
	 */
	public static boolean open(final IWorkbenchSite site, final IStructuredSelection selection) {
		boolean opened= true;
				FoundationJob job= new FoundationJob(Messages.FavoritesAdapterFactory_OPEN_FAVORITES) {
					protected IStatus runProtected(IProgressMonitor monitor) {
						// Two work units per element. A URIFavorite spends both on opening, and
						// any other node spends one on creating the reference and one on opening
						// it; folders spend none.
						SubMonitor subMonitor= SubMonitor.convert(monitor, selection.size()*2);
							StandardContextProvider context= new StandardContextProvider(null);
							IShellProvider shellProvider= null;
							// Uses the site as the shell provider when one is given, otherwise
							// FoundationUIUtils; if neither yields a provider, nothing is opened.
							if (site != null)
								shellProvider= site;
							else
								shellProvider= FoundationUIUtils.getShellProvider();
							if (shellProvider != null) {
								context.setUIContext(shellProvider.getShell());
								for (Iterator iter = selection.iterator(); iter.hasNext();) {
									Object object = iter.next();
									if (object instanceof FavoritesFolder) {
										continue;
									}
									if (object instanceof URIFavorite) {
										URIFavorite favorite = (URIFavorite) object;
										IStatus status = Hyperlinks.open(favorite.uri(), context, subMonitor.newChild(2));
										if (!status.isOK()) {
											Throwable exception = status.getException();
											// Not-found and permission failures show a message and
											// end the job with OK, leaving later selected elements
											// unopened; any other failure returns its status and
											// also stops the loop.
											if (exception instanceof ItemNotFoundException) {
												openInformation(Messages.FavoritesAdapterFactory_OPEN,Messages.FavoritesAdapterFactory_NOT_FOUND);
												return Status.OK_STATUS;
											}
											if (exception instanceof PermissionDeniedException) {
												openInformation(Messages.FavoritesAdapterFactory_OPEN,Messages.FavoritesAdapterFactory_PERMISSION_DENIED);
												return Status.OK_STATUS;
											}
											return status;
										}
									}
									else {
										// Non-URI nodes are first turned into a reference; a null
										// reference is reported as not found and the loop goes on,
										// and the open status here is not checked.
										URIReference reference= Hyperlinks.create(object, subMonitor.newChild(1));
										IProgressMonitor child = subMonitor.newChild(1);
										if (reference != null) {
											Hyperlinks.open(reference.getURI(), context, child);
										}
										else {
											openInformation(Messages.FavoritesAdapterFactory_OPEN,Messages.FavoritesAdapterFactory_NOT_FOUND);
										}
									}
								}
							}
						return Status.OK_STATUS;
					}
				};
				// Marked as a user job so its progress is shown to the user.
				job.setUser(true);
				job.schedule();
		return opened;
	}

	/**
	 * Display.getCurrent() is null off the UI thread, so there the dialog is postponed to a system
	 * UI job; on the UI thread it opens directly.
	 */
	private static void openInformation(final String title, final String message) {
		if (Display.getCurrent() == null) {
			Job job= new FoundationUIJob(message){
				
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					openItemNotFoundDialogInUI(title, message);
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
		else {
			openItemNotFoundDialogInUI(title, message);
		}
	}

	/**
	 * Parent shell is the active window, else the first workbench window, else null.
	 */
	private static void openItemNotFoundDialogInUI(String title, String message) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
		if (window == null && workbench.getWorkbenchWindowCount() > 0) {
			window= workbench.getWorkbenchWindows()[0];
		}
		MessageDialog.openInformation(window != null ? window.getShell(): null, title, message);
	}

	/**
	 * @see IAdapterFactory#getAdapter(Object, Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Only FavoritesNode objects are adapted, and only when the requested type is
		// IMenuOperationTarget or a subtype of it.
		if (adaptableObject instanceof FavoritesNode) {
			if (IMenuOperationTarget.class.isAssignableFrom(adapterType)) {
				return new FavoritesOperationTarget();
			}
		}
		return null;
	}
	
	/**
	 * @see IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		// Declares the one adapter type this factory offers.
		return new Class[] {
			IMenuOperationTarget.class,
		};
	}

}

/*
 * Backs a favorites tree in the navigator with the FavoritesManager singleton's root as the model,
 * lazily building a content provider, a sorter and a label provider that shows a resolved model
 * object's label and writes it back into the favorite. A listener registered in the constructor
 * turns manager add, remove and change events into viewer refreshes on UI jobs, and queues
 * unresolved favorites for background resolution. Drag and drop is checked by validateDrop and
 * getSupportedOperationsForSelection and carried out by performDrop on a background job. setViewer
 * must run before refreshes take effect, and dispose unregisters the listener and stores the
 * favorites.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.collaboration.ui.context.ICollaborationContextProvider;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.IFavoritesListener;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.foundation.rcp.ui.internal.favorites.FavoritesContentProvider;
import com.ibm.team.foundation.rcp.ui.internal.favorites.FavoritesLabelProvider;
import com.ibm.team.foundation.rcp.ui.internal.favorites.IViewerSettable;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.actions.AddFavoritesFolderAction;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.internal.ObjectActionContributorManager;

public class FavoritesDomainImplementation implements IViewerSettable, IShellProvider {
    
    /**
     * Null until setViewer runs; internalRefresh skips its work while it is null or disposed, but
     * the selection provider below dereferences it without a check.
     */
    private TreeViewer fViewer;
	private ITreePathLabelProvider fLabelProvider;  
	private ViewerSorter fSorter;
	
	/**
	 * Delegate of fStandardLabelProvider: for an IModelAccessor with a resolved model instance it
	 * uses the standard label of that model object, and it falls back to the favorites label when
	 * there is no instance, the text is null or it is empty.
	 */
	@SuppressWarnings("unchecked") 
	private FavoritesLabelProvider fModelAccessorAwareLabelProvider = new FavoritesLabelProvider() {
		
		// Shadows the outer field of the same name inside this anonymous class; it labels the raw
		// model objects, not the favorites.
		private StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		
		@Override
		public String getText(Object element) {
			if (element instanceof IModelAccessor) {
				IModelAccessor modelAccessor = (IModelAccessor) element;
				Object modelInstance = modelAccessor.getModelInstance();
				if (modelInstance != null) {
					String text = fStandardLabelProvider.getText(modelInstance);
					if (text != null && text.length() > 0) {
						return text;
					}
				}
			}
			return super.getText(element);
		}
		
	};
	
	/**
	 * Wraps the model-accessor-aware provider above; getLabelProvider puts it inside a
	 * DecoratingLabelProvider, and dispose releases it.
	 */
	@SuppressWarnings("unchecked")
	private StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(fModelAccessorAwareLabelProvider, new ElementRemovedNotifierImpl()) {
	    
        @Override
        public void updateLabel(ViewerLabel label, Object element) {
            super.updateLabel(label, element);
            if (element instanceof URIFavorite) {
                URIFavorite favorite = (URIFavorite) element;
                // keep the favorite's stored text in sync with the computed label
                if (favorite.getText() == null || !favorite.getText().equals(label.getText())) {
                    favorite.setText(label.getText());
                    // store later rather than immediately
                    FavoritesManager.getInstance().deferredStore();
                }
            }
        }

        @Override
        public void invokeDecorators(ViewerLabel label, Object element) {
            // Decorators may change the text, so it is saved and restored: only text changes made
            // by decorators are discarded, and other label attributes they set are kept.
            String text = label.getText(); // save it
            super.invokeDecorators(label, element);
            label.setText(text); // put it back
        }
	};
	
	private ITreePathContentProvider fContentProvider;
	private IViewerSettable fViewerSettable;
	
    /**
     * Registered in the constructor and removed in dispose; each callback only schedules or calls
     * internalRefresh, which does the viewer work on a UI job.
     */
    IFavoritesListener fListener = new IFavoritesListener() {
    
		// Refreshes the parents of the new nodes and passes the nodes as the reveal list so they
		// end up selected; the set collapses duplicates, so three nodes added to one folder
		// refresh that folder once.
		public void favoritesAdded(final List nodes) {
			new FoundationUIJob(Messages.FavoritesDomainImplementation_COMPUTING_LABELS_JOB_NAME) {
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					Set parents = new HashSet();
					for (Iterator iter = nodes.iterator(); iter.hasNext();) {
						FavoritesNode node = (FavoritesNode) iter.next();
                        parents.add(node.getParent());
                    }
					internalRefresh(parents,nodes);
					return Status.OK_STATUS;
				}
			}.schedule();
		}
    
		// Only the parents are refreshed and nothing is revealed, since the removed nodes no
		// longer appear under them.
		public void favoritesRemoved(List nodes) {
			Set parents = new HashSet();
			for (Iterator iter = nodes.iterator(); iter.hasNext();) {
				FavoritesNode node = (FavoritesNode) iter.next();
				parents.add(node.getParent());
			}
			internalRefresh(parents,null);
		}
		
		// Changed nodes are refreshed themselves rather than their parents.
		public void favoritesChanged(List nodes) {
			internalRefresh(nodes,null);
		}
		
    };
    
    
    /**
     * Handed to the object action contributors in contributeContextMenuActions. It reports only
     * elements that convertToModel replaced: a selection of a folder and a resolved favorite
     * yields a one-element selection holding the model object. setSelection ignores its argument.
     */
    ISelectionProvider fFavoritesSelectionProvider = new ISelectionProvider() {
    
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			fViewer.addSelectionChangedListener(listener);
		}
    
		public ISelection getSelection() {
			IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
			List<Object> converted = new ArrayList<Object>();
			for (Iterator<?> itr = selection.iterator(); itr.hasNext();) {
				Object next = itr.next();
				Object convert = convertToModel(next);
				// Identity test: convertToModel returns its argument unchanged when there is no
				// model instance, so such elements are left out.
				if (next != convert) {
					converted.add(convert);
				}
			}
			return new StructuredSelection(converted);
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			fViewer.removeSelectionChangedListener(listener);
		}
    
		public void setSelection(ISelection selection) {
			
		}
    
    };

	private IWorkbenchPart fWorkbenchPart;

    /**
     * Registers with the manager at once, so each instance must be disposed to stop receiving
     * events.
     */
    public FavoritesDomainImplementation(IViewerSettable settable) {
    	fViewerSettable = settable;
        FavoritesManager.getInstance().addListener(fListener);
    }
    
    /**
     * Returns the resolved model instance of a URIFavorite, otherwise the argument itself; callers
     * rely on that identity to tell converted elements apart.
     */
    public Object convertToModel(Object next) {
		if (next instanceof URIFavorite) {
			URIFavorite favorite = (URIFavorite) next;
			if (favorite.getModelInstance() != null) {
				return favorite.getModelInstance();
			}			
		}
		return next;
	}

	/**
	 * Created on first use and cached for later calls.
	 */
	public ViewerSorter getSorter() {
		if (fSorter == null) {
			fSorter = new FavoritesContentProvider.FavoritesSorter();
		}
		return fSorter;
	}
    
    /**
     * The IOException from store is logged and not rethrown, so the providers are still disposed.
     * The two provider fields are nulled so the getters would build new ones, while
     * fStandardLabelProvider is disposed without being recreated.
     */
    public void dispose() {
    	FavoritesManager.getInstance().removeListener(fListener);
    	try {
    	    FavoritesManager.getInstance().store();
    	    
        } catch (IOException e) {
            WorkItemRCPUIPlugin.getDefault().log("Error while storing favorites", e); //$NON-NLS-1$
        }
    	if (fLabelProvider != null) {
			fLabelProvider.dispose();
		}
		fLabelProvider = null;
		if (fContentProvider != null) {
			fContentProvider.dispose();
		}
		fContentProvider = null;
		fStandardLabelProvider.dispose();
    }

	/**
	 * Keeps the viewer for refreshes and selection, and forwards it to the wrapped settable passed
	 * to the constructor.
	 */
	public void setViewer(TreeViewer viewer) {
		this.fViewer = viewer;
		fViewerSettable.setViewer(fViewer);
	}

	public void configure(IWorkbenchPart workbenchPart, Category category, IConnectedProjectAreaRegistry registry) {
		// do nothing
		
	}

	/**
	 * Membership is decided by type alone: any FavoritesNode belongs to this domain.
	 */
	public boolean contains(Object element) {
		return element instanceof FavoritesNode;
	}

	/**
	 * The content provider receives this object as its IViewerSettable.
	 */
	public ITreePathContentProvider getContentProvider() {
		if (fContentProvider == null) {
			fContentProvider = new FavoritesContentProvider(this);
		}
		return fContentProvider;
	}

	public ITreePathLabelProvider getLabelProvider() {
		if (fLabelProvider == null) {
			// The null decorator leaves all label work to fStandardLabelProvider.
			fLabelProvider = new DecoratingLabelProvider(fStandardLabelProvider, null);
		}
		return fLabelProvider;
	}

	public Object getRoot() {
		return FavoritesManager.getInstance().getFavorites();
	}

	/**
	 * The drop folder is the target itself, or the parent of a non-folder node; any non-favorites
	 * target is rejected. Every selected item must be addable, and a node is rejected when
	 * parentPathContainsNode reports it on the new parent's path. An empty selection passes.
	 */
	public boolean validateDrop(Object target, IStructuredSelection selection, IStructuredSelection originalSelection, int operation) {
		FavoritesManager favoritesManager = FavoritesManager.getInstance();
		
        FavoritesFolder newParent;
		if (target instanceof FavoritesFolder) {
			newParent = (FavoritesFolder) target;
		} else if (target instanceof FavoritesNode) {
			newParent = ((FavoritesNode) target).getParent();
		} else {
			// target is not a favorites node
			return false;
		}
		
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			Object next = iter.next();
			if (!favoritesManager.canAddToFavorites(next)) {
				return false;
			}
			if (next instanceof FavoritesNode) {
				FavoritesNode node = (FavoritesNode) next;
				
				// check for dragging parent into child folder
				if (favoritesManager.parentPathContainsNode(newParent, node)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Example: two favorites give MOVE, a favorite plus any other object gives LINK, and the root
	 * anywhere in the selection gives NONE at once; an empty selection gives MOVE.
	 */
	public int getSupportedOperationsForSelection(IStructuredSelection selection) {
		/*
		 * returns MOVE if the selection is all Favorites, LINK otherwise
		 */

		// Assume selection is all Favorites
		boolean isOnlyFavorite = true;
		
		// Iterate through selection
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			Object o = iter.next();
			
			// If a selection is the root node,
			if (o == this.getRoot()){
				// no operation allowed
				return DND.DROP_NONE;
			}

			// if there is a non-favorites node in the selection,
			if (!(o instanceof FavoritesNode)){
				// The selection is not only favorites
				isOnlyFavorite = false;
			}
		}
		
		// If the selection contains a non-favorites item,
		if (!isOnlyFavorite) {
			return DND.DROP_LINK;
		} else {
			// Otherwise, return MOVE
			return DND.DROP_MOVE;
		}
	}

	/**
	 * The drop runs on a background job and this method returns false at once, so the outcome is
	 * not reported through the return value.
	 */
	public boolean performDrop(final Object target, final IStructuredSelection structuredSelection, final IStructuredSelection originalSelection,
			int operation) {
		new FoundationJob(Messages.FavoritesDomainImplementation_DROPPING_INTO_FAVORITES_JOB_NAME) {
			protected IStatus runProtected(IProgressMonitor monitor) {
				FavoritesFolder parent;
				FavoritesNode below;
				IContributorHandle contributor = null;
				// For a contributor favorite the URI is resolved to a contributor handle; a
				// CoreException, a bad URI or a non-contributor result is ignored and leaves
				// contributor null, so the drop becomes an ordinary add. New items go into the
				// favorite's parent, placed relative to it through below.
				if (target instanceof URIFavorite) {
					URIFavorite favorite = (URIFavorite) target;
					if ("com.ibm.team.repository.Contributor".equals(favorite.getFavoriteType())) { //$NON-NLS-1$
						try {
							String uri = favorite.getUri();
							if (uri != null && !"".equals(uri)) { //$NON-NLS-1$
								Object object = Hyperlinks.resolve(new URI(uri), null, monitor);
								if (object instanceof IContributorHandle) {
									contributor = (IContributorHandle) object;
								}
							}
						} catch (CoreException e) {
						} catch (URISyntaxException e) {
						}
					}
					parent = ((URIFavorite) target).getParent();
					below = favorite;
				} else {
					// Any target that is not a URIFavorite is cast to FavoritesFolder and items
					// are added with no anchor.
					parent = (FavoritesFolder) target;
					below = null;
				}
				
				final List<Object> itemsToAdd;
				// The two selections are paired by index, so originalSelection must hold at least
				// as many elements as structuredSelection. Where the original element is a
				// FavoritesNode, that node is passed instead of its counterpart in
				// structuredSelection.
				if (originalSelection != null) {
					itemsToAdd = new ArrayList<Object>(structuredSelection.size());
					Object[] structuredArray = structuredSelection.toArray();
					Object[] originalArray = originalSelection.toArray();
					for (int i = 0; i < structuredArray.length; i++) {
						if (originalArray[i] instanceof FavoritesNode) {
							itemsToAdd.add(originalArray[i]);
						} else {
							itemsToAdd.add(structuredArray[i]);
						}
					}
				} else {
					itemsToAdd = structuredSelection.toList();
				}

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				
				// With a contributor target the dropped items become topics of a contact request
				// instead of favorites; nothing is added and the outer job returns OK while the
				// inner system job runs.
				if (contributor != null) {
					final Collection<IContributorHandle> contributors = Collections.singleton(contributor);
					final Collection<URIReference> collection = new ArrayList<URIReference>(structuredSelection.size());
					final Iterator iterator = structuredSelection.iterator();
					
					Job job = new FoundationJob(Messages.FavoritesDomainImplementation_CONTACT_CONTRIBUTORS_JOB_NAME) {
						protected IStatus runProtected(IProgressMonitor monitor) {
							
							Object next = null;
							
							while (iterator.hasNext()) {
								next = iterator.next();
								// Items for which Hyperlinks.create returns null are left out of
								// the topics.
								URIReference reference = Hyperlinks.create(next, monitor);
								if (reference != null) {
									collection.add(reference);
								}
							}
							
							// contact the contributor with the dropped items as topics
							return CollaborationUI.contactContributors(fWorkbenchPart, contributors, new ICollaborationContextProvider() {
								
								public Collection<URIReference> getTopics(Collection<CollaborationUser> users, IProgressMonitor monitor) {
									return collection;
								}
								
								public CollaborationData getContext(Collection<CollaborationUser> users, IProgressMonitor monitor) {
									// no additional context
									return null;
								}
								
							}, monitor);
							
						}
					};
					job.setSystem(true);
					job.schedule();
					return Status.OK_STATUS;
				}
				
				// Add first, then warn about items not added, then resolve the added ones in the
				// background; with no workbench part getShell returns null and no dialog is shown.
				List<FavoritesNode> addedItems = FavoritesManager.getInstance().addItemsToFavorites(parent, itemsToAdd, below, monitor);
				notifyDuplicates(getShell(), itemsToAdd, addedItems);
				resolve(addedItems);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		return false;
	}

	/**
	 * Object actions see the model-converted selection from fFavoritesSelectionProvider; the
	 * new-folder action is added only when exactly one folder is selected.
	 */
	public void contributeContextMenuActions(IMenuManager menuManager, IStructuredSelection selection) {
		ObjectActionContributorManager.getManager().contributeObjectActions(fWorkbenchPart, menuManager, fFavoritesSelectionProvider);
		
		if (selection.size() == 1 && selection.getFirstElement() instanceof FavoritesFolder) {
			menuManager.appendToGroup("jazz.new.group", //$NON-NLS-1$
					new AddFavoritesFolderAction(fViewer, this, selection));
		}
		
	}

	public void setWorkbenchPart(IWorkbenchPart workbenchPart) {
		this.fWorkbenchPart = workbenchPart;
	}

	/**
	 * Null until setWorkbenchPart has been called.
	 */
	public Shell getShell() {
		if (fWorkbenchPart == null) {
			return null;
		}
		return fWorkbenchPart.getSite().getShell();
	}
	
	/**
	 * check if any of the elements in toadd were not added and notify the user of the duplicates not added
	 * @param shell 
	 * 
	 * @param toadd elements attempting to be added
	 * @param added list of all nodes corresponding to elements in toadd
	 */
	public static void notifyDuplicates(final Shell shell, final List toadd, final List added) {
		// Without a shell no dialog can be opened, so both checks are skipped.
		if (shell == null) {
			// nothing to show to the user
			return;
		}
		// A current display means this thread is a UI thread and dialogs can open now; otherwise
		// the same work is scheduled as a system UI job.
		if (Display.getCurrent() != null) {
			internalNotifyDuplicates(shell, toadd, added);
		}
		else {
			FoundationUIJob  job = new FoundationUIJob (Messages.FavoritesDomainImplementation_NOTIFY_DUPLICATE_JOB_NAME) {
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					internalNotifyDuplicates(shell, toadd, added);
					return Status.OK_STATUS;
				};
			};
			job.setSystem(true);
			job.schedule();
		}
	}

	private static void internalNotifyDuplicates(final Shell shell, final List toadd, final List added) {
		// Example: five items offered and three added gives notAdded = 2 and the formatted plural
		// message; exactly one gives the fixed single message.
		if (added.size() < toadd.size()) {
			int notAdded = toadd.size() - added.size();
			String msg;
			if (notAdded == 1) {
				msg = Messages.FavoritesDomainImplementation_ONE_EXISTING; 
			} else {
				msg = NLS.bind(Messages.FavoritesDomainImplementation_MORE_THAN_ONE_EXISTING_FORMAT, new Object[] { Integer.valueOf(notAdded) });
			}
			String title = Messages.FavoritesDomainImplementation_PREVENTING_DUPLICATES_DIALOG_TITLE; 
			MessageDialog.openWarning(shell, title, msg);
		}
		
		// Separately counts added favorites whose model instance is an Exception; any such
		// favorite raises an error dialog, which can follow the duplicate warning.
		int exceptions = 0;
		for (Iterator itr = added.iterator(); itr.hasNext();) {
			Object next = itr.next();
			if (next instanceof URIFavorite) {
				URIFavorite favorite = (URIFavorite) next;
				if (favorite.getModelInstance() instanceof Exception) {
					exceptions++;
				}
			}
		}
		if (exceptions > 0) {
			String title = Messages.FavoritesDomainImplementation_ADD_ERROR_DIALOG_TITLE; 
			String msg = Messages.FavoritesDomainImplementation_ADD_ERROR_DIALOG_MESSAGE; 
			MessageDialog.openError(shell, title, msg);
		}
	}
	
	/**
	 * An empty list schedules nothing; otherwise the manager resolves the model objects on a
	 * background job.
	 */
	private void resolve(final List<FavoritesNode> favorites) {
		if (favorites.isEmpty()) {
			return;
		}
		new FoundationJob(Messages.FavoritesDomainImplementation_RESOLVING_FAVORITES_JOB_NAME) {
			protected IStatus runProtected(IProgressMonitor monitor) {
				FavoritesManager.getInstance().resolveModelObjects(favorites, monitor);
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * An empty collection schedules no job; the reveal list may be null.
	 */
	private void internalRefresh(final Collection nodes, final List<?> reveal) {
		if (nodes.isEmpty()) {
			return;
		}
		new FoundationUIJob(Messages.FavoritesDomainImplementation_APPLYING_CHANGES_JOB_NAME) {
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				// The job may run after the view is closed, so a missing or disposed viewer makes
				// it a no-op that still returns OK.
				if (fViewer != null && !fViewer.getControl().isDisposed()) {
					List<FavoritesNode> toResolve = new ArrayList<FavoritesNode>();
					for (Iterator iter = nodes.iterator(); iter.hasNext();) {
						Object next = iter.next();
						if (next instanceof URIFavorite) {
							URIFavorite favorite = (URIFavorite) next;
							// Favorites with no model instance and a URI the manager can resolve
							// are queued, and each node is refreshed with label updates whether or
							// not it is queued.
							if (favorite.getModelInstance() == null && FavoritesManager.getInstance().canResolve(favorite.uri())) {
								toResolve.add(favorite);
							}
						}
						fViewer.refresh(next, true);
				    }
					
					resolve(toResolve);
					// The selection is set after the refreshes so that newly added nodes are
					// present in the tree when they are revealed.
					if (reveal != null && !reveal.isEmpty()) {
						fViewer.setSelection(new StructuredSelection(reveal), true);
					}	
					
					return Status.OK_STATUS;
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
}

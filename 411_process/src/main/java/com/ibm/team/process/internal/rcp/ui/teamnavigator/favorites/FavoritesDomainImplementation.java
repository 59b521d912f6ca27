/*
 * Connects the shared favorites store to a navigator tree. It supplies the tree's root, content,
 * label and sorter objects, and it refreshes the viewer whenever the favorites store reports
 * added, removed or changed nodes. The constructor registers a listener with the FavoritesManager
 * singleton, and dispose removes it and then saves the favorites. A drop runs in a background job
 * that does one of two things: it asks the collaboration UI to contact a contributor favorite, or
 * it adds the dropped items, warns about items that were skipped or failed, and resolves the new
 * nodes in a further job. Viewer updates run as UI jobs that first check the viewer set by
 * setViewer is still alive.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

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
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.util.NLS;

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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The viewer given to setViewer is passed on to the wrapped IViewerSettable, and the shell comes
 * from the workbench part set by setWorkbenchPart.
 */
public class FavoritesDomainImplementation implements IViewerSettable, IShellProvider {

    /**
     * Stays null until setViewer runs. internalRefresh checks for null, but the selection provider
     * below uses it without a check.
     */
    private TreeViewer fViewer;
	private ITreePathLabelProvider fLabelProvider;
	/**
	 * Prefers the model's own label. For an IModelAccessor with a non-null model instance, the
	 * model's standard label is used. If that label is null or empty, or there is no model
	 * instance, the favorites label is used instead. For example, a model whose label is "" falls
	 * back to super.getText.
	 */
	private FavoritesLabelProvider fModelAccessorAwareLabelProvider = new FavoritesLabelProvider() {
		// A separate StandardLabelProvider used only to name model instances. It is distinct from
		// the outer fStandardLabelProvider field, which wraps this whole provider.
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
	 * Wraps the accessor-aware provider above. getLabelProvider wraps this one again in a
	 * DecoratingLabelProvider, and dispose releases it.
	 */
	private StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(fModelAccessorAwareLabelProvider, new ElementRemovedNotifierImpl()) {
		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			super.updateLabel(label, element); //give model label provider chance to set the name
			
			// Copies the resolved label into the favorite so the stored text can be shown without
			// resolving the model again. A deferred store is scheduled only when the text is
			// missing or differs, so repeated updates with the same label do not trigger another
			// save.
			if (element instanceof URIFavorite) {
	  			URIFavorite favorite = (URIFavorite) element;
	  			if (favorite.getText() == null || !favorite.getText().equals(label.getText())) {
	  				favorite.setText(label.getText());  //update our per-favorite label so that we do not have to resolive the name when we restart
	  				FavoritesManager.getInstance().deferredStore(); //now save our label update
	  			}
			}
		}

		// Override invoke decorators as we don't want the base one to set the text,
		// we want the 'favorites' label providers above to do that for us
		@Override
		public void invokeDecorators(ViewerLabel label, Object element) {
			// Keeps the text chosen by the favorites providers and restores it after the base
			// decorators run, so decorators can still change other parts of the label but not its
			// text.
			String text = label.getText();
			super.invokeDecorators(label, element);
			label.setText(text);
		}
	};
    private ITreePathContentProvider fContentProvider;
    private IViewerSettable fViewerSettable;
    /**
     * Added nodes refresh their parents and then become the selection. Removed nodes refresh only
     * their former parents. Changed nodes refresh themselves. Additions pass through an extra UI
     * job before internalRefresh schedules its own UI job.
     */
    IFavoritesListener fListener = new IFavoritesListener() {
        public void favoritesAdded(final List nodes) {
        	new FoundationUIJob(Messages.FavoritesDomainImplementation_COMPUTING_LABELS_JOB_NAME) {
				@Override
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					// The set removes duplicate parents, so three nodes added to one folder cause
					// a single refresh of that folder.
					Set parents = new HashSet();
					for (Iterator iter = nodes.iterator(); iter.hasNext();) {
						FavoritesNode node = (FavoritesNode) iter.next();
						parents.add(node.getParent());
					}
					internalRefresh(parents, nodes);
					return Status.OK_STATUS;
				}
       	}.schedule();
        }

        public void favoritesRemoved(List nodes) {
            // Removed nodes are not passed as the reveal list, because they are no longer in the
            // tree to select.
            Set parents = new HashSet();
            for (Iterator iter = nodes.iterator(); iter.hasNext();) {
                FavoritesNode node = (FavoritesNode) iter.next();
                parents.add(node.getParent());
            }
            internalRefresh(parents, null);
        }

        public void favoritesChanged(List nodes) {
            internalRefresh(nodes, null);
        }
    };
    
    /**
     * Gives object contributions the model objects behind the tree selection. getSelection keeps
     * only elements that convertToModel actually replaced. For example, selecting a folder and a
     * resolved URI favorite yields a one-element selection holding that favorite's model instance.
     * setSelection ignores its argument.
     */
    ISelectionProvider fFavoritesSelectionProvider = new ISelectionProvider() {
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            fViewer.addSelectionChangedListener(listener);
        }

        public ISelection getSelection() {
            IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
            List<Object> converted = new ArrayList<Object>();
            for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
                Object next = iterator.next();
                Object convert = convertToModel(next);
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
	private ViewerSorter fSorter;

    /**
     * Registration here must be matched by dispose, which unregisters the same listener.
     */
    public FavoritesDomainImplementation(IViewerSettable settable) {
        fViewerSettable = settable;
        FavoritesManager.getInstance().addListener(fListener);
    }
    
    /**
     * Get the model item for a given favorites node.
     * @param next the element to convert
     * @return the model instance of the favorite, or the element itself if there is none
     */
    public Object convertToModel(Object next) {
        // Only a URIFavorite with a non-null model instance is replaced. Any such instance is
        // returned, including an Exception, which internalNotifyDuplicates treats as a failed add.
        if (next instanceof URIFavorite) {
            URIFavorite favorite = (URIFavorite) next;
            if (favorite.getModelInstance() != null)
                return favorite.getModelInstance();
        }
        return next;
    }
    
	/**
	 * Created on first use and then reused for every later call.
	 */
	public ViewerSorter getSorter() {
		if (fSorter == null)
			fSorter = new FavoritesContentProvider.FavoritesSorter();
		return fSorter;
	}
	
    /**
     * A failed store is logged rather than rethrown, so the providers are still disposed
     * afterwards.
     */
    public void dispose() {
        FavoritesManager.getInstance().removeListener(fListener);
        try {
            FavoritesManager.getInstance().store();
        } catch (IOException e) {
            ProcessRCPUIPlugin.getDefault().log("Error while storing favorites", e); //$NON-NLS-1$
        }
        
        if (fLabelProvider != null) {
            fLabelProvider.dispose();
        }
        // The fields are cleared so the lazy getters would build new providers.
        fLabelProvider = null;
        if (fContentProvider != null) {
            fContentProvider.dispose();
        }
        fContentProvider = null;
        fStandardLabelProvider.dispose();
    }

    /**
     * Keeps the viewer locally for refreshes and selection, and also forwards it to the settable
     * passed to the constructor.
     */
    public void setViewer(TreeViewer viewer) {
        fViewer = viewer;
        fViewerSettable.setViewer(fViewer);
    }

    public void configure(IWorkbenchPart part, Category category, IConnectedProjectAreaRegistry registry) {
    }

    /**
     * Every FavoritesNode is claimed by this domain, whichever tree it came from.
     */
    public boolean contains(Object element) {
        return element instanceof FavoritesNode;
    }

    public ITreePathContentProvider getContentProvider() {
        if (fContentProvider == null)
            fContentProvider = new FavoritesContentProvider(this);
        return fContentProvider;
    }

    public ITreePathLabelProvider getLabelProvider() {
        if (fLabelProvider == null)
            fLabelProvider = new DecoratingLabelProvider(fStandardLabelProvider, null);
        return fLabelProvider;
    }

    /**
     * getSupportedOperationsForSelection compares against this object by identity to detect the
     * root.
     */
    public Object getRoot() {
        return FavoritesManager.getInstance().getFavorites();
    }

    /**
     * A folder target receives the drop itself, a node target drops into that node's parent
     * folder, and any other target is rejected. Each dragged element must be accepted by
     * canAddToFavorites. A dragged node is also rejected when the manager reports it on the parent
     * path of the destination folder, for example when a folder is dropped onto a favorite inside
     * itself.
     */
    public boolean validateDrop(Object target, IStructuredSelection selection, IStructuredSelection originalSelection, int operation) {
        FavoritesManager fm = FavoritesManager.getInstance();
        FavoritesFolder newParent = null;
        if (target instanceof FavoritesFolder) {
            newParent = (FavoritesFolder) target;
        }
        else if (target instanceof FavoritesNode) {
            newParent = ((FavoritesNode) target).getParent();
        }
        else {
            return false;
        }
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (!fm.canAddToFavorites(element)) 
                return false;
            else if (element instanceof FavoritesNode && fm.parentPathContainsNode(newParent, (FavoritesNode) element))
                return false;
        }
        return true;
    }
    
	/**
	 * If the selection contains the root, no operation is allowed. If every element is a
	 * FavoritesNode, the selection is moved; if any element is not, it is linked. An empty
	 * selection yields move, because isOnlyFavorite stays true.
	 */
	public int getSupportedOperationsForSelection(IStructuredSelection selection) {
		boolean isOnlyFavorite = true;
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Object next = iterator.next();
			if (next == getRoot())
				return DND.DROP_NONE; //root cannot be moved
			if (!(next instanceof FavoritesNode))
				isOnlyFavorite = false;
		}
		if (isOnlyFavorite)
			return DND.DROP_MOVE;
	    return DND.DROP_LINK;
	}
	
    public boolean performDrop(final Object target, final IStructuredSelection structuredSelection, 
    		final IStructuredSelection originalSelection, int operation) {
        
        // The actual work happens in a background job. The boolean returned to the drop framework
        // does not reflect whether that job succeeds.
        new FoundationJob(Messages.FavoritesDomainImplementation_DROPPING_INTO_FAVORITES_JOB_NAME) {

            protected IStatus runProtected(IProgressMonitor monitor) {
            	// First decide if we are adding a contributor and what the parent should be
            	IContributorHandle contributor = null;
            	FavoritesFolder parent;
            	URIFavorite favorite = null;
                // When the target is not a URIFavorite, it is cast to FavoritesFolder, relying on
                // validateDrop having accepted only folder or node targets.
                if (target instanceof URIFavorite) {
                	// we have added before a favorite node
                	URIFavorite targetFavorite = (URIFavorite) target;
                	
                	// Only favorites of this type are resolved. A null or empty URI skips
                	// resolution, and the drop then becomes an ordinary add.
                	if ("com.ibm.team.repository.Contributor".equals(targetFavorite.getFavoriteType())) { //$NON-NLS-1$
                    	// This is a contributor, we should check that we can resolve it
		                try {
		                	String uri = targetFavorite.getUri();
		                	if (uri != null && !"".equals(uri)) { //$NON-NLS-1$
			                	Object object = Hyperlinks.resolve(new URI(uri), null, monitor);
			            	    if (object instanceof IContributorHandle) {
			            	        contributor = (IContributorHandle) object;
			            	    }
		                	}
		                } catch (CoreException e) {
		            		// Permission denied ends the whole drop with an OK status after
		            		// informing the user, so nothing is added. Any other CoreException
		            		// leaves contributor null, and the items are added normally.
		            		IStatus status = e.getStatus();
		            		if (status != null && status.getException() instanceof PermissionDeniedException) {
		            			// Inform the user that this is not going to work.
		                        openPermissionDeniedDialog(Messages.FavoritesDomainImplementation_CONTRIBUTOR);
		                        return Status.OK_STATUS;
		            		}
		            		// Otherwise ignore it, an unresolved contributor is not contacted
		                } catch (URISyntaxException e) {
		                	// Ignore this, an invalid URI is not treated as a contributor
		                }
                	}
                    // The target favorite is passed to addItemsToFavorites along with its folder,
                    // so the manager can place the new items relative to that node.
                    parent = targetFavorite.getParent();
                    favorite = targetFavorite;
                }
                else {
                	// Dropped onto a folder
                    parent = (FavoritesFolder) target;
                }

                // Now work out which objects we want to add for each of the dropped ones
                List<Object> itemsToAdd;
                // The two selections are paired by index. At each index, a FavoritesNode from the
                // original selection wins; otherwise the converted element is used. For example,
                // structured [X, Y] with original [node N, Z] gives [N, Y]. This assumes the
                // original selection is at least as long as the structured one.
                if (originalSelection != null) {
	                // we came from a different selection. Use the orignal objects
	                // for all elements that are not favorites, but give us a new favorites
	                int s = structuredSelection.size();
	                itemsToAdd = new ArrayList(s);
	                Object[] structuredArray = structuredSelection.toArray();
	                Object[] originalArray = originalSelection.toArray();
	                for(int i = 0; i < structuredArray.length; i++) {
	                	if (originalArray[i] instanceof FavoritesNode) {
	                        itemsToAdd.add(originalArray[i]);
	                	} else {
	                        itemsToAdd.add(structuredArray[i]);
	                	}
	                }
                } else {
                	// lets go with the option to add everything
                    itemsToAdd = structuredSelection.toList();
                }
                
                // Checked before anything is changed, so a cancelled drop leaves the favorites
                // untouched.
                if (monitor.isCanceled())
                	return Status.CANCEL_STATUS;
                
                // When dropping onto a resolved contributor, nothing is added to favorites.
                // Instead, each dropped item from structuredSelection, not itemsToAdd, becomes a
                // topic for contacting that one contributor.
                if (contributor != null) {
                	// We will add this to the list of people to contact, lets do it in the right
                	// order by spawning a job to do this for us
                    final Collection<IContributorHandle> contributors = Collections.singleton(contributor);
                    final Collection<URIReference> collection = new ArrayList<URIReference>(structuredSelection.size());
                    final Iterator iterator = structuredSelection.iterator();
                    // A nested system job that reads the captured iterator only when it runs.
                    // Items for which Hyperlinks.create returns null are left out of the topics.
                    Job job = new FoundationJob(Messages.FavoritesDomainImplementation_CONTACT_CONTRIBUTORS_JOB_NAME) {
                		protected IStatus runProtected(IProgressMonitor monitor) {
		                    while(iterator.hasNext()) {
		                    	URIReference reference = Hyperlinks.create(iterator.next(), monitor);
		                        if (reference != null) {
		                        	collection.add(reference);
		                        }
		                    }

		        			return CollaborationUI.contactContributors(fWorkbenchPart, contributors,
		        					new ICollaborationContextProvider() {
		        					
		        					public Collection<URIReference> getTopics(Collection<CollaborationUser> participants, IProgressMonitor monitor) {
		        						return collection;
		        					}
		        				
		        					public CollaborationData getContext(Collection<CollaborationUser> participants, IProgressMonitor monitor) {
		        						// No extra collaboration context is supplied beyond the
		        						// topics.
		        						return null;
		        					}
		        				
		        				}, monitor);
                    	}
                    };
                    job.setSystem(true);
                    job.schedule();
                } else {
                	// These are normal objects to add so lets do that to our parent and idx
		            List<FavoritesNode> addedItems = FavoritesManager.getInstance().addItemsToFavorites(parent, itemsToAdd, favorite, monitor);
                    FavoritesDomainImplementation.notifyDuplicates(getShell(), itemsToAdd, addedItems);
		            resolve(addedItems);
		
		            // This check comes after the add, so items already added stay in the favorites
		            // even when the job reports cancel.
		            if (monitor.isCanceled())
		                return Status.CANCEL_STATUS;
                }
                return Status.OK_STATUS;
            }
            
        }.schedule();
        
        // False as we really dont want it moved 
        return false;
    }

    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        // Object contributions see model objects through fFavoritesSelectionProvider, not the raw
        // favorites nodes.
        FoundationUIUtils.contributeObjectActions(fWorkbenchPart, manager, fFavoritesSelectionProvider);
        // The new-folder action is offered only when exactly one folder is selected. It goes into
        // the "jazz.new.group" group.
        if (selection.size() == 1 && selection.getFirstElement() instanceof FavoritesFolder) {
            AddFavoritesFolderAction action = new AddFavoritesFolderAction(fViewer, this, selection);
            manager.appendToGroup("jazz.new.group", action); //$NON-NLS-1$
        }
    }

    public void setWorkbenchPart(IWorkbenchPart workbenchPart) {
        fWorkbenchPart = workbenchPart;
    }
    
    public Shell getShell() {
        // Returns null until a workbench part is set, and notifyDuplicates then shows nothing.
        if (fWorkbenchPart == null)
            return null;
        return (fWorkbenchPart).getSite().getShell();
    }
    
	/**
	 * Warns the user about items that were not added, running in the UI thread.
	 * @param shell the parent shell for the dialogs
	 */
	public static void notifyDuplicates(final Shell shell, final List toadd, final List added) {
		// Do nothing if no shell is supplied
		if (shell == null)
			return;

		// A non-null current Display means the caller is on the UI thread, so the dialogs open at
		// once. Otherwise a system UI job opens them later with the same lists.
		if (Display.getCurrent() != null)
			internalNotifyDuplicates(shell, toadd, added);
		else {
			FoundationUIJob job = new FoundationUIJob(Messages.FavoritesDomainImplementation_NOTIFY_DUPLICATE_JOB_NAME) {
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					internalNotifyDuplicates(shell, toadd, added);
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
	}

	private static void internalNotifyDuplicates(final Shell shell, final List toadd, final List added) {
		// The number of skipped items is the size difference between the two lists. For example, 5
		// dropped and 3 added gives 2, which selects the plural message bound with 2. A difference
		// of exactly 1 uses the singular text.
		if (added.size() < toadd.size()) {
			int notAdded = toadd.size() - added.size();
			// Some where not added because they already existed in the favorites
			String msg;
			if (notAdded == 1) {
				msg = Messages.FavoritesDomainImplementation_ONE_EXISTING;
			} else {
				msg = NLS.bind(Messages.FavoritesDomainImplementation_MORE_THAN_ONE_EXISTING_FORMAT, notAdded);
			}
			String title = Messages.FavoritesDomainImplementation_PREVENTING_DUPLICATES_DIALOG_TITLE;
			MessageDialog.openWarning(shell, title, msg);
		}
		// Warn about added favorites whose model instance is an exception
		int exceptions = 0;
		// Counts added favorites whose model instance is an Exception. One gives the singular
		// warning and more than one gives the plural warning. This warning can follow the
		// duplicate warning, so both dialogs may appear one after the other.
		for (Iterator iter = added.iterator(); iter.hasNext();) {
			Object item = (Object) iter.next();
			if (item instanceof URIFavorite) {
				URIFavorite favorite = (URIFavorite) item;
				if (favorite.getModelInstance() instanceof Exception) {
					exceptions++;
				}
			}
		}
		if (exceptions == 1) {
			MessageDialog.openWarning(shell, Messages.FavoritesDomainImplementation_ADD_ITEM_FAVORITES_ERROR, Messages.FavoritesDomainImplementation_ADD_ITEM_FAVORITES_ERROR_DETAIL);
		} else if (exceptions > 1) {
			MessageDialog.openWarning(shell, Messages.FavoritesDomainImplementation_ADD_ITEMS_FAVORITES_ERROR, Messages.FavoritesDomainImplementation_ADD_ITEMS_FAVORITES_ERROR_DETAIL);
		}
	}

	/**
	 * An empty list returns early without scheduling a job. Otherwise the manager resolves model
	 * objects in a background job, so the caller's thread is not blocked.
	 */
	private void resolve(final List<FavoritesNode> favorites) {
        // Do nothing on 0 models
    	if (favorites.isEmpty())
    		return;
        new FoundationJob(Messages.FavoritesDomainImplementation_RESOLVING_FAVORITES_JOB_NAME) {
    		protected IStatus runProtected(IProgressMonitor monitor) {
    	        FavoritesManager.getInstance().resolveModelObjects(favorites, monitor);
    	        return Status.OK_STATUS;
        	}
        }.schedule();
    }
	
	/**
	 * An empty collection schedules nothing. The UI job runs later, so it first checks that the
	 * viewer exists and its control is not disposed. Each node is refreshed together with its
	 * labels. URI favorites that have no model instance yet, but that the manager can resolve, are
	 * collected and resolved in one background job. Finally, a non-empty reveal list becomes the
	 * selection and is scrolled into view.
	 */
	private void internalRefresh(final Collection nodes, final List<?> reveal) {
    	// Do nothing on 0 models
    	if (nodes.isEmpty())
    		return;
		new FoundationUIJob(Messages.FavoritesDomainImplementation_APPLYING_CHANGES_JOB_NAME) {
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
		        // When the viewer is missing or disposed, the job still returns OK but does no
		        // refresh or selection.
		        if (fViewer != null && !fViewer.getControl().isDisposed()) {
					// Because this method is asynchronous we need to verify
					List<FavoritesNode> toResolve = new ArrayList<FavoritesNode>();
					for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			            Object next = iter.next();
			            if (next instanceof URIFavorite) {
			            	URIFavorite favorite = (URIFavorite) next;
			                if (favorite.getModelInstance() == null && FavoritesManager.getInstance().canResolve(favorite.uri())) {
			                    // we reset names of anonymous favorites when we restart, resolve them now
			                	toResolve.add(favorite);
			                }
			            }
			            fViewer.refresh(next, true);
			        }
					resolve(toResolve);
					
			        if (reveal != null && !reveal.isEmpty()) {
			        	fViewer.setSelection(new StructuredSelection(reveal), true);
			        }
		        	return Status.OK_STATUS;
				}
				return Status.OK_STATUS;
			}
    	}.schedule();
    }
	
	private void openPermissionDeniedDialog(final String typeName) {
	    // A null current Display means this is not the UI thread, as when performDrop's background
	    // job calls it, so the dialog is opened from a system UI job.
	    if (Display.getCurrent() == null) {
	    	// this function needs to be run in a UI thread
			Job job = new FoundationUIJob(NLS.bind(Messages.FavoritesDomainImplementation_PERMISSION_DENIED_OPEN, typeName)) {	
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					openPermissionDeniedDialogInUI(typeName);
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
	    } else {
	        openPermissionDeniedDialogInUI(typeName);
	    }
	}

	private void openPermissionDeniedDialogInUI(final String typeName) {
        // Uses the active window's shell, falling back to the first open window when none is
        // active. If no window exists, the dialog gets a null parent shell.
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window == null && workbench.getWorkbenchWindowCount() > 0) {
        	window = workbench.getWorkbenchWindows()[0];
        }
        String message = NLS.bind(Messages.FavoritesDomainImplementation_PERMISSION_DENIED_OPEN, typeName);
        MessageDialog.openInformation(window != null ? window.getShell() : null, 
                Messages.FavoritesDomainImplementation_PERMISSION_DENIED, message);
    }
}

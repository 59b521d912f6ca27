package com.ibm.team.foundation.rcp.core.internal.favorites;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.internal.FoundationRCPCorePlugin;
import com.ibm.team.foundation.rcp.core.internal.HyperlinkHandlerRegistry;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * The favorites manager can be used to modify and access links of favorites.
 */
public class FavoritesManager {
	private static final int DEFERRED_STORE_DELAY = 60000;
	
	private static final FavoritesManager INSTANCE = new FavoritesManager();
	/**
	 * These values select which listener method fireFavoriteChangedEvent calls.
	 */
	private static final int ADDED = 0;
	private static final int REMOVED = 1;
	protected static final int CHANGED = 2;
	
	private FavoritesNode fFavorites;
	private ListenerList fListeners = new ListenerList();
	private final Object fgLock = new Object();
	private boolean fIsScheduled = false;
	private Object fDeferredStoreMutex = new Object();
	private Job fDeferredStoreJob = new FoundationJob(Messages.FavoritesManager_DEFERRED_STORING){
		protected IStatus runProtected(IProgressMonitor monitor) {
			if(monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			try {
				store();
			} catch (IOException e) {
				FoundationRCPCorePlugin.getDefault().log("Error saving Favorites", e); //$NON-NLS-1$
			}
			// Clearing the flag lets the next deferredStore write immediately again. It is cleared
			// even when the store failed.
			fIsScheduled = false;
			return Status.OK_STATUS;
		}};
	
	private FavoritesManager(){
		fDeferredStoreJob.setSystem(true);
	}
	
	/**
	 * Gets an instance of the favorites manager. Will load the favorites file
	 * from disk the first time this is called.
	 * 
	 * @return the instance
	 */
	public static FavoritesManager getInstance() {
		// Calling getFavorites here makes sure the tree is loaded before the instance is used.
		INSTANCE.getFavorites(); // ensure favorites are loaded
		return INSTANCE;
	}

	/**
	 * Returns the tree representation of favorites. Note that the root element
	 * is a folder.
	 * 
	 * @return the root favorite
	 */
	public FavoritesNode getFavorites() {
		if (fFavorites == null) {
			synchronized (fgLock) {
				if (fFavorites == null) {
					// An old-format file at the resource file location is migrated once: it is
					// loaded, converted, deleted, and then written in the new format to the bundle
					// context location. Otherwise the bundle context file is loaded directly.
					URI uri = FoundationRCPCorePlugin.getResourceFileURI("favorites.xml"); //$NON-NLS-1$
					File oldFile = safeToFile(uri);
					if(oldFile != null && oldFile.exists()){ // old format is migrated
						FavoritesFolder oldFavorites = (FavoritesFolder) loadFavorites(uri);
						fFavorites = migrate(oldFavorites);
						oldFile.delete();
						try {
							store();
						} catch (IOException e) {
							FoundationRCPCorePlugin.getDefault().log("Error storing favorites after migration", e); //$NON-NLS-1$
						}
					} else {
						uri = FoundationRCPCorePlugin.getBundleContextFileURI("favorites.xml"); //$NON-NLS-1$
						fFavorites = loadFavorites(uri);
					}
				}
			}
		}
		return fFavorites;
	}

	/**
	 * new File(URI) throws IllegalArgumentException for URIs that are not absolute file URIs. Null
	 * then means there is no old file to migrate.
	 */
	private File safeToFile(URI uri) {
		try {
			return new File(uri);
		} catch(IllegalArgumentException e){
			return null;
		}
	}

	private FavoritesNode migrate(FavoritesFolder oldFavorites) {
		FavoritesFactory factory = FavoritesPackage.eINSTANCE.getFavoritesFactory();
		FavoritesFolder favorites = factory.createFavoritesFolder();
		favorites.setText(oldFavorites.getText());
		recursiveMigrate(oldFavorites, favorites);
		return favorites;
	}

	/**
	 * Each old Favorite becomes a URIFavorite whose URI is the absolute item location built from
	 * its handle and repository URL. Its text is used for both text and details. Folders are
	 * copied recursively and keep their sort orders. Other child types are dropped.
	 */
	private void recursiveMigrate(FavoritesFolder oldFavorites, FavoritesFolder newFavorites) {
		Iterator iterator = oldFavorites.getChildren().iterator();
		while(iterator.hasNext()){
			Object next = iterator.next();
			if(next instanceof Favorite){
				Favorite favorite = (Favorite) next;
				IItemHandle item = favorite.getItem();
				String repositoryUrl = favorite.getRepositoryUrl();
				Location itemLocation = Location.itemLocation(item, repositoryUrl);
				
				URIFavorite uriFavorite = FavoritesPackage.eINSTANCE.getFavoritesFactory().createURIFavorite();
				uriFavorite.setParent(newFavorites);
				uriFavorite.setText(favorite.getText());
				uriFavorite.setUri(itemLocation.toAbsoluteUri().toString());
				uriFavorite.setDetails(favorite.getText());
				uriFavorite.setSortOrder(favorite.getSortOrder());
				newFavorites.getChildren().add(uriFavorite);
			} else if(next instanceof FavoritesFolder){
				FavoritesFolder oldFolder = (FavoritesFolder) next;
				FavoritesFolder newFolder = FavoritesPackage.eINSTANCE.getFavoritesFactory().createFavoritesFolder();
				newFolder.setText(oldFolder.getText());
				newFolder.setParent(newFavorites);
				newFavorites.getChildren().add(newFolder);
				newFolder.setSortOrder(oldFolder.getSortOrder());
				recursiveMigrate(oldFolder, newFolder);
			}
		}
	}
	
	/**
	 * Note: this method does not modify the parent object, it just computes
	 * the sort order.
	 * 
	 * @param parent
	 * @param number
	 * @param below
	 * 
	 */
	public double[] computeSortOrders(FavoritesFolder parent, int number, FavoritesNode below) {
		double low = 0d;
		double high = 1d;
		List children = parent.getChildren();
		int size = children.size();
		if(size > 0) {
			// With children present, high becomes the smallest existing order above low. MAX_VALUE
			// marks that no such order was found yet.
			high = Double.MAX_VALUE;
			if(below == null) {
				Iterator iter = children.iterator();
				while (iter.hasNext()) {
					double next = ((FavoritesNode)iter.next()).getSortOrder();
					if(low > next){
						low = next;
					}
				}
				// Inserting at the top starts one below the smallest order, or one below 0 if all
				// orders are positive. For example, orders 1, 2 and 3 give low -1 and then high 1,
				// so two items get about -0.33 and 0.33.
				low = low - 1d;
			} else {
				low = below.getSortOrder();
			}
			double max = 0d;
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				double next = ((FavoritesNode)iter.next()).getSortOrder();
				if(next > low && next < high){
					high = next;
				}
				if(next > max){
					max = next;
				}
			}
			// When below is the last node, nothing lies above low. High then falls back to the
			// maximum, which equals low and is widened by one just below. For example, below at 3
			// among orders 1, 2 and 3 gives 3.5 for one item; below at 2 gives 2.5.
			if(high == Double.MAX_VALUE){
				high = max;
			}
		}
		if(high == low) {
			high = high + 1d;
		}
		// Dividing into number + 1 steps keeps every result strictly between low and high. For
		// example, an empty folder gives low 0 and high 1, so three items get 0.25, 0.5 and 0.75.
		double inc = (high - low) / (number + 1);
		double[] ret = new double[number];
		for(int i = 0; i < number; i++){
			ret[i] = low + (inc * (i+1));
		}
		return ret;
	}
	
	/**
	 * Adds the given items to the given parent folder, in the order given. If a folder
	 * exists in the list, it is bulk moved at the end, after the additions of the items
	 * happens.
	 * 
	 * @param parent  The favorites folder to add the items to. May not be null.
	 * @param items The objects to add to the favorites folder. May not be null. Can be URIReference,
	 * FavoriteNode, or IReference (must be an item reference).
	 * @param below  The given node, if non-null, the items will be added below this node.
	 * If null, they will be added above all nodes.
	 * @param monitor a progress monitor, or <code>null</code> if progress reporting is not desired
	 * 
	 * @return Items that were added with resolved objects, or unresolved (text and uri
	 * filled in). Folders that were moved are also included in this list.
	 *
	 */
	public List<FavoritesNode> addItemsToFavorites(FavoritesFolder parent, List items, FavoritesNode below, IProgressMonitor monitor ) {
		Assert.isNotNull(parent, "parent may not be null");
		Assert.isNotNull(items, "item may not be null");
		SubMonitor subMonitor = SubMonitor.convert(monitor,Messages.FavoritesManager_ADDING_ITEMS_FAVORITES,items.size());
		List<FavoritesNode> added = new ArrayList<FavoritesNode>();
		List<FavoritesNode> toMove = new ArrayList<FavoritesNode>(); // these are toMove if
																		 // toAdd is a Favorites node
		List<FavoritesNode> erroneous = new ArrayList<FavoritesNode>();
		
		if(items.isEmpty()){
			return added;
		}
		// Orders are computed for every item, but only newly created URI favorites take one. Given
		// FavoritesNodes get fresh orders from moveFavorites, so some slots may stay unused.
		double[] orders = computeSortOrders(parent, items.size(), below);
		int i = 0;
		synchronized(fgLock) {
			
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				Object next = iter.next();
				if(subMonitor.isCanceled()){
					// note: We need to send notifications of the favorites that have been
					// added so far. (They were added to the model, but no event has been fired.)
					if (!added.isEmpty()) {
						fireFavoriteChangedEvent(added, ADDED);
					}
					return new ArrayList<FavoritesNode>(added);
				}
				if( next instanceof FavoritesNode ) {
					FavoritesNode nextFavorite = (FavoritesNode)next;
					
					// skip nodes from other folders that already exist in the parent
					if (contains(parent, nextFavorite) && nextFavorite.getParent() != parent) {
						continue;
					}
					toMove.add(nextFavorite); // move it later.
					
				} else {
					if(next instanceof IReference && ((IReference)next).isItemReference()) {
							// Item references are unwrapped so that Hyperlinks.create receives the
							// referenced item rather than the reference.
							next = ((IItemReference) next).getReferencedItem();
					}
						
					
					URIReference reference = Hyperlinks.create(next, subMonitor.newChild(1));
					
					// If no reference could be created, the favorite is reported as erroneous.
					if(reference == null){
						URIFavorite favorite = FavoritesPackage.eINSTANCE.getFavoritesFactory().createURIFavorite();
						// Erroneous favorites get no parent and are never put in the tree. They
						// carry an Exception as resolved object and are returned after the added
						// and moved nodes.
						Exception exception = new Exception("");
						favorite.setResolvedObject(exception);
						erroneous.add(favorite);
						continue;
					}
	
					URIFavorite favorite = FavoritesPackage.eINSTANCE.getFavoritesFactory().createURIFavorite();
					favorite.setParent(parent);
					favorite.setSortOrder(orders[i++]);
					favorite.setDetails(reference.getDetails());
					favorite.setFavoriteType(reference.getType());
					favorite.setText(reference.getName());
					favorite.setUri(reference.getURI().toString());
					// A favorite whose URI already exists in parent is not added and is not
					// returned, but its order slot has still been consumed.
					if (!contains(parent, favorite) && parent.getChildren().add(favorite)) {
						added.add(favorite);
					}
				}
			}
		
		}
		// Moves happen after this ADDED event, so moved nodes are reported separately, through the
		// CHANGED event of moveFavorites.
		fireFavoriteChangedEvent(added, ADDED);
		if(!toMove.isEmpty()){
				moveFavorites(parent, toMove, below);
			
		}
		List<FavoritesNode> ret = new ArrayList<FavoritesNode>(added);
		ret.addAll(toMove);
		ret.addAll(erroneous);
		return ret;
	}
	
	/**
	 * Checks if the given FavoriteNode (folders use equality of their name,
	 * favorites use equality of their uri) is in the given folder.
	 * 
	 * @param parent    The parent folder whose children we must check for equality. May not be null.
	 * @param toadd     FavoritesNode whose name or uri we must check for equality
	 * 
	 * @return true if the node is contained within the given parent, false if not.
	 *
	 */
	public boolean contains(FavoritesFolder parent, FavoritesNode toadd) {
		// Folders match by name, and a null name never matches. URI favorites match by uri().
		// Other node kinds never match. Callers may already hold fgLock; the nested synchronized
		// block is reentrant.
		Assert.isNotNull(parent);
		Assert.isNotNull(parent.getChildren());
		boolean isFolder = toadd instanceof FavoritesFolder;
		synchronized(fgLock) {
			for (Iterator iterator = parent.getChildren().iterator(); iterator.hasNext();) {
				FavoritesNode node = (FavoritesNode) iterator.next();
				if(isFolder){
					if(node.getText() != null &&
							node.getText().equals(toadd.getText())){
						return true;
					}
				} else if (node instanceof URIFavorite){
					URIFavorite child = (URIFavorite) node;
					// we merge according to uri (which is the persistent link to the object)
					if(toadd instanceof URIFavorite){
						URIFavorite add = (URIFavorite) toadd;
						if(add.uri().equals(child.uri())){
							return true;
						}
					}
				}
			}
		}
		return false;
	}	

	/**
	 * Adds the given folder within the given parent. If the name folder already
	 * exists in the given parent, null is returned and nothing is added to the given
	 * parent.
	 * 
	 * @param parent  The node where the given name is to be added. May not be null.
	 * @param name    The name of the new folder to add. May not be null.
	 * @param below   The node to be under, in orderings. If null, added to top.
	 * 
	 * @return The new folder, or null if the given parent already had a child with
	 * the given name. Return value is always a folder (FavoritesFolder).
	 *
	 */
	public FavoritesFolder addFolder(FavoritesFolder parent, String name, FavoritesNode below) {
		Assert.isNotNull(parent, "parent must not be null"); //$NON-NLS-1$
		Assert.isNotNull(name, "name must not be null"); //$NON-NLS-1$
		List added = new ArrayList();
		FavoritesFolder folder = FavoritesPackage.eINSTANCE.getFavoritesFactory().createFavoritesFolder();
		folder.setText(name);
		synchronized(fgLock) {
			if (contains(parent, folder)) {
				return null;
			}
			parent.getChildren().add(folder);
			folder.setParent(parent);

			// The folder is already among the children when its order is computed, so its own
			// initial order is counted among the existing orders.
			folder.setSortOrder(computeSortOrders(parent, 1, below)[0]);
			added.add(folder);
		}
		fireFavoriteChangedEvent(added, ADDED);
		return folder;
	}

	/**
	 * Resolves the elements that the given favorites point to. Favorites that have
	 * already been resolved are skipped.
	 * 
	 * @param favorites The list of favorite nodes whose favorite objects we must attempt to
	 * find. May not be null.
	 * 
	 * @param monitor a progress monitor, or <code>null</code> if progress reporting is not desired
	 * 
	 * @return The list of URIFavorites whose corresponding model object was newly resolved.
	 */
	public List<URIFavorite> resolveModelObjects(List<FavoritesNode> favorites, IProgressMonitor monitor){
		return resolveModelObjects(favorites, false, monitor);
	}
	
	/**
	 * Resolves the given list of favorites.
	 * 
	 * @param favorites A list of FavoritesNode that we must resolve. May not be null.
	 * @param refresh Pass in true if the favorite's object must be updated. An update will 
	 * occur whether or not the favorite's object is already filled in.
	 * 
	 * @param monitor a progress monitor, or <code>null</code> if progress reporting is not desired
	 * 
	 * @return The list of URIFavorites whose corresponding model object was newly resolved.
	 *
	 */
	public List<URIFavorite> resolveModelObjects(List<FavoritesNode> favorites, boolean refresh, IProgressMonitor monitor) {
		Assert.isNotNull(favorites);
		SubMonitor subMonitor = SubMonitor.convert(monitor,Messages.FavoritesManager_RESOLVING_FAVORITES_MODEL,favorites.size());
	
		// This sorts the caller's list in place by ascending sort order, so favorites are resolved
		// in display order.
		Collections.sort(favorites, new Comparator<FavoritesNode>(){

			@Override
			public int compare(FavoritesNode o1, FavoritesNode o2) {
				double i = o1.getSortOrder() - o2.getSortOrder();
				if(i < 0){
					return -1;
				} else if (i > 0){
					return 1;
				}
				return 0;
			}});
		 
		final List<URIFavorite> newlyResolved = new ArrayList<URIFavorite>();
		for (FavoritesNode favoriteNode : favorites) {		
			if(subMonitor.isCanceled()){
				// Favorites resolved before cancellation still get their information updated.
				updateInformation(newlyResolved);
				return newlyResolved;
			}
			if (favoriteNode instanceof URIFavorite) {
				URIFavorite favorite = (URIFavorite) favoriteNode;
				
				// Without refresh, favorites that already have a model instance are skipped.
				if (refresh || favorite.getModelInstance() == null) {
					URI uri = favorite.uri();
					if(canResolve(uri) == false){
						continue;
					}
					try {
						Object resolved = Hyperlinks.resolve(uri, null, subMonitor.newChild(1));
						if(resolved == null){
							continue;
						}
						favorite.setResolvedObject(resolved);
						List<FavoritesNode> node = new ArrayList<FavoritesNode>();
						node.add(favorite);
						// Each resolved favorite gets its own CHANGED event right away. The later
						// information update sends one more event for those whose data differ.
						fireFavoriteChangedEvent(node, CHANGED);
						newlyResolved.add(favorite);
					} catch (CoreException e) {
						// Runtime exceptions wrapped in the status are rethrown. Other failures
						// leave the favorite unresolved, and resolving continues.
						Throwable exception = e.getStatus().getException();
						if(exception instanceof RuntimeException){
							throw (RuntimeException) exception;
						}
					}
				}
			} 
		}
		updateInformation(newlyResolved);
		return newlyResolved;
	}

	/**
	 * This runs in a background job. It recreates a reference from each resolved model object,
	 * writes back type, details and URI where they differ, and covers all changed favorites with
	 * one CHANGED event.
	 */
	private void updateInformation(final List<URIFavorite> newlyResolved) {
		Job job = new FoundationJob(Messages.FavoritesManager_UPDATING_FAVORITES_INFORMATION){

			protected IStatus runProtected(IProgressMonitor monitor) {
				SubMonitor subMonitor = SubMonitor.convert(monitor, newlyResolved.size());
				List<URIFavorite> changed = new ArrayList<URIFavorite>();
				for(URIFavorite favorite : newlyResolved){
					if(subMonitor.isCanceled()){
						return Status.CANCEL_STATUS;
					}
					boolean hasChanged = false;
					URIReference reference = Hyperlinks.create(favorite.getModelInstance(), subMonitor.newChild(1));
					if(reference == null){
						continue;
					}
					if((reference.getType() == null && favorite.getFavoriteType() != null) || 
						(reference.getType() != null && !(reference.getType().equals(favorite.getFavoriteType())))){
						favorite.setFavoriteType(reference.getType());
						hasChanged = true;
					}
					if(reference.getDetails().equals(favorite.getDetails()) == false){
						favorite.setDetails(reference.getDetails());
						hasChanged = true;
					}
					if(reference.getURI().toString().equals(favorite.getUri()) == false){
						favorite.setUri(reference.getURI().toString());
						hasChanged = true;
					}
					if(hasChanged == true){
						changed.add(favorite);
					}
				}
				if(!changed.isEmpty() == true){
					fireFavoriteChangedEvent(changed, CHANGED);
				}
				return Status.OK_STATUS;
			}
			
		};
		// The favorite changes are less urgent than the other jobs
		job.setPriority(Job.DECORATE);
		job.schedule();
		
	}

	/**
	 * Checks if the given object can be added to favorites. For URIReferences, a
	 * resolve and an open handler must exist for its URI; favorite nodes can always
	 * be added; for other objects a create handler must exist.
	 * 
	 * @param object An object for which a URIReference can be created. object can be
	 * an ItemHandle, a model, an IReference or a FavoritesNode.
	 * 
	 * @return true if the object can be added to favorites, false if not.
	 *
	 */
	public boolean canAddToFavorites(Object object){
		if(object instanceof URIReference){
			URIReference reference = (URIReference) object;
			if(canResolve(reference.getURI()) == false){
				return false;
			} 
			if(canOpen(reference.getURI()) == false){
				return false;
			}
			return true;
		} else if(object instanceof FavoritesNode){
			return true;
		} else if (object instanceof IReference){
			IReference ref = (IReference) object;
			if(ref.isItemReference()){
				if(HyperlinkHandlerRegistry.getDefault().getCreateHandler(((IItemReference) ref).getReferencedItem()) != null){
					return true;
				} 
			}
			return false;
		} else {
			if(HyperlinkHandlerRegistry.getDefault().getCreateHandler(object) != null){
				return true;
			}
			return false;
		}	
	}

	/**
	 * Checks if the given URI can be resolved by some registered hyperlink handler.
	 * 
	 * @param uri  The uri that was created by some party implementing hyperlinks.
	 * 
	 * @return true if it can be resolved, false if not.
	 *
	 */
	public boolean canResolve(URI uri){
		HyperlinkHandler resolveHandler = HyperlinkHandlerRegistry.getDefault().getResolveHandler(uri);
		if(resolveHandler != null){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if the given URI can be opened by some extension.
	 * 
	 * @param uri The uri that was created by some party implementing hyperlinks.
	 * 
	 * @return true if it can be opened, false if not.
	 *
	 */
	public boolean canOpen(URI uri){
		HyperlinkHandler openHandler = HyperlinkHandlerRegistry.getDefault().getOpenHandler(uri);
		if(openHandler != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes the given list of favorite nodes from this favorites instance.
	 * If any of the favorites being removed is a parent to another, the child will 
	 * not be in the result set  - in that case the child
	 * will be removed automatically - be sure if you're displaying this as a tree
	 * to only remove items whose parent is ensured to exist in the result
	 * set.
	 * 
	 * @param nodes A list of FavoritesNodes being removed from this favorites instance
	 * @return The list of nodes actually removed from this favorites instance.
	 *
	 */
	public List<FavoritesNode> removeFavorites(List nodes) {
		// The list is copied so that removeChildrenOfElements does not modify the caller's list.
		List<FavoritesNode> favoriteNodes = new ArrayList<FavoritesNode>(nodes);
		List<FavoritesNode> removed = new ArrayList<FavoritesNode>();
		synchronized(fgLock) {
			// Removing a folder takes its whole subtree with it. Descendants of other listed
			// folders are therefore dropped first, and they do not appear in the result.
			removeChildrenOfElements(favoriteNodes);
			for (Iterator<FavoritesNode> iter = favoriteNodes.iterator(); iter.hasNext();) {
				FavoritesNode node = iter.next();
				if(node.getParent() != null && node.getParent().getChildren().remove(node)){
					removed.add(node);
				}
			}
		}
		if(!removed.isEmpty()){
			fireFavoriteChangedEvent(removed, REMOVED);
		}
		return new ArrayList<FavoritesNode>(removed);
	}

	/**
	 * Removes any elements from the given list that are already descendants
	 * of another elements of the list.
	 * 
	 * @param nodes  A list of FavoritesNode.
	 * 
	 */
	private void removeChildrenOfElements(List<FavoritesNode> nodes) {
		List<FavoritesFolder> potentialParents = new ArrayList<FavoritesFolder>();
		for (FavoritesNode node : nodes) {
			if(node instanceof FavoritesFolder){
				FavoritesFolder folder = (FavoritesFolder) node;			
				potentialParents.add(folder);
			}
		}
		for (FavoritesNode node : nodes.toArray(new FavoritesNode[nodes.size()])) {
			FavoritesNode parent = node.getParent();
			// Ancestors are walked up to, but not including, the root. A listed root therefore
			// never causes another node to be dropped.
			while(parent.getParent() != null){
				if(potentialParents.contains(parent)){
					nodes.remove(node);
					break;
				}
				parent = parent.getParent();
			}
		}
	}

	/**
	 * Finds all favorites corresponding to handle.
	 * 
	 * @param object An object for which a URIReference can be built.
	 * @param monitor A progress monitor for cancellation
	 * 
	 * @return a list of URIFavorites
	 */
	public List findFavoritesForObject(Object object, IProgressMonitor monitor) {
		Assert.isNotNull(object, "handle must not be null"); //$NON-NLS-1$
		// Three units of work: two for creating the reference and one for searching the tree.
		// Favorites match by URI across a snapshot of the whole tree.
		SubMonitor subMonitor = SubMonitor.convert(monitor,3);
		List<FavoritesNode> ret = new ArrayList<FavoritesNode>();
		URIReference reference = Hyperlinks.create(object, subMonitor.newChild(2));
		if(reference == null){
			return ret;
		}
		if(subMonitor.isCanceled()){
			return ret;
		}
		subMonitor.newChild(1);
		for (Iterator iterator = getFavoritesIterator(); iterator.hasNext();) {
			Object next = iterator.next();
			if (next instanceof URIFavorite) {
				URIFavorite favorite = (URIFavorite) next;
				if(reference.getURI().equals(favorite.uri())){
					ret.add(favorite);
				}
			}
		}
		subMonitor.done();
		return ret;
	}

	/**
	 * Moves the given favorites from their current position to the given 
	 * newParent. 
	 * 
	 * @param newParent where the favorites should be moved to. May not be null. Cannot be 
	 * in the list nodes
	 * @param nodes The list of nodes to be moved under the given newParent.
	 * @param below  The given node, if non-null, the items will be added below this node. If null, they will be added above all nodes.
	 * 
	 * @throws IllegalArgumentException if the parent is a child of any of the nodes
	 *
	 */
	public void moveFavorites(FavoritesFolder newParent, List nodes, FavoritesNode below) throws IllegalArgumentException {
		if (nodes.size() == 0) {
			return;
		}
		Set tochange = new HashSet();
		synchronized(fgLock) {
			double[] orders = computeSortOrders(newParent, nodes.size(), below);
			int i = 0;
			// The event lists the affected folders, not the moved nodes: the new parent and every
			// old parent, each only once because they are kept in a set.
			tochange.add(newParent);
			for (Iterator iter = nodes.iterator(); iter.hasNext();) {
				FavoritesNode node = (FavoritesNode) iter.next();
				// A folder cannot be moved into itself or into one of its descendants. The check
				// includes newParent itself.
				if(parentPathContainsNode(newParent, node)) {
					throw new IllegalArgumentException("Cannot move a folder into itself"); //$NON-NLS-1$
				}
				FavoritesFolder oldparent = node.getParent();
				newParent.getChildren().add(node);
				// The parent is set only when it actually changes. Nodes moved within the same
				// folder only get a new order.
				if (oldparent != newParent) {
					node.setParent(newParent);
				}
				node.setSortOrder(orders[i++]);
				tochange.add(oldparent);
			}
		}
		fireFavoriteChangedEvent(new ArrayList(tochange), CHANGED);
	}

	/**
	 * Checks if the parent, or any of its parents is equals to node
	 * 
	 * @param parent The parent to look up.
	 * @param node   The node to check for. May not be null.
	 * 
	 * @return true if this parent's path contains the given node, false if not.
	 */
	public boolean parentPathContainsNode(FavoritesFolder parent,
			FavoritesNode node) {
		FavoritesFolder curr = parent;
		while(curr != null) {
			if(curr.equals(node)){
				return true;
			}
			curr = curr.getParent();
		}
		return false;
	}

	/**
	 * Renames the folder with the given new name. If a folder with this name already
	 * exists in the parent folder, or newName equals the current name of the given folder,
	 * nothing happens. Otherwise, the name is changed, and a CHANGED event is fired.
	 * 
	 * @param folder The folder to rename. May not be null.
	 * @param newName The name that this folder is to become. If null or empty, nothing happens.
	 * 
	 * @throws IOException 
	 *
	 */
	public void renameFolder(FavoritesFolder folder, String newName) throws IOException {
		Assert.isNotNull(folder);
		if(newName == null || "".equals(newName) || newName.equals(folder.getText())){
			return;
		}
		FavoritesFolder tmpfolder = FavoritesPackage.eINSTANCE.getFavoritesFactory().createFavoritesFolder();
		tmpfolder.setText(newName);
		synchronized(fgLock) {
			// The temporary folder exists only to reuse the name check in contains. The folder
			// must have a parent, since contains asserts a non-null parent.
			if (contains(folder.getParent(), tmpfolder)) {
				return; // name would be duplicate, ignore.
			}
			folder.setText(newName);
		}
		fireFavoriteChangedEvent(Arrays.asList(new FavoritesFolder[] { folder }), CHANGED);

	}
	
	/**
	 * Stores Favorites to the bundle context to the file "favorites.xml" (see FoundationRCPCorePlugin.getBundleContextFileURI).
	 * 
	 * @throws IOException
	 */
	public void store() throws IOException {
		ResourceSet resourceSet = new ResourceSetImpl();
		URI uri = FoundationRCPCorePlugin.getBundleContextFileURI("favorites.xml"); //$NON-NLS-1$

		Resource resource = resourceSet.createResource(org.eclipse.emf.common.util.URI.createURI(uri.toString()));
		// Add the initial model object to the contents.
		synchronized (fgLock) {
			// Adding the root to the contents of a new resource moves it out of the resource it
			// was in before, so each store uses a fresh ResourceSet. Saving under fgLock keeps the
			// tree from changing while it is written.
			resource.getContents().add((EObject) fFavorites);
			HashMap options = new HashMap(1);
			options.put("ENCODING", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			resource.save(options);
		}
	}
	
	/**
	 * Stores the favorites now, unless a deferred store is already scheduled, and
	 * then schedules another store after a delay.
	 */
	public void deferredStore() {
		// The first call writes immediately and schedules one more write after
		// DEFERRED_STORE_DELAY milliseconds, that is 60 seconds. Calls in between write nothing
		// and are covered by that later write.
		synchronized (fDeferredStoreMutex) {
			if (!fIsScheduled) {				
				try {
					store();
					fIsScheduled = true;
					fDeferredStoreJob.schedule(DEFERRED_STORE_DELAY);
				} catch (IOException e) {
					FoundationRCPCorePlugin.getDefault().log("Error saving favorites", e); //$NON-NLS-1$
				}
			} 
		}
	}
	

	/**
	 * Adds a listener interested in favorites events.
	 * 
	 * @param listener The listener. May not be null.
	 *
	 */
	public void addListener(IFavoritesListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(IFavoritesListener listener) {
		fListeners.remove(listener);
	}
		
	/**
	 * Fires a favorites event to the registered listeners. The event is
	 * fired asynchronously. If a listener throws an exception,
	 * it is automatically removed and no event is fired
	 * to this listener from now on.
	 * 
	 * @param type  The type of event, one of ADDED, REMOVED or CHANGED
	 *
	 */
	private void fireFavoriteChangedEvent(final List nodes, final int type){
		// Listeners are called from a system job scheduled 5 ms later, never on the caller's
		// thread. The nodes list is handed over as is, so callers pass a list they do not reuse.
		// Every event also triggers deferredStore.
		Job job = new FoundationJob(Messages.FavoritesManager_FIRE_FAVORITES_CHANGE_EVENT_JOB_NAME){

			protected IStatus runProtected(IProgressMonitor monitor) {
				deferredStore();
				List<Object> toremove = new ArrayList<Object>();
				final Object[] listeners = fListeners.getListeners();
				for(int i = 0; i < listeners.length; i++){
					try {
						switch(type){
						case ADDED: 
							((IFavoritesListener)listeners[i]).favoritesAdded(nodes);
							break;
						case REMOVED: 
							((IFavoritesListener)listeners[i]).favoritesRemoved(nodes);
							break;
						case CHANGED:
							((IFavoritesListener)listeners[i]).favoritesChanged(nodes);
							break;
						}
					} catch(Throwable t){ // failing listeners are dropped
						toremove.add(listeners[i]);
						continue;
					}
				}
				// Failing listeners are removed only after all listeners have been called, so one
				// failure does not keep the others from this event.
				if(!toremove.isEmpty()){
					for (Iterator iterator = toremove.iterator(); iterator.hasNext();) {
						Object listener = (Object) iterator.next();
						fListeners.remove(listener);
					}
				}

				return Status.OK_STATUS;
			}
			
		};
		job.setSystem(true);
		job.schedule(5);
		
	}

	private FavoritesNode loadFavorites(URI uri) {
		FavoritesNode favorites = null;
		boolean isReadError = false;

		Assert.isNotNull(FavoritesPackage.eINSTANCE);
		ResourceSet resourceSet = new ResourceSetImpl();

		Resource resource = resourceSet.createResource(org.eclipse.emf.common.util.URI.createURI(uri.toString()));
		try {
			// A missing file is the normal first-run case and is not logged; other read errors are
			// logged. On any error, partly loaded contents are discarded and a fresh root folder
			// named FAVORITES is returned, so the result is never null.
			resource.load(null);
		} catch (FileNotFoundException x) {
			isReadError = true;
		} catch (IOException x) {
			FoundationRCPCorePlugin.getDefault().log("Error reading favorites. Clearing already read favorites to avoid inconsistencies.", x); //$NON-NLS-1$
			isReadError = true;
		} catch (ClassCastException x) {
			FoundationRCPCorePlugin.getDefault().log("Error reading favorites. Clearing already read favorites to avoid inconsistencies.", x); //$NON-NLS-1$
			isReadError = true;
		}
		List contents = resource.getContents();
		if (contents.size() > 0 &&
				contents.get(0) instanceof FavoritesNode) {
			favorites = (FavoritesNode) contents.get(0);
		}
		if (isReadError || favorites == null) {
			FavoritesFactory factory = FavoritesPackage.eINSTANCE.getFavoritesFactory();
			favorites = factory.createFavoritesFolder();
			favorites.setText(Messages.FavoritesManager_FAVORITES);
		}
		return favorites;
	}
	
	/**
	 * Returns an iterator over a snapshot of all favorite nodes, depth first.
	 */
	public Iterator getFavoritesIterator(){
		return new FavoritesIterator();
	}
	
	
	private class FavoritesIterator implements Iterator {

		private Iterator<FavoritesNode> fInternalIterator;

		public FavoritesIterator(){
			this(fFavorites);
		}
		public FavoritesIterator(FavoritesNode favoritesTree){
			List<FavoritesNode> favorites = new ArrayList<FavoritesNode>();
			synchronized(fgLock) {
				// The snapshot is built under fgLock in depth-first order with the root first.
				// Later changes to the tree are not seen by this iterator.
				fillList(fFavorites, favorites);
			}
			fInternalIterator = favorites.iterator();
		}
		private void fillList(FavoritesNode node, List tofill) {
			tofill.add(node);
			if(node instanceof FavoritesFolder){
				List children = new ArrayList(((FavoritesFolder)node).getChildren());
				for(Iterator iter = children.iterator(); iter.hasNext();){
					FavoritesNode newnode = (FavoritesNode)iter.next();
					fillList(newnode, tofill);
				}
			} 
		}

		public boolean hasNext() {
			return fInternalIterator.hasNext();
		}

		public Object next() {
			return fInternalIterator.next();
		}

		/**
		 * This removes the node from the snapshot only, not from the favorites tree.
		 */
		public void remove() {
			fInternalIterator.remove();
		}
		
	}
}

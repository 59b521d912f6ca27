/*
 * Static helpers that translate between Eclipse workspace resources, local shareables and
 * repository item identities, and that create files and folders on disk. Path lookups build a
 * VersionablePath by walking from a resource or shareable up to its root, recording each segment's
 * parent item id and name, then attach the item's component-qualified id. Reverse lookups start
 * from an item id and search the sharing manager; when the exact item is not loaded, they walk up
 * the path to the nearest loaded ancestor and append the remaining names. Namespace helpers turn
 * sharing descriptors into workspace or baseline namespaces, used to narrow shareables to the
 * best-matching place. The create methods build missing parent folders first, then the file,
 * folder or link, passing item ids to FileStorageUtil when one is known.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

public class CoreShareablesUtil {

    /**
     * Return the path (including version id) of the specified resource.
     *  
     * @param resource The resource whose path to find
     * @param monitor
     * @return the path of this resource. Stops at the first segment whose parent is not shared, in which case the
     *         path is marked as not resolved.
     * @throws FileSystemClientException
     */
    public static VersionablePath getPathTo(IResource resource, IProgressMonitor monitor) throws FileSystemClientException {
    	return getPathTo(resource, true, monitor);
    }
    
    /**
     * Walks from the resource up to, but not including, the workspace root, prepending one segment
     * per level, so segments end up ordered root first. Example: for /proj/src/A.java the loop
     * visits A.java, src and proj and yields [proj, src, A.java]. When stopAtFirstMissingSegment
     * is set and a non-project resource has a null parent id, the walk stops before adding that
     * segment and the path is created as not valid. Projects are exempt because their segment's
     * parent is always the null folder id. Half of the progress is split across the path's segment
     * count.
     */
    public static VersionablePath getPathTo(IResource resource, boolean stopAtFirstMissingSegment, IProgressMonitor monitor) throws FileSystemClientException {		
		LinkedList<VersionablePathSegment> vpath = new LinkedList<VersionablePathSegment>();
		boolean valid = true;
		IResource current = resource;
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		SubMonitor loopProgress = progress.newChild(50).setWorkRemaining(current.getFullPath().segmentCount());
		while (current.getParent() != null && !(current instanceof IWorkspaceRoot)) {
			VersionablePathSegment segment = getSegment(current, loopProgress.newChild(1));
			if (!(current instanceof IProject) && segment.getParent().isNull() && stopAtFirstMissingSegment) {
				valid = false;
				break;
			}
			// Prepending keeps the list ordered from the topmost resource down to the starting
			// one.
			vpath.addFirst(segment);
			current = current.getParent();
		}
		// The item id is computed for the original resource, not for where the walk stopped, so a
		// truncated path still names the requested item.
		VersionablePath path = VersionablePath.create(vpath, getSiloedItem(resource, progress.newChild(50)), false, valid);
		return path;
	}
    
    /**
     * Same walk as the resource version, but over shareable local paths; a null shareable gives an
     * empty segment list. Unlike the resource version, the segment with the missing parent is
     * added before the walk stops, so a truncated path still includes it. The top segment (local
     * path of one segment) is exempt from the check, because getParent returns null for it and its
     * segment parent is therefore the null folder id.
     */
    public static VersionablePath getPathTo(IShareable shareable, boolean stopAtFirstMissingSegment, IProgressMonitor monitor) throws FileSystemClientException{	
		LinkedList<VersionablePathSegment> vpath = new LinkedList<VersionablePathSegment>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		boolean valid = true;
		IShareable current = shareable;

		SubMonitor loopProgress = progress.newChild(50).setWorkRemaining(current== null?0:current.getLocalPath().segmentCount());
		while (current !=null && current.getLocalPath().segmentCount() > 0) {
			// Computed before getSegment so the loop can step up without a second path
			// calculation.
			IShareable parent = getParent(current);
			VersionablePathSegment segment = getSegment(current, loopProgress.newChild(1));
			vpath.addFirst(segment);
			if (current.getLocalPath().segmentCount() != 1 && segment.getParent().isNull() && stopAtFirstMissingSegment) {
				valid = false;
				break;
			}
			current = parent;
		}
		VersionablePath path = VersionablePath.create(vpath, getSiloedItem(shareable, progress.newChild(50)), false, valid);
		return path;
	}
    
	/**
	 * Derives the parent purely from the local path: null for a path of zero or one segment,
	 * otherwise a new shareable in the same sandbox typed as a folder. Example: proj/src/A.java
	 * gives proj/src; proj gives null.
	 */
	public static IShareable getParent(IShareable shareable) {
		if(shareable.getLocalPath().segmentCount() <= 1) return null;
		return new Shareable(shareable.getSandbox(), 
				shareable.getLocalPath().removeLastSegments(1), ResourceType.FOLDER);
	}    
	
	/**
	 * The parent id is the null folder id when there is no parent shareable or the parent has no
	 * remote versionable; otherwise the parent's item id is looked up. The segment name is always
	 * the shareable's last local path segment.
	 */
	public static VersionablePathSegment getSegment(IShareable sharable, IProgressMonitor monitor) throws FileSystemClientException {
		IShareable parentShareable = getParent(sharable);
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		ItemId<IVersionable> parent;
		if(parentShareable == null ||
			parentShareable.getVersionable(progress.newChild(50)) == null ) {
			parent = ItemId.getNullItem(IFolder.ITEM_TYPE);
		} else {
			// The first half of the progress went to the versionable check; resetting to 50 gives
			// the item lookup the remaining half.
			progress.setWorkRemaining(50);
			parent = getItem(parentShareable, progress.newChild(50));
		}
		return VersionablePathSegment.create((ItemId) parent, sharable.getLocalPath().lastSegment());
	}

	/**
	 * The parent item id comes from adapting the parent resource to a shareable. For a project the
	 * lookup still runs but its result is replaced by the null folder id, so project segments
	 * always have a null parent.
	 */
	public static VersionablePathSegment getSegment(IResource resource, IProgressMonitor monitor)
			throws FileSystemClientException {
		ItemId<IVersionable> parent = getItem(resource.getParent(), monitor);
		if (resource instanceof IProject) {
			parent = ItemId.getNullItem(IFolder.ITEM_TYPE);
		}
		return VersionablePathSegment.create((ItemId) parent, resource.getName());
	}

    /**
     * return the resource corresponding to this versionable path. looks first for a resource that matches the exact id, then walks up
     * the path looking for a resource matching one of the parents and appends the remaining relative path to it. If none of those
     * work, falls back to the resource at the path itself.
     * 
     * @param path
     * @param monitor
     * @return the matching resource
     */
    public static IResource getResourceFor(VersionablePath path, IProgressMonitor monitor) throws TeamRepositoryException {
		// One progress unit for the direct lookup plus one for each ancestor lookup in the loop.
		SubMonitor progress = SubMonitor.convert(monitor, path.segmentCount()+1);
		SiloedItemId<IVersionable> itemId = path.getSiloedItemId();
		IResource res = getResourceFor(itemId, progress.newChild(1));
		if(res != null) return res;
		
		// the simple case didn't pan out -- so walk up the path looking for a known parent
		IPath suffix = new Path(""); //$NON-NLS-1$
		// Walks from the last segment up. Example: path [proj, src, A.java] with A.java
		// unresolved: idx 2 sets suffix A.java and looks up src's id (the parent of the A.java
		// segment); if found, the result is src's full path plus A.java. Otherwise idx 1 sets
		// suffix src/A.java and looks up proj's id.
		for (int idx=path.segmentCount()-1; idx >=0; idx--) {
			VersionablePathSegment segment = path.segment(idx);
			// Each step adds this segment's name in front of the suffix, so the suffix is always
			// the path below the parent being looked up.
			suffix = new Path(segment.getName()).append(suffix);
			ItemId<IVersionable> parent = ItemId.upcast(segment.getParent());
			// Ancestor lookups reuse the component of the target item, as segment parents carry
			// only an item id.
			res = getResourceFor(SiloedItemId.create(parent, path.getSiloedItemId().getComponent()), progress.newChild(1));
			if(res != null) {
				return ResourceUtil.getResource(res.getFullPath().append(suffix));
			}
		}
		// Last resort: the raw path built from the segment names, used whether or not such a
		// resource exists.
		return ResourceUtil.getResource(path.toPath());
	}

    /**
     * Get a set of the shareables that refer to this particular versionable path. If the simple exact match does not work it returns the 
     * local path of whatever it does find with the missing portion of the path appended. The goal here is to have a local path that is
     * in the proximity of where we want to get to. 
     * @param desiredPath
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     * @throws FileSystemClientException
     */
    public static Collection<IShareable> getShareablesFor(VersionablePath desiredPath, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		// Progress: one unit for the direct lookup, one per ancestor lookup, and one per child
		// resolution in the matching branch.
		SubMonitor progress = SubMonitor.convert(monitor, 2*desiredPath.segmentCount()+1);
		SiloedItemId<IVersionable> itemId = desiredPath.getSiloedItemId();
		Collection<IShareable> shareables = getShareablesFor(itemId, progress.newChild(1));
		if(!shareables.isEmpty()) return shareables;
		
		// the simple case didn't pan out -- so walk up the path looking for a known parent
		ResourceType typeHint = ResourceType.getResourceType(itemId.toHandle());
		IPath suffix = new Path(""); //$NON-NLS-1$
		for (int idx=desiredPath.segmentCount()-1; idx >=0; idx--) {
			VersionablePathSegment segment = desiredPath.segment(idx);
			suffix = new Path(segment.getName()).append(suffix);
			ItemId<IVersionable> parent = ItemId.upcast(segment.getParent());
			shareables = getShareablesFor(SiloedItemId.create(parent, desiredPath.getSiloedItemId().getComponent()), progress.newChild(1));
			// Every shareable found for the nearest loaded ancestor is extended with the same
			// suffix, giving one result per place where that ancestor is loaded.
			if(!shareables.isEmpty()) {
				Collection<IShareable> result = new ArrayList<IShareable>();
				for (IShareable shareable : shareables) {
					result.add(getShareable(shareable, suffix, typeHint, progress.newChild(1)));
				}
				return result;
			}
		}
		// Returned when neither the item nor any ancestor segment parent is loaded; the set is
		// immutable.
		return Collections.emptySet();
	}
    
    /**
     * Get a single shareable that refers to the particular versionable path. If the simple exact match does not work it returns the 
     * local path of whatever it does find with the missing portion of the path appended. The goal here is to have a local path that is
     * in the proximity of where we want to get to. 
     * @param desiredPath
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     * @throws FileSystemClientException
     */
    public static IShareable getShareableFor(VersionablePath desiredPath, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		// Same fallback walk as getShareablesFor, but only one shareable is chosen at each step,
		// and null is returned when nothing along the path is loaded.
		SubMonitor progress = SubMonitor.convert(monitor, 2*desiredPath.segmentCount()+1);
		SiloedItemId<IVersionable> itemId = desiredPath.getSiloedItemId();
		Collection<IShareable> shareables = getShareablesFor(itemId, progress.newChild(1));
		
		IShareable shareable = pickAShareable(shareables);
		if(shareable != null) return shareable;
		
		// the simple case didn't pan out -- so walk up the path looking for a known parent
		ResourceType typeHint = ResourceType.FOLDER;
		if(itemId.getItemType() == IFolder.ITEM_TYPE) {
			typeHint = ResourceType.FILE;
		} else if (itemId.getItemType() == ISymbolicLink.ITEM_TYPE) {
		    typeHint = ResourceType.SYMBOLIC_LINK;
		}
		IPath suffix = new Path(""); //$NON-NLS-1$
		for (int idx=desiredPath.segmentCount()-1; idx >=0; idx--) {
			VersionablePathSegment segment = desiredPath.segment(idx);
			suffix = new Path(segment.getName()).append(suffix);
			ItemId<IVersionable> parent = ItemId.upcast(segment.getParent());
			shareables = getShareablesFor(SiloedItemId.create(parent, desiredPath.getSiloedItemId().getComponent()), progress.newChild(1));
			shareable = pickAShareable(shareables);
			if(shareable != null) {
				return getShareable(shareable, suffix, typeHint, progress.newChild(1));
			}
		}
		return null;
	}

	/**
	 * Prefers a shareable that adapts to an Eclipse resource; otherwise returns whichever comes
	 * first in the collection's iteration order. Returns null only for an empty collection.
	 */
	private static IShareable pickAShareable(Collection<IShareable> shareables) {
		if(shareables.isEmpty()) return null;

		// try to pick one that is associated with a resource
		for (Iterator iterator = shareables.iterator(); iterator.hasNext();) {
			IShareable next = (IShareable) iterator.next();
			IResource resource = (IResource) next.getAdapter(IResource.class);
			if (resource != null) return next;
		}
		return shareables.iterator().next();
	}
	
	/**
	 * First asks the ancestor's file storage for a child at the relative suffix. If that returns
	 * null, the sharing manager builds a shareable for the joined local path with the given type
	 * hint. The casts require the concrete Shareable and SharingManager types. Example: ancestor
	 * local path proj/src with suffix pkg/A.java gives proj/src/pkg/A.java.
	 */
	private static IShareable getShareable(IShareable shareable, IPath suffix, ResourceType typeHint, IProgressMonitor monitor) throws FileSystemClientException {
		IFileStorage file = getFileStorage(shareable);
		IFileStorage child = file.getChild(suffix.toString(), monitor);
		if (child != null) {
			return child.getShareable();
		}
		
		return ((SharingManager)
						FileSystemCore.getSharingManager())
								.findShareable(
										shareable.getSandbox(), 
										shareable.getLocalPath().append(suffix), 
										typeHint);
	}

    /**
     * find the shareables that represent each of the specified versionables.
     * 
     * @param toFind the list of versionables to find
     * @param monitor
     * @return a map from each versionable to its shareables (possibly empty)
     * @throws TeamRepositoryException
     */
    public static Map<SiloedItemId<IVersionable>, Collection<IShareable>> findShareables(Collection<SiloedItemId<IVersionable>> toFind, IProgressMonitor monitor) throws TeamRepositoryException {
		// Items are grouped by component first, but each item is still looked up one by one. An
		// item that appears twice in toFind is looked up twice and keeps one map entry. The
		// progress total is one unit per item.
		SubMonitor progress = SubMonitor.convert(monitor, toFind.size());
		Map<ItemId<IComponent>,List<SiloedItemId<IVersionable>>> itemsByComponent = new HashMap<ItemId<IComponent>,List<SiloedItemId<IVersionable>>>();
		for (SiloedItemId<IVersionable> next : toFind) {
			CollectionUtil.addToMapOfLists(itemsByComponent, next.getComponent(), next);
		}
		Map<SiloedItemId<IVersionable>, Collection<IShareable>> result = new HashMap<SiloedItemId<IVersionable>, Collection<IShareable>>();
		for (Map.Entry<ItemId<IComponent>,List<SiloedItemId<IVersionable>>> next : itemsByComponent.entrySet()) {
			for (SiloedItemId<IVersionable> nextItem : next.getValue()) {
				result.put(nextItem, findShareables(nextItem, progress.newChild(1)));			
			}
		}

		return result;
	}

    /**
     * find a list of shareables that represent the specified versionable.
     * 
     * @param versionable the itemId to look for
     * @param monitor
     * @return a list of shareables (possibly empty)
     * @throws TeamRepositoryException
     */
	public static Collection<IShareable> findShareables(SiloedItemId<IVersionable> versionable, IProgressMonitor monitor) throws TeamRepositoryException {
        ISharingManager mgr = FileSystemCore.getSharingManager();
        try {
        	// An untyped id does not say whether it is a file or a folder, so the file-item handle
        	// is tried first and the folder handle only when that finds nothing.
        	if(versionable.isUntyped()) { // could be file or folder have to look for both
        		Collection<IShareable> shareables = mgr.findShareables(versionable.getComponentHandle(), versionable.toHandle(IFileItem.ITEM_TYPE), monitor);
        		if(!shareables.isEmpty()) return shareables;
        		// must be looking for folder
        		return mgr.findShareables(versionable.getComponentHandle(), versionable.toHandle(IFolder.ITEM_TYPE), monitor);
        	}
        	return mgr.findShareables(versionable.getComponentHandle(), versionable.toHandle(), monitor);
        } catch (FileSystemClientException e) {
        	// Client exceptions are rewrapped so callers handle a single exception type; the
        	// message and the status cause are carried over.
        	throw new TeamRepositoryException(e.getMessage(), StatusUtil.getCause(e));
        }
    }
    
	/**
	 * The resource is adapted to a shareable; when it does not adapt, the null-shareable branch of
	 * getItem returns a null file-item id.
	 */
	public static ItemId<IVersionable> getItem(IResource resource, IProgressMonitor monitor) throws FileSystemClientException {
		IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
		return getItem(shareable, monitor);
	}
    
    /** 
	 * @param resource
     * @param monitor
	 * @return
     * @throws FileSystemClientException 
	 */
    public static SiloedItemId<IVersionable> getSiloedItem(IResource resource, IProgressMonitor monitor) throws FileSystemClientException {
		IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
		return getSiloedItem(shareable, monitor);
	}

    /**
	 * @param shareable may be null
	 * @param monitor 
	 * @return returns a null SiloedIndentifier or a SiloedIdentifier  
	 * @throws FileSystemClientException 
	 */
    public static SiloedItemId<IVersionable> getSiloedItem(IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
		// Without a shareable or a share there is no component to pair with, so both cases yield
		// the same null id typed as a file item.
		if(shareable == null) {
			return SiloedItemId.getNullItem(IFileItem.ITEM_TYPE);
		}
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		IShare share = shareable.getShare(progress.newChild(50));
		if(share == null) {
			return SiloedItemId.getNullItem(IFileItem.ITEM_TYPE);
		}
		
		// The item and the component come from different sources: the item from the shareable's
		// remote versionable, the component from the share's sharing descriptor.
		return SiloedItemId.create(
				getItem(shareable, progress.newChild(50)),
				getComponent(share.getSharingDescriptor()));
	}

    /** 
	 * @param shareable may be null
     * @param monitor
	 * @return
     * @throws FileSystemClientException 
	 */
    public static ItemId getItem(IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
		// Never returns null: a missing shareable or remote versionable gives a null id. When only
		// the versionable is missing, the null id keeps the item type taken from the local
		// resource type. Example: a folder not yet in the repository gives a null folder id.
		if(shareable == null) {
			return ItemId.getNullItem(IFileItem.ITEM_TYPE);
		}
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		
		ResourceType type = shareable.getResourceType(progress.newChild(1));
		IItemType itemType;
		if (type == ResourceType.FOLDER) {
			itemType = IFolder.ITEM_TYPE;
		} else if (type == ResourceType.FILE) {
			itemType = IFileItem.ITEM_TYPE;
		} else 
    	if (type == ResourceType.SYMBOLIC_LINK) {
    		itemType = ISymbolicLink.ITEM_TYPE;
	    } else {
			itemType = IFileItem.ITEM_TYPE;
		}

		IVersionableHandle remote = shareable.getVersionable(progress.newChild(1));
		if(remote == null) {
			return ItemId.getNullItem(itemType);
		}
		return new ItemId<IVersionable>(remote);
	}
	
	/**
	 * Returns the first shareable in the results that adapts to an Eclipse resource, or null when
	 * none does. A null id returns before any sharing manager lookup.
	 */
	public static IResource getResourceFor(SiloedItemId<IVersionable> ver, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if(ver.isNull()) return null;
    	Collection<IShareable> shareables = findShareables(ver, progress.newChild(50));
		for (Iterator iterator = shareables.iterator(); iterator.hasNext();) {
			IShareable next = (IShareable) iterator.next();
			IResource resource = (IResource) next.getAdapter(IResource.class);
			if(resource != null) return resource;
		}
		return null;
	}
	
	/**
	 * A null id gives an empty set without querying the sharing manager.
	 */
	private static Collection<IShareable> getShareablesFor(SiloedItemId<IVersionable> itemId, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if(itemId.isNull()) return Collections.<IShareable>emptySet();
		return findShareables(itemId, progress.newChild(50));
	}

    public static ItemId<IComponent> getComponent(ISharingDescriptor sharingDescriptor) {
		return ItemUtil.getComponent(sharingDescriptor.getComponent());
	}

    /**
	 * @param shareable may be null
     * @param monitor
	 * @return returns the component associated with this shareable, or a null item id if none. never returns null.
     * @throws FileSystemClientException 
	 */
    public static ItemId<IComponent> getComponent(IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
		if(shareable != null ) {
			IShare share = shareable.getShare(monitor);
			if(share != null) {
				ISharingDescriptor descriptor = share.getSharingDescriptor();
				if(descriptor != null) {
					return getComponent(descriptor);
				}
			}
		}
		return ItemId.getNullItem(IComponent.ITEM_TYPE);
	}
    
    public static ItemId<IComponent> getComponent(ILocalChange next) {
		return new ItemId<IComponent>(next.getComponent());
	}

    
    public static SiloedItemId<IVersionable> getSiloedItem(ILocalChange next) {
		return SiloedItemId.create(next.getTarget(), next.getComponent());
	}

	/**
	 * When the change type has the bit with value 2 set, the before state is the deleted state of
	 * the target item. Otherwise the state is built from the target handle itself.
	 */
	public static StateId getBeforeState(ILocalChange next) {
		IVersionableHandle itemHandle = next.getTarget();
		if( (next.getType() & 2) != 0) {
			return new StateId<IVersionable>(itemHandle.getItemType(), itemHandle.getItemId(), StateId.STATE_DELETED);
		}
		return new StateId<IVersionable>(itemHandle);
	}
	
    /**
     * Shareables with no share or descriptor have no place and are dropped from the result. The
     * remaining ones are grouped into lists keyed by namespace, in the order they are given.
     */
    public static Map<ItemNamespace, List<IShareable>> groupByContributorPlace(Collection<IShareable> shareables, IProgressMonitor monitor) throws FileSystemClientException {
		Map<ItemNamespace,List<IShareable>> resultMap = NewCollection.hashMap();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
    	for (IShareable next : shareables) {
    		ItemNamespace nextNamespace = getContributorPlace(next, progress.newChild(1));
    		if(nextNamespace != null ) {
    			CollectionUtil.addToMapOfLists(resultMap, nextNamespace, next);
    		}
		}
    	return resultMap;
	}

    /**
     * @param shareable
     * @param monitor
     * @return the contributor place or null 
     * @throws FileSystemClientException 
     */
    public static ItemNamespace getContributorPlace(IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException{
    	// Returns null rather than a null id when the shareable has no share or the share has no
    	// descriptor.
    	IShare share = shareable.getShare(monitor);
    	if(share != null) {
    		ISharingDescriptor sd = share.getSharingDescriptor();
    		if(sd != null) {
    			return getNamespace(sd);
    		}
    	}
    	return null; 
	}

    /**
	 * @param namespace
	 * @param workspacesOnly return only descriptors associated with workspaces (i.e. not baselines)
     * @param monitor
     * @return a set of sharing descriptors for the same component as 'namespace'. Will be one of the following 2 possibilities. 
     *    1. there is a single descriptor associated with the same place as the namespace.
     *    2. a set of descriptors associated with places with the same component as namespace.
     * @throws FileSystemClientException
     * @throws TeamRepositoryException 
	 */
	public static Set<ItemNamespace> findDescriptors(ItemNamespace namespace, boolean workspacesOnly, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		ISharingManager mgr = FileSystemCore.getSharingManager();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<ItemNamespace> allDescriptors = NewCollection.arrayList();
		// Every share known to the sharing manager is scanned. When workspacesOnly is set,
		// descriptors tied to baselines are skipped. Several shares in the same place add equal
		// namespaces to the list; findBestDescriptors collapses them into a set.
		IShare[] shares = mgr.allShares(progress.newChild(20));
		for (int i = 0; i < shares.length; i++) {
			IShare share = shares[i];
			ISharingDescriptor descriptor = share.getSharingDescriptor();
			if(workspacesOnly && !descriptor.associatedWithWorkspace()) continue;
			allDescriptors.add(getNamespace(descriptor));
		}
		return findBestDescriptors(allDescriptors, namespace, progress.newChild(80));
	}

	/**
	 * @param potentialDescriptors
	 * @param namespace
	 * @param monitor
	 * @return the descriptors equal to 'namespace' if any, otherwise those with the same component
	 * @throws TeamRepositoryException 
	 */
	public static Set<ItemNamespace> findBestDescriptors(Collection<ItemNamespace> potentialDescriptors, ItemNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException {
		// Exact equality with the namespace takes priority over a component match. Example:
		// namespace W/C with candidates W/C, X/C and Y/D gives {W/C}; without W/C it gives {X/C};
		// a candidate on a different component is never returned.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Set<ItemNamespace> exactMatches = NewCollection.hashSet();
		Set<ItemNamespace> potentialMatches = NewCollection.hashSet();
		ItemId<IComponent> targetComponent = namespace.fetchComponentId(monitor);
		progress.setWorkRemaining(potentialDescriptors.size());
		for (ItemNamespace descriptor : potentialDescriptors) {
			SubMonitor iterationProgress = progress.newChild(1);
			// Exact matches skip the component fetch, which saves a repository round trip for
			// them.
			if (descriptor.equals(namespace)) {
				exactMatches.add(descriptor);
				continue;
			}
			ItemId<IComponent> nextComponent = descriptor.fetchComponentId(iterationProgress);
			if (nextComponent.equals(targetComponent)) {
				potentialMatches.add(descriptor);
			}
		}
		if(!exactMatches.isEmpty()) return exactMatches;
		return potentialMatches;
	}
	
	/**
	 * Each shareable must have a share with a descriptor: getShare is dereferenced without a null
	 * check. Duplicate namespaces collapse in the result set.
	 */
	public static Set<ItemNamespace> getSharingDescriptors(Collection<IShareable> shareables, IProgressMonitor monitor) throws FileSystemClientException {
		Set<ItemNamespace> result = NewCollection.hashSet();
		SubMonitor progress = SubMonitor.convert(monitor, shareables.size());
		for (IShareable next : shareables) {
			result.add(getNamespace(next.getShare(progress.newChild(1)).getSharingDescriptor()));
		}
		return result;
	}

	/**
	 * @param inputShareables
	 * @param descriptors
	 * @param monitor
	 * @return the shareables whose namespace is one of 'descriptors'
	 * @throws FileSystemClientException 
	 */
	public static Set<IShareable> getShareablesFor(Collection<IShareable> inputShareables, Set<ItemNamespace> descriptors, IProgressMonitor monitor) throws FileSystemClientException {
		Set<IShareable> result = NewCollection.hashSet();
		SubMonitor progress = SubMonitor.convert(monitor, inputShareables.size());
		for (IShareable next : inputShareables) {
			ItemNamespace namespace = getNamespace(next.getShare(progress.newChild(1)).getSharingDescriptor());
			if(descriptors.contains(namespace)) {
				result.add(next);
			}
		}
		return result;
	}

	/**
	 * @param toLookFor
	 * @param namespace
	 * @param monitor
	 * @return
	 * @throws FileSystemClientException
	 * @throws TeamRepositoryException
	 */
	public static Set<IShareable> findShareables(ItemId toLookFor, ItemNamespace namespace, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// A lone result is returned whatever its namespace, because there is nothing to choose
		// between. With zero or several results, the shareables are narrowed to those in the
		// namespace itself or, failing that, in places on the same component. An empty lookup
		// gives an empty set.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ISharingManager mgr = FileSystemCore.getSharingManager();
		Collection<IShareable> shareables = mgr.findShareables((IVersionableHandle) toLookFor.toHandle(), progress.newChild(25));
		if(shareables.size() == 1) {
			Set<IShareable> result = NewCollection.hashSet();
			result.addAll(shareables);
			return result;
		}
		Set<ItemNamespace> descriptors = getSharingDescriptors(shareables, progress.newChild(25));
		Set<ItemNamespace> bestMatches = findBestDescriptors(descriptors, namespace, progress.newChild(25));
		return getShareablesFor(shareables, bestMatches, progress.newChild(25));
	}
	
	/**
	 * Find all the shareables referencing the indicated itemId
	 */
	public static Set<IShareable> findShareables(ItemId itemId, IProgressMonitor monitor) throws FileSystemClientException,
			TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ISharingManager mgr = FileSystemCore.getSharingManager();
		// The results are copied into a hash set, so duplicates in the manager's collection
		// collapse.
		Collection<IShareable> shareables = mgr.findShareables((IVersionableHandle) itemId.toHandle(), progress.newChild(50));
		Set<IShareable> result = NewCollection.hashSet();
		result.addAll(shareables);
		return result;
	}
	
	/**
	 * Find all the shareables referencing the indicated item and component in the indicated context
     * @param contextHandle 
	 */
	public static Set<IShareable> findShareables(IContextHandle contextHandle, IComponentHandle componentHandle, IVersionableHandle itemHandle, IProgressMonitor monitor) throws FileSystemClientException {
        // The context and component narrow the lookup inside the sharing manager; this helper only
        // copies the result into a set.
        ISharingManager mgr = FileSystemCore.getSharingManager();
		Collection<IShareable> shareables = mgr.findShareables(contextHandle, componentHandle, itemHandle, monitor);
		Set<IShareable> result = NewCollection.hashSet();
		result.addAll(shareables);
		return result;
	}
	
    /**
     * A namespace without a context handle has no pending changes to report, so an empty list is
     * returned before the component is fetched. When refresh is set, the pending changes for the
     * context, component and sandbox are synced before they are read. The array is copied into a
     * new list that the caller can modify.
     */
    public static List<ILocalChange> getLocalChanges(ISandbox sandbox, ItemNamespace namespace, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
    	IContextHandle contextHandle = namespace.getContextHandle();
    	ISharingManager sharingManager = SharingManager.getInstance();
    	ILocalChangeManager localChangeManager = sharingManager.getLocalChangeManager();
    	
		if(contextHandle == null) return Collections.<ILocalChange>emptyList();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IComponentHandle ch = (IComponentHandle) namespace.fetchComponentId(progress.newChild(50)).toHandle();
		if(refresh) {
			localChangeManager.syncPendingChanges(contextHandle, ch, sandbox, progress.newChild(50));
		}
		ILocalChange[] array = localChangeManager.getPendingChanges(contextHandle, ch, sandbox);
		List<ILocalChange> result = NewCollection.arrayList();
		for (int i = 0; i < array.length; i++) {
			ILocalChange localChange = array[i];
			result.add(localChange);
		}
		return result;
    }

	/**
	 * Descriptors tied to a workspace become a workspace namespace with the descriptor's
	 * component. Other descriptors are treated as baselines, and their connection handle is cast
	 * to a baseline handle.
	 */
	public static ItemNamespace getNamespace(ISharingDescriptor descriptor) {
    	ITeamRepository repository = getRepository(descriptor);
    	if(descriptor.associatedWithWorkspace()) { 
    		ItemId<IWorkspace> workspace = new ItemId<IWorkspace>((IWorkspaceHandle)descriptor.getConnectionHandle());
    		ItemId<IComponent> component = new ItemId<IComponent>(descriptor.getComponent());
    		return WorkspaceNamespace.create(repository, workspace, component);
    	}
		ItemId<IBaseline> baseline = new ItemId<IBaseline>((IBaselineHandle)descriptor.getConnectionHandle());
		return BaselineNamespace.create(repository, baseline);
	}
    
	static public ITeamRepository getRepository(ISharingDescriptor descr) {
		return RepositoryUtils.getTeamRepository(descr.getRepositoryUri(), descr.getRepositoryId());
	}
	
	/**
	 * The stream is closed in the finally block even when creation fails. IOExceptions from
	 * opening, writing or closing are wrapped as client exceptions.
	 */
	public static void createFile(final IFile theFile, final IInputStreamProvider fileContents, final VersionablePath verPath, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			final InputStream theStream = fileContents.getInputStream(progress.newChild(5));
			try {
				createFile(theFile, theStream, verPath, progress.newChild(95));
			} finally {
				theStream.close();
			}
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e));
		}
	}
	
	public static void createFile(IFile theFile, final InputStream fileContents, final VersionablePath verPath, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		try {
			// Parent folders are created first, along the item path with the file's segment
			// removed, so each folder level can receive its own item id.
			createFolder(theFile.getParent(), verPath.removeLastSegment(), progress.newChild(20));
		} catch (CoreException e1) {
			throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e1));
		}
		IPath fullPath = theFile.getFullPath();
		// Only a .project file directly under a project (two segments, project/.project) is
		// deleted before it is recreated, and only when it already exists. The progress is then
		// reset to 100 so the remaining steps still have work units.
		if(fullPath.lastSegment().equals(".project") && fullPath.segmentCount() == 2 && theFile.exists()) {
			try {
				theFile.delete(true, progress.newChild(50));
			} catch (CoreException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e));
			}
			progress.setWorkRemaining(100);
		}
		ItemId itemId = verPath.getItemId();
		IShareable shareable = (IShareable) theFile.getAdapter(IShareable.class);
		// When the file adapts to a shareable, it is written through file storage with the item
		// id. Otherwise it is a plain workspace create with force off.
		if(shareable != null) {
			FileStorageUtil.createFile(getFileStorage(shareable), fileContents, itemId, progress.newChild(80));
		}else {
			try {
				theFile.create(fileContents, false, progress.newChild(80));
			} catch (CoreException e) {
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			} 
		}
	}

	/**
	 * Returns at once when the container exists; otherwise parents are created recursively from
	 * the top down. Projects and other non-folder containers are created by path with no item id.
	 * For a folder, the item id of its path segment is used when it is not null and the folder
	 * adapts to a shareable. Otherwise the folder is created by path alone.
	 */
	public static void createFolder(IContainer theFolder, final VersionablePath path, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if(theFolder.exists()) return;
		try {
			if (!(theFolder instanceof org.eclipse.core.resources.IFolder)) {
				ResourceUtil.createPath(theFolder, progress.newChild(100));
				return;
			}

			// The recursion passes the path minus its last segment, so each level is matched with
			// its own item id.
			createFolder(theFolder.getParent(), path.removeLastSegment(), progress.newChild(50));
			ItemId itemId = path.getItemId();
			if( theFolder instanceof org.eclipse.core.resources.IFolder && !itemId.isNull()) {
				IShareable shareable = (IShareable) theFolder.getAdapter(IShareable.class);
				if (shareable == null) {
					ResourceUtil.createPath(theFolder, progress.newChild(100));
				} else {
					FileStorageUtil.createFolder(getFileStorage(shareable), itemId, progress.newChild(50));
				}	
			}else {
				ResourceUtil.createPath(theFolder, progress.newChild(100));
			}
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e));
		} 
	}
	
	/**
	 * Parent folders are made through file storage first; when the storage has no shareable
	 * parent, null is passed up to createFolder. The file is then written with the item id of the
	 * path's last segment.
	 */
	public static void createFile(IFileStorage theFile, final InputStream fileContents, final VersionablePath verPath, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			IFileStorage parent = getParent(theFile);
			createFolder(parent, verPath.removeLastSegment(), progress.newChild(20));
		} catch (CoreException e1) {
			throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e1));
		}
		ItemId itemId = verPath.getItemId();
		FileStorageUtil.createFile(theFile, fileContents, itemId, progress.newChild(80));
	}
	
	/**
	 * Same order as file creation: make the parent folders, then write a link pointing at target
	 * with the path's item id.
	 */
	public static void createLink(IFileStorage storage, final String target, final VersionablePath versionablePath, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			IFileStorage parent = getParent(storage);
			createFolder(parent, versionablePath.removeLastSegment(), progress.newChild(20));
		} catch (CoreException e1) {
			throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e1));
		}
		ItemId itemId = versionablePath.getItemId();
		FileStorageUtil.createLink(storage, target, itemId, progress.newChild(80));
	}
	
	/**
	 * Opens the stream, delegates to the InputStream overload, and closes the stream in finally.
	 * IOExceptions are wrapped as client exceptions.
	 */
	public static void createFile(final IFileStorage fileStorage, final IInputStreamProvider fileContents, final VersionablePath verPath, IProgressMonitor monitor) throws FileSystemClientException {
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			final InputStream theStream = fileContents.getInputStream(progress.newChild(5));
			try {
				createFile(fileStorage, theStream, verPath, progress.newChild(95));
			} finally {
				theStream.close();
			}
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e));
		}
	}
	
	/**
	 * An existing folder ends the recursion at once. Otherwise the parents are created first, when
	 * there is a parent, and then the folder itself. A known item id goes through FileStorageUtil;
	 * a null id falls back to a plain create with force on.
	 */
	public static void createFolder(final IFileStorage theFolder, final VersionablePath path, final IProgressMonitor monitor) throws FileSystemClientException {
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		if(theFolder.exists(progress.newChild(25))) return;
		try {
			final IFileStorage parent = getParent(theFolder);
			if(parent != null) {
				createFolder(parent, path.removeLastSegment(), progress.newChild(25));
			}
			final ItemId itemId = path.getItemId();
			if(!itemId.isNull()) {
				FileStorageUtil.createFolder(theFolder, itemId, progress.newChild(50));
			}else {
				theFolder.create(true, progress.newChild(50));
			}
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e));
		}
	}
	
	/**
	 * Navigates through the storage's shareable, so it returns null when the storage has no
	 * shareable or the shareable has no parent.
	 */
	private static IFileStorage getParent(IFileStorage fileStorage) {
		final Shareable shareable = fileStorage.getShareable();
		if (shareable != null) {
			final IShareable parent = shareable.getParent();
			if(parent != null) return getFileStorage(parent);
		}
		return null;
	}
	
	/**
	 * Requires the concrete Shareable implementation; any other IShareable fails the cast.
	 */
	public static IFileStorage getFileStorage(IShareable shareable) {
		return ((Shareable)shareable).getFileStorage();
	}
}

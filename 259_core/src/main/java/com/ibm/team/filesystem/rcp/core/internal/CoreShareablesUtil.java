/*
 * Maps Eclipse resources to and from the SCM client's versionable items, paths and sharing
 * namespaces, and writes new files and folders into the workspace with their item ids.
 * Resource-to-item conversion adapts each resource to IShareable and reads its remote versionable
 * and sharing descriptor. Lookups in the other direction ask the sharing manager for shareables
 * under the default CFA root, then adapt them back to IResource. Namespace matching prefers
 * candidates equal to the requested workspace or baseline namespace and falls back to those in the
 * same component. File creation first creates missing parent folders recursively, parent before
 * child.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.resources.EclipseFileStorage;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.foundation.common.util.Adapters;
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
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

/**
 * All members are static and keep no state; every lookup goes through the global sharing manager.
 */
public class CoreShareablesUtil {

	/**
	 * Uses failOnPhantom true, so the walk stops at the first non-project resource whose parent
	 * has no remote item.
	 */
	public static VersionablePath getPathTo(IResource scmResource) {
		return getPathTo(scmResource, true);
	}
	
	/**
	 * Walks up from the resource, making one segment per ancestor, until it reaches the workspace
	 * root. A project's parent is the workspace root, so the project is the last segment added.
	 * Example: /P/src/A.java with all three shared gives [(null,"P"), (id P,"src"), (id
	 * src,"A.java")]. If src's parent P has no versionable and failOnPhantom is true, the walk
	 * breaks at src. The path then keeps only (id src,"A.java") and is marked not fully resolved.
	 * With failOnPhantom false, segments with null parents are kept.
	 */
	public static VersionablePath getPathTo(IResource scmResource, boolean failOnPhantom) {
		LinkedList<VersionablePathSegment> segments = new LinkedList<VersionablePathSegment>();
		boolean fullyResolved = true;
		IResource current = scmResource;
		while(current.getParent() != null && !(current instanceof IWorkspaceRoot)) {
			VersionablePathSegment nextSegment = getSegment(current);
			if (!(current instanceof IProject)
					&& nextSegment.getParent().isNull()
					&& failOnPhantom) {
				fullyResolved = false;
				break;
			}
			// addFirst makes the list run from the project down to the leaf, although the walk
			// goes upward.
			segments.addFirst(nextSegment);
			current = current.getParent();
		}
		// The leaf's siloed id is attached even when the path is not fully resolved.
		return VersionablePath.create(segments, getSiloedItem(scmResource), fullyResolved);
	}

	/**
	 * May return unresolved segment for the parent.
	 */
	public static VersionablePathSegment getSegment(IResource next) {
		// A resource with no IShareable adapter or no remote versionable yields a null item here,
		// which the caller treats as an unresolved parent.
		ItemId<IVersionable> parent = getItem(next.getParent());
		// A project always gets a null folder parent, whatever its parent adapts to, so the
		// project segment is never treated as unresolved by the walk.
		if (next instanceof IProject) {
			parent = ItemId.getNullItem(IFolder.ITEM_TYPE);
		}
		return VersionablePathSegment.create((ItemId) parent, next.getName());
	}
	
	/**
	 * Progress is one unit for the leaf lookup plus one per segment. If the leaf item has no local
	 * resource, segments are tried from last to first. The names seen so far build a suffix, and
	 * each segment's parent item is looked up. Example: for segments P, src, A.java, the first try
	 * is src's item with suffix "A.java". If src is found at /P/src, the result is /P/src/A.java,
	 * which may not exist yet. The project segment's parent is null and is skipped as a null id.
	 * If nothing resolves, the path's own textual form is used.
	 */
	public static IResource getResourceFor(VersionablePath desiredPath, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, desiredPath.segmentCount() + 1);
		SiloedItemId<IVersionable> vid = desiredPath.getSiloedItemId();
		IResource res = getResourceFor(vid, progress.newChild(1));
		if(res != null) {
			return res;
		}
		IPath suffix = new Path("");
		for(int idx = desiredPath.segmentCount() - 1; idx >= 0; idx--) {
			VersionablePathSegment segment = desiredPath.segment(idx);
			suffix = new Path(segment.lastSegment()).append(suffix);
			ItemId<IVersionable> parent = ItemId.upcast(segment.getParent());			
			// Each parent is looked up in the leaf's component, because a segment carries no
			// component of its own.
			res = getResourceFor(SiloedItemId.create(parent, desiredPath.getSiloedItemId().getComponent()), progress.newChild(1));
			if(res != null) {
				return ResourceUtil.getResource(res.getFullPath().append(suffix));
			}
		}		
		return ResourceUtil.getResource(desiredPath.toPath());
	}
	
	/**
	 * Items are grouped by component, but each one is still looked up separately, so the grouping
	 * only affects iteration order. Duplicate ids in the input collapse to one map entry, and each
	 * still takes one unit of progress.
	 */
	public static Map<SiloedItemId<IVersionable>,List<IShareable>> findShareables(
			Collection<SiloedItemId<IVersionable>> toFind, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, toFind.size());
		// Group by component
		Map<ItemId<IComponent>,List<SiloedItemId<IVersionable>>> itemsByComponent =
			new HashMap<ItemId<IComponent>,List<SiloedItemId<IVersionable>>>();
		for (SiloedItemId<IVersionable> next : toFind) {
			CollectionUtil.addToMapOfLists(itemsByComponent, next.getComponent(), next);
		}
		Map<SiloedItemId<IVersionable>,List<IShareable>> result =
			new HashMap<SiloedItemId<IVersionable>, List<IShareable>>();
		for (Map.Entry<ItemId<IComponent>,List<SiloedItemId<IVersionable>>> next : itemsByComponent.entrySet()) {
			for (SiloedItemId<IVersionable> nextItem : next.getValue()) {
				result.put(nextItem, findShareables(nextItem, progress.newChild(1)));
			}
		}
		return result;
	}
	
	/**
	 * The query is limited to the item's component. FileSystemClientException is rethrown as
	 * TeamRepositoryException with the same message and cause, so callers handle one exception
	 * type.
	 */
	public static List<IShareable> findShareables(SiloedItemId<IVersionable> versionable,
			IProgressMonitor monitor) throws TeamRepositoryException {
		ISharingManager mgr = FileSystemCore.getSharingManager();
		try {
			return mgr.findShareables(mgr.getDefaultCFARoot(), versionable.toHandle(),
					versionable.getComponentHandle(), monitor);
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(e.getMessage(), StatusUtil.getCause(e));
		}
	}
	
	public static ItemId<IVersionable> getItem(IResource res) {
		// A resource without an IShareable adapter gives null, which the overload below turns into
		// a null file item.
		IShareable adapter = (IShareable)res.getAdapter(IShareable.class);
		return getItem(adapter);
	}
	
	/**
	 * Returns a null file item when the resource is not adaptable or not inside a share. Otherwise
	 * it pairs the item, which may itself be null, with the component of the share's descriptor.
	 */
	public static SiloedItemId<IVersionable> getSiloedItem(IResource res) {
		IShareable adapter = (IShareable)res.getAdapter(IShareable.class);
		if(adapter == null) {
			return SiloedItemId.getNullItem(IFileItem.ITEM_TYPE);
		}
		IShare share = adapter.getShare();
		if (share == null) {
			return SiloedItemId.getNullItem(IFileItem.ITEM_TYPE);
		}
		return SiloedItemId.create(getItem(adapter), getComponent(adapter.getShare().getSharingDescriptor()));
	}
	
	/**
	 * The cast to Shareable requires the sharing implementation class. The local storage picks
	 * folder or file type, and that type is used only for the null id returned when there is no
	 * remote versionable.
	 */
	public static ItemId getItem(IShareable shareable) {
		if(shareable == null) {
			return ItemId.getNullItem(IFileItem.ITEM_TYPE);
		}
		IItemType itemType;
		if (((Shareable)shareable).getFileStorage().isFolder()) {
			itemType = IFolder.ITEM_TYPE;
		} else {
			itemType = IFileItem.ITEM_TYPE;
		}
		IVersionableHandle remote = shareable.getVersionable();
		if (remote == null) {
			return ItemId.getNullItem(itemType);
		} else {
			return new ItemId(remote);
		}
	}

	/**
	 * A null id returns null without querying. Otherwise the first shareable that adapts to
	 * IResource wins and later ones are ignored. Only half of the progress budget is used.
	 */
	public static IResource getResourceFor(SiloedItemId<IVersionable> ver, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if(ver.isNull()) {
			return null;
		}

		List<IShareable> shareables = CoreShareablesUtil.findShareables(ver, progress.newChild(50));
		for (IShareable next : shareables) {
			IResource resource = (IResource)next.getAdapter(IResource.class);
			if (resource != null) {
				return resource;
			}
		}
		return null;
	}
	
	public static ItemId<IComponent> getComponent(ISharingDescriptor sharingDescriptor) {
		return ItemUtil.getComponent(sharingDescriptor.getComponent());
	}

	/**
	 * Any missing link among shareable, share and descriptor yields a null component id rather
	 * than an exception.
	 */
	public static ItemId<IComponent> getComponent(IShareable shareable) {
		if (shareable == null) {
			return ItemId.getNullItem(IComponent.ITEM_TYPE);
		}
		IShare share = shareable.getShare();
		if (share == null) {
			return ItemId.getNullItem(IComponent.ITEM_TYPE);
		}
		ISharingDescriptor descriptor = share.getSharingDescriptor();
		if (descriptor == null) {
			return ItemId.getNullItem(IComponent.ITEM_TYPE);
		}
		return getComponent(descriptor);
	}
	
	public static ItemId<IComponent> getComponent(ILocalChange next) {
		return new ItemId(next.getComponent());
	}
	
	/**
	 * Unlike the resource overload, the component comes straight from the change, with no sharing
	 * descriptor involved.
	 */
	public static SiloedItemId<IVersionable> getSiloedItem(ILocalChange next) {
		return SiloedItemId.create(next.getTarget(),
				next.getComponent());
	}
	
	/**
	 * The target handle supplies the item type and id. A deletion is reported as a STATE_DELETED
	 * marker, while any other change uses the handle's own state.
	 */
	public static StateId getBeforeState(ILocalChange next) {
		IVersionableHandle itemHandle = next.getTarget();
		// bit 2 of the change type marks a deletion
		if((next.getType() & 2) != 0) {
			return new StateId(itemHandle.getItemType(), itemHandle.getItemId(),
					StateId.STATE_DELETED);
		} else {
			return new StateId(itemHandle);
		}
	}

	/**
	 * Shareables without a share or descriptor are dropped. Grouping relies on ItemNamespace
	 * equals and hashCode, so shareables from the same workspace and component land in one list.
	 */
	public static Map<ItemNamespace, List<IShareable>> groupByContributorPlace(
			Collection<IShareable> shareables) {
		Map<ItemNamespace, List<IShareable>> resultMap = NewCollection.hashMap();
		for (IShareable next : shareables) {
			ItemNamespace nextNamespace = getContributorPlace(next);
			if (nextNamespace != null) {
				CollectionUtil.addToMapOfLists(resultMap, nextNamespace, next);
			}			
		}
		return resultMap;
	}
	
	/**
	 * Returns null when the shareable is not inside a share or the share has no descriptor.
	 */
	public static ItemNamespace getContributorPlace(IShareable shareable) {
		IShare share = shareable.getShare();
		if (share != null) {
			ISharingDescriptor sd = share.getSharingDescriptor();
			if (sd != null) {
				return getNamespace(sd);
			}
		}
		return null;
	}

	/**
	 * Finds the {@link ISharingDescriptor sharing descriptors} on this machine that best match
	 * the given namespace. If {@param workspacesOnly} is <code>true</code>, only
	 * {@link ISharingDescriptor sharing descriptors} associated with workspaces are considered.
	 * 
	 * @param monitor
	 *            progress monitor
	 * @return the {@link ISharingDescriptor sharing descriptors} equal to the given namespace, if
	 *         any exist. Otherwise the {@link ISharingDescriptor sharing descriptors} in the
	 *         namespace's component are returned.
	 */
	public static Set<ItemNamespace> findDescriptors(
			ItemNamespace namespace,
			boolean workspacesOnly, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		ISharingManager mgr = FileSystemCore.getSharingManager();

		List<ItemNamespace> allDescriptors = NewCollection.arrayList();
		// The list may hold equal namespaces more than once, since several shares can use the same
		// descriptor target; the set returned by the best-match step removes duplicates.
		for (IShare share : mgr.allShares()) {
			ISharingDescriptor descriptor = share.getSharingDescriptor();
			// With workspacesOnly false, every share counts; with true, baseline-backed shares are
			// skipped.
			if (!workspacesOnly || descriptor.associatedWithWorkspace()) {
				allDescriptors.add(getNamespace(descriptor));
			}
		}

		return findBestDescriptors(allDescriptors, namespace, monitor);
	}
	
	public static Set<ItemNamespace> findBestDescriptors(
			Collection<ItemNamespace> potentialDescriptors,
			ItemNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Set<ItemNamespace> exactMatches = NewCollection.hashSet();
		Set<ItemNamespace> potentialMatches = NewCollection.hashSet();
		// The target component is fetched once before the loop, so each non-exact candidate costs
		// one component fetch and one progress unit.
		ItemId<IComponent> targetComponent = namespace.fetchComponentId(monitor);
		progress.setWorkRemaining(potentialDescriptors.size());
		for(ItemNamespace descriptor : potentialDescriptors) {
			SubMonitor iterationProgress = progress.newChild(1);
			// An exact match skips the component fetch entirely.
			if (descriptor.equals(namespace)) {
				exactMatches.add(descriptor);
			} else {
				ItemId<IComponent> nextComponent = descriptor.fetchComponentId(iterationProgress);
				if (nextComponent.equals(targetComponent)) {
					potentialMatches.add(descriptor);
				}
			}
		}
			
		// prefer exact matches; otherwise fall back to those in the same component
		if (!exactMatches.isEmpty()) {
			return exactMatches;
		}
		return potentialMatches;
	}
	
	/**
	 * Every shareable must have a share with a descriptor, since both are dereferenced without
	 * checks; the set keeps distinct namespaces only.
	 */
	public static Set<ItemNamespace> getSharingDescriptors(
			Collection<IShareable> shareables) {
		Set<ItemNamespace> result = NewCollection.hashSet();
		for(IShareable next : shareables) {
			result.add(getNamespace(next.getShare().getSharingDescriptor()));
		}
		return result;
	}
	
	/**
	 * Keeps the input shareables whose descriptor namespace is among the given ones, under the
	 * same share and descriptor precondition.
	 */
	public static Set<IShareable> getShareablesFor(Collection<IShareable> inputShareables, Set<ItemNamespace> descriptors) {
		Set<IShareable> result = NewCollection.hashSet();
		for (IShareable next : inputShareables) {
			ItemNamespace namespace = getNamespace(next.getShare().getSharingDescriptor());
			if(descriptors.contains(namespace)) {
				result.add(next);
			}
		}
		return result;
	}
	
	public static Set<IShareable> findShareables(ItemId versionable,
			ItemNamespace namespace,IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ISharingManager mgr = FileSystemCore.getSharingManager();
		// This lookup passes no component, so shareables from any component that share the item id
		// are returned.
		List<IShareable> shareables = mgr.findShareables(mgr.getDefaultCFARoot(), (IVersionableHandle)versionable.toHandle(), progress.newChild(50));
		// A single hit is returned without checking its namespace. Several hits are narrowed to
		// the best-matching namespaces, and no hits give an empty set.
		if(shareables.size() == 1) {
			Set<IShareable> result = NewCollection.hashSet();
			result.addAll(shareables);
			return result;
		} else {
			Set<ItemNamespace> descriptors = getSharingDescriptors(shareables);
			Set<ItemNamespace> bestMatches = findBestDescriptors(descriptors, namespace, progress.newChild(50));
			return getShareablesFor(shareables, bestMatches);
		}
	}
	
	/**
	 * Returns every shareable for the item across components, deduplicated into a set; half the
	 * progress budget is unused.
	 */
	public static Set<IShareable> findShareables(ItemId versionable,
			IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ISharingManager mgr = FileSystemCore.getSharingManager();
		List<IShareable> shareables = mgr.findShareables(mgr.getDefaultCFARoot(), (IVersionableHandle)versionable.toHandle(), progress.newChild(50));
		Set<IShareable> result = NewCollection.hashSet();
		result.addAll(shareables);
		return result;
	}
	
	/**
	 * A namespace without a context handle returns an empty list before any component fetch or
	 * sync. With refresh set, pending changes for that context and component are synced first. The
	 * array is then copied into a new mutable list.
	 */
	public static List<ILocalChange> getLocalChanges(ItemNamespace namespace, boolean refresh,
			IProgressMonitor monitor) throws TeamRepositoryException {
		IContextHandle contextHandle = namespace.getContextHandle();
		ISharingManager sharingManager = SharingManager.getInstance();
		ILocalChangeManager localChangeManager = sharingManager
				.getLocalChangeManager();
		if (contextHandle == null) {
			return Collections.emptyList();
		}
		IComponentHandle ch = namespace.fetchComponentId(monitor).toHandle();
		if (refresh) {
			localChangeManager.syncPendingChanges(contextHandle, ch,
					SharingManager.getInstance().getDefaultCFARoot());
		}
		ILocalChange[] array = localChangeManager.getPendingChanges(
				contextHandle, ch, SharingManager.getInstance().getDefaultCFARoot());
		List<ILocalChange> result = NewCollection.arrayList();
		for (int i = 0; i < array.length; i++) {
			ILocalChange localChange = array[i];
			result.add(localChange);
		}
		return result;
	}
	
	/**
	 * A workspace descriptor gives a namespace of workspace plus component. Any other descriptor's
	 * connection handle is cast to a baseline handle, and the baseline namespace carries no
	 * component.
	 */
	public static ItemNamespace getNamespace(ISharingDescriptor descriptor) {
		ITeamRepository repository = getRepository(descriptor);
		if(descriptor.associatedWithWorkspace()) {
			ItemId<IWorkspace> workspace =
				new ItemId<IWorkspace>((IWorkspaceHandle)descriptor.getConnectionHandle());
			ItemId<IComponent> component =
				new ItemId<IComponent>(descriptor.getComponent());
			return WorkspaceNamespace.create(repository, workspace, component);
		} else {
			ItemId<IBaseline> baseline =
				new ItemId<IBaseline>((IBaselineHandle)descriptor.getConnectionHandle());
			return BaselineNamespace.create(repository, baseline);
		}
	}
	
	/**
	 * The repository is resolved from the descriptor's stored URI and repository id.
	 */
	public static ITeamRepository getRepository(ISharingDescriptor descr) {
		return RepositoryUtils.getTeamRepository(
				descr.getRepositoryUri(), descr.getRepositoryId());
	}
	
	public static ItemNamespace getContributorPlace(IResource resource) {
		return getContributorPlace((IShareable)Adapters.getAdapter(resource, IShareable.class));
	}
	
	/**
	 * Opening the stream takes 5 percent of progress and writing takes 95. The stream is closed in
	 * finally even when the write fails, and an IOException from opening or closing is wrapped in
	 * FileSystemClientException.
	 */
	public static void createFile(IFile theFile, IInputStreamProvider fileContents, VersionablePath verPath, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			InputStream theStream = fileContents.getInputStream(progress.newChild(5));
			try {
				createFile(theFile, theStream, verPath, progress.newChild(95));
			} finally {
				theStream.close();
			}
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e));
		}
	}

	public static void createFile(IFile theFile, InputStream fileContents, VersionablePath verPath, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			// Parent folders are created first, using the path without its last segment, so each
			// folder gets its own item id where one is known.
			createFolder(theFile.getParent(), verPath.removeLastSegments(1), progress.newChild(20));
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e));
		}
		IPath fullPath = theFile.getFullPath();
		// Two segments means the file sits directly under a project root, as in /P/.project.
		if (fullPath.lastSegment().equals(".project")
				&& fullPath.segmentCount() == 2
				&& theFile.exists()) {
			/*
			 * A project-level .project file that already exists is deleted
			 * before the file is created again.
			 */
			try {
				theFile.delete(true, progress.newChild(50));
			} catch (CoreException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e));
			}
			// Resetting the budget leaves room for the write's 80 units after the delete used 50
			// of the remaining 80; without the delete, 20 plus 80 fill the budget exactly.
			progress.setWorkRemaining(100);
		}
		ItemId itemId = verPath.getItemId();		
		// The file is written through the Eclipse storage wrapper together with the path's leaf
		// item id; a null id is passed through unchanged.
		FileStorageUtil.createFile(new EclipseFileStorage(theFile), fileContents, itemId, progress.newChild(80));
	}
	
	public static void createFolder(IContainer theFolder, ItemId fileItem, IProgressMonitor monitor) throws FileSystemClientException {
		// The folder's item is wrapped as an unresolved path, so only the folder itself carries an
		// id and its parents get none.
		createFolder(theFolder, VersionablePath.getUnresolvedPath(fileItem), monitor);
	}
	
	/**
	 * Recursion stops at the first existing ancestor. Example: with /P present, creating /P/a/b
	 * first recurses to /P/a and then /P, which returns at once. After that /P/a is created, then
	 * /P/a/b.
	 */
	public static void createFolder(IContainer theFolder, VersionablePath path, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (theFolder.exists()) { // already exists!
			return;
		}
		try {
			/*
			 * If its a project, may need to create parent file system
			 * 
			 */
			if (!(theFolder instanceof org.eclipse.core.resources.IFolder)) {
				ResourceUtil.createPath(theFolder, progress.newChild(100));
				return;
			}
			createFolder(theFolder.getParent(), path.removeLastSegments(1), progress.newChild(50));
			ItemId itemId = path.getItemId();
			// A null item id falls back to plain path creation; otherwise the folder is created
			// through file storage with its item id.
			if (!(theFolder instanceof org.eclipse.core.resources.IFolder) || itemId.isNull()) {
				ResourceUtil.createPath(theFolder, progress.newChild(100));				
			} else {
				org.eclipse.core.resources.IFolder folder = (org.eclipse.core.resources.IFolder)theFolder;
				FileStorageUtil.createFolder(new EclipseFileStorage(folder), itemId, progress.newChild(50));
			}
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(CoreShareablesUtil.class, e));
		}
	}
}

/*
 * Translates between Eclipse resources and repository versionables, using each resource's
 * IShareable adapter for item and component IDs. getPathTo walks a resource up to its project and
 * builds a VersionablePath of parent-ID and name segments. getResourceFor goes the other way: it
 * first looks for the item itself through the sharing manager, then tries each parent ID from the
 * deepest segment upward and re-appends the names below it. Every repository lookup goes through
 * the single-item findShareables, which turns FileSystemClientException into
 * TeamRepositoryException. The remaining helpers derive component IDs, siloed IDs and
 * before-states from shareables and local changes.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.common.internal.util.CollectionUtil;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

public class CoreShareablesUtil {

    /**
     * For /P/a/b.txt with a and P both known, the result is [P (null folder parent), a (parent P),
     * b.txt (parent a)] and resolved stays true. If a has no item, b.txt's segment is rejected at
     * once, so the path is empty and unresolved. The siloed item always comes from the starting
     * resource, not from the last segment kept.
     */
    public static VersionablePath getPathTo(IResource resource) {
        LinkedList<VersionablePathSegment> segments = new LinkedList<VersionablePathSegment>();
        boolean resolved = true;
        // The walk ends at the workspace root or at any resource without a parent, so the root
        // never becomes a segment.
        for (IResource current = resource; current.getParent() != null && !(current instanceof IWorkspaceRoot); current = current.getParent()) {
            VersionablePathSegment nextSegment = getSegment(current);
            // Projects are exempt because getSegment always gives them a null parent. For any
            // other resource, a null parent ID stops the walk, and the segments already collected
            // are kept.
            if (!(current instanceof IProject) && nextSegment.getParent().isNull()) {
                resolved = false;
                break;
            }
            segments.addFirst(nextSegment);
        }
        return VersionablePath.create(segments, getSiloedItem(resource), resolved);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static VersionablePathSegment getSegment(IResource resource) {
        // The parent is looked up even for projects, then replaced. Every project segment
        // therefore carries the same null folder parent, whatever its parent adapts to.
        ItemId<IVersionable> parent = getItem(resource.getParent());
        if (resource instanceof IProject) {
            parent = ItemId.getNullItem(IFolder.ITEM_TYPE);
        }
        return VersionablePathSegment.create((ItemId) parent, resource.getName());
    }

    /**
     * Progress has one unit for the direct lookup plus one per segment. For a three-segment path
     * P/a/b.txt whose item is not found, the loop tries a's ID with suffix b.txt, then P's ID with
     * suffix a/b.txt, then the project segment's null parent, which getResourceFor skips without a
     * query. Only if all of these fail does it fall back to the path's own names.
     */
    public static IResource getResourceFor(VersionablePath desiredPath, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, desiredPath.segmentCount() + 1);
        @SuppressWarnings("unchecked")
        SiloedItemId<IVersionable> itemId = desiredPath.getSiloedItemId();
        IResource res = getResourceFor(itemId, progress.newChild(1));
        if (res != null) return res;

        IPath suffix = new Path("");
        for (int idx = desiredPath.segmentCount() - 1; idx >= 0; idx--) {
            VersionablePathSegment segment = desiredPath.segment(idx);
            // Segments are visited from last to first, so each name is prepended and the suffix
            // always holds the names below the parent being tried.
            suffix = new Path(segment.lastSegment()).append(suffix);
            ItemId<IVersionable> parent = ItemId.upcast(segment.getParent());

            // Every ancestor is looked up in the component of the target item, not a component
            // taken from the segment.
            res = getResourceFor(SiloedItemId.create(parent, desiredPath.getSiloedItemId().getComponent()), progress.newChild(1));
            if (res != null) {
                return ResourceUtil.getResource(res.getFullPath().append(suffix));
            }
        }
        return ResourceUtil.getResource(desiredPath.toPath());
    }

    /**
     * Items are grouped by component first, so lookups for one component run together. Each item
     * is still queried on its own and costs one progress unit, and the map holds one entry per
     * distinct item.
     */
    public static Map<SiloedItemId<IVersionable>, List<IShareable>> findShareables(Collection<SiloedItemId<IVersionable>> toFind, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, toFind.size());
        Map<ItemId<IComponent>, List<SiloedItemId<IVersionable>>> itemsByComponent = new HashMap<ItemId<IComponent>, List<SiloedItemId<IVersionable>>>();
        for (SiloedItemId<IVersionable> next : toFind) {
            CollectionUtil.addToMapOfLists(itemsByComponent, next.getComponent(), next);
        }

        Map<SiloedItemId<IVersionable>, List<IShareable>> result = new HashMap<SiloedItemId<IVersionable>, List<IShareable>>();

        for (Map.Entry<ItemId<IComponent>, List<SiloedItemId<IVersionable>>> next : itemsByComponent.entrySet()) {
            for (SiloedItemId<IVersionable> nextItem : next.getValue()) {
                result.put(nextItem, findShareables(nextItem, progress.newChild(1)));
            }
        }
        
        return result;
    }

    public static List<IShareable> findShareables(SiloedItemId<IVersionable> versionable, IProgressMonitor monitor) throws TeamRepositoryException {
        ISharingManager mgr = FileSystemCore.getSharingManager();
        try {
            // The search is limited to the sharing manager's default CFA root.
            return mgr.findShareables(mgr.getDefaultCFARoot(), versionable.toHandle(), versionable.getComponentHandle(), monitor);
        } catch (FileSystemClientException e) {
            // The message is kept and the cause is taken through StatusUtil, so callers only
            // handle TeamRepositoryException.
            throw new TeamRepositoryException(e.getMessage(), StatusUtil.getCause(e));
        }
    }

    /**
     * A resource without an IShareable adapter passes null on, which getItem(IShareable) turns
     * into a null file item.
     */
    public static ItemId<IVersionable> getItem(IResource resource) {
        IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
        return getItem(shareable);
    }

    /**
     * Unlike getComponent(IShareable), this reads the share and sharing descriptor with no null
     * checks, so the resource must be shared.
     */
    public static SiloedItemId<IVersionable> getSiloedItem(IResource resource) {
        IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
        return SiloedItemId.create(getItem(shareable),
                ItemUtil.getComponent(shareable.getShare().getSharingDescriptor().getComponent()));
    }

    @SuppressWarnings("unchecked")
    public static ItemId getItem(IShareable shareable) {
        if (shareable == null) {
            return ItemId.getNullItem(IFileItem.ITEM_TYPE);
        }
        IItemType itemType;
        if (((Shareable) shareable).getFileStorage().isFolder()) {
            itemType = IFolder.ITEM_TYPE;
        } else {
            itemType = IFileItem.ITEM_TYPE;
        }
        IVersionableHandle remote = shareable.getVersionable();
        if (remote == null) {
            return ItemId.getNullItem(itemType);
        }
        return new ItemId(remote);
    }

    /**
     * A null ID returns null without querying. Otherwise the first shareable that adapts to an
     * IResource wins, and an empty result or no adaptable shareable gives null.
     */
    public static IResource getResourceFor(SiloedItemId<IVersionable> ver, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (ver.isNull()) {
            return null;
        }
        List<IShareable> shareables = findShareables(ver, progress.newChild(50));
        for (IShareable next : shareables) {
            IResource resource = (IResource) next.getAdapter(IResource.class);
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
     * Each link in the chain may be missing; any gap gives a null component ID instead of an
     * exception.
     */
    public static ItemId<IComponent> getComponent(IShareable shareable) {
        if (shareable != null) {
            IShare share = shareable.getShare();
            if (share != null) {
                ISharingDescriptor descriptor = share.getSharingDescriptor();
                if (descriptor != null) {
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

    @SuppressWarnings("restriction")
    public static StateId getBeforeState(ILocalChange next) {
        IVersionableHandle itemHandle = next.getTarget();
        // change type bit 2 marks a deletion
        if ((next.getType() & 2) != 0) {
            // A deleted item keeps its type and ID but gets the deleted state marker; any other
            // change takes its state from the target handle.
            return new StateId(itemHandle.getItemType(), itemHandle.getItemId(), StateId.STATE_DELETED);
        }
        return new StateId(itemHandle);
    }
}

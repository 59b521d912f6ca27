/*
 * Indexes the shares on disk by sandbox root, then component UUID, then root folder UUID, so the
 * load wizard can tell which folders are already loaded. initialize must run first to fill the
 * index. updateAfterEvaluation then copies the repository paths of overlapping items from an
 * evaluated load operation onto the matching wrappers. findDescendantsFor depends on those paths:
 * a share whose path was never set is never reported as nested below anything. getSharedUUIDs and
 * getShares return views of the index, or an empty set when a sandbox or component is unknown.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class SharesOnDisk {
	/**
	 * Wraps one share together with its repository path. The path stays null until
	 * updateAfterEvaluation finds the share in a load overlap.
	 */
	public class ShareWrapper {
		
		private final IShare share;
		private String[] path;
		
		public ShareWrapper(IShare share) {
			this.share = share;
		}
		
		public IShare getShare() {
			return share;
		}
		
		public String[] getPath() {
			return path;
		}
		
		public void setPath(String[] path) {
			this.path = path;
		}
		
		public UUID getRootFolderId() {
			// This root folder id is the key under which initialize stores the wrapper in the
			// innermost map.
			return share.getSharingDescriptor().getRootVersionable().getItemId();
		}
		
		public String getFQName() {
			if (path == null) {
				return null;
			}
			return PathUtils.getString(path);
		}
		
		/**
		 * Determines if getFQName is a descendant folder of the name return by
		 * namedSiloedItem
		 * 
		 * @param namedSiloedItem
		 * @return if getFQName is a descendant of namedSiloedItem.getFQName;
		 * false if the share's path is not known
		 */
		public boolean isDescendant(NamedSiloedItem namedSiloedItem) {
			if (path == null) {
				return false;
			}
			// The argument order is parent first, then child. The item's name must be an ancestor
			// of this share's path.
			return PathUtils.isParentFolder(namedSiloedItem.getFQName(), getFQName());
		}
		
		public String getComponentName() {
			return share.getSharingDescriptor().getComponentName();
		}
	}
	
	//sandbox root -> componentId -> version folder uuid -> share
	private Map<ILocation, Map<UUID, Map<UUID, ShareWrapper>>> sharesMap = new HashMap<ILocation, Map<UUID, Map<UUID, ShareWrapper>>>();
	
	/**
	 * If allShares throws, the error is logged and the index stays as it was. With a null
	 * connection, every share is indexed.
	 */
	public void initialize(IConnection connection, IProgressMonitor monitor) {
		IShare[] shares;
		try {
			shares = SharingManager.getInstance().allShares(monitor);
		} catch (FileSystemException e) {
			StatusUtil.log(this, e);
			return;
		}
		for (IShare share : shares) {
			ISandbox sandbox = share.getSandbox();
			// Every sandbox root gets an entry, even when none of its shares pass the connection
			// test below.
			Map<UUID, Map<UUID, ShareWrapper>> sandboxMap = sharesMap.get(sandbox.getRoot());
			if (sandboxMap == null) {
				sandboxMap = new HashMap<UUID, Map<UUID, ShareWrapper>>();
				sharesMap.put(sandbox.getRoot(), sandboxMap);
			}
			ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
			if (connection == null || sharingDescriptor.isAssociatedWithConnection(connection)) {
				UUID componentUUID = sharingDescriptor.getComponent().getItemId();
				Map<UUID, ShareWrapper> uuids = sandboxMap.get(componentUUID);
				if (uuids == null) {
					uuids = new HashMap<UUID, ShareWrapper>();
					sandboxMap.put(componentUUID, uuids);
				}
				// A second share with the same root folder in the same sandbox and component
				// replaces the earlier wrapper.
				uuids.put(sharingDescriptor.getRootVersionable().getItemId(), new ShareWrapper(share));
			}
		}
	}
	
	/**
	 * Returns the live key set of the internal map, not a copy, so later initialize calls show
	 * through it.
	 */
	public Set<UUID> getSharedUUIDs(ILocation sandboxPath, UUID componentId) {
		Map<UUID, Map<UUID, ShareWrapper>> map = sharesMap.get(sandboxPath);
		if (map != null) {
			Map<UUID, ShareWrapper> set = map.get(componentId);
			if (set != null) {
				return set.keySet();
			}
		}
		return Collections.emptySet();
	}
	
	/**
	 * Each overlapping item handle is matched to one of that overlap's shares by root versionable
	 * id. The item's path is then stored on the indexed wrapper. Items with no matching share are
	 * skipped.
	 */
	public void updateAfterEvaluation(ILocation sandboxPath, ILoadOperation loadOperation) {
		Collection<ILoadOverlap> loadOverlaps = loadOperation.getLoadOverlaps();
		for (ILoadOverlap overlap : loadOverlaps) {
			Collection<IShare> shares = overlap.getOverlappingShares();
			Map<IVersionableHandle, String[]> overlappingItems = overlap.getOverlappingItems();
			for (Map.Entry<IVersionableHandle, String[]> entry : overlappingItems.entrySet()) {
				IVersionableHandle handle = entry.getKey();
				IShare share = getShareForHandle(handle, shares);
				if (share != null) {
					setSharePath(sandboxPath, overlap.getComponent(), share, entry.getValue());
				}
			}
		}
	}

	/**
	 * Does nothing if initialize did not index this share under the given sandbox and component,
	 * for example because a connection filter excluded it.
	 */
	private void setSharePath(ILocation sandboxPath, IComponentHandle component, IShare share, String[] path) {
		Map<UUID, Map<UUID, ShareWrapper>> map = sharesMap.get(sandboxPath);
		if (map != null) {
			Map<UUID, ShareWrapper> set = map.get(component.getItemId());
			if (set != null) {
				ShareWrapper s = set.get(share.getSharingDescriptor().getRootVersionable().getItemId());
				if (s != null) {
					s.setPath(path);
				}
			}
		}
	}
	
	/**
	 * Linear scan that returns the first share whose root versionable id equals the handle's id,
	 * or null if none matches.
	 */
	private IShare getShareForHandle(IVersionableHandle handle, Collection<IShare> shares) {
		for (IShare share : shares) {
			if (share.getSharingDescriptor().getRootVersionable().getItemId().equals(handle.getItemId())) {
				return share;
			}
		}
		return null;
	}
	
	/**
	 * Find shares that are nested below namedSiloedItem
	 * @param sandboxPath
	 * @param namedSiloedItem - only find shares that are nested below this item
	 * @return a collection of descendants of namedSiloedItem in the same component
	 */
	public Collection<NamedSiloedItem> findDescendantsFor(ILocation sandboxPath, NamedSiloedItem namedSiloedItem) {
		// A HashSet, so duplicate NamedSiloedItems produced from different wrappers are collapsed.
		Collection<NamedSiloedItem> result = new HashSet<NamedSiloedItem>();
		Map<UUID, Map<UUID, ShareWrapper>> map = sharesMap.get(sandboxPath);
		if (map != null) {
			Map<UUID, ShareWrapper> shares = map.get(namedSiloedItem.getComponentUUID());
			if (shares != null) {
				for (ShareWrapper share : shares.values()) {
					// Wrappers without a path return false here, so shares not covered by a prior
					// evaluation never appear in the result.
					if (share.isDescendant(namedSiloedItem)) {
						// The new item keeps the given item's component name and UUID but takes
						// the nested share's root folder id and full path.
						result.add(new NamedSiloedItem(namedSiloedItem.getComponentName(),
								namedSiloedItem.getComponentUUID(), share.getRootFolderId(), share.getFQName()));
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns a live view of the wrappers for this sandbox and component.
	 */
	public Collection<ShareWrapper> getShares(ILocation sandboxPath, UUID componentId) {
		Map<UUID, Map<UUID, ShareWrapper>> map = sharesMap.get(sandboxPath);
		if (map != null) {
			Map<UUID, ShareWrapper> set = map.get(componentId);
			if (set != null) {
				return set.values();
			}
		}
		return Collections.emptySet();
	}
}

/*
 * Collects, for one unresolved resource, its local changes, patch infos and conflict items, and
 * derives its id and resource name from UnresolvedSource.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.UnresolvedItemInfo;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UnresolvedItem implements IUnresolvedItem {

	List<ILocalChange> localChanges = new ArrayList<ILocalChange>();
	List<UnresolvedItemInfo> patches = new ArrayList<UnresolvedItemInfo>();
	List<IConflictItem> conflictItems = new ArrayList<IConflictItem>();
	IUnresolvedFolder folder;
	
	public Collection<IConflictItem> getConflictItems() {
		return Collections.unmodifiableCollection(conflictItems);
	}

	public String getId() {
		return UnresolvedSource.getPath(this, true);
	}
	
	public IUnresolvedFolder getFolder() {
		return folder;
	}

	/**
	 * Builds a new list: the target of the first local change, when there is one, then the item of
	 * each conflict's logical change, skipping any whose item id is already listed. Example: local
	 * target X with conflicts on X and Y gives [X, Y].
	 */
	public Collection<IVersionableHandle> getHandles() {
		List<IVersionableHandle> result = new ArrayList<IVersionableHandle>();
		IVersionableHandle localHandle = localChanges.size() > 0 ? localChanges.get(0).getTarget() : null;
		if (localHandle != null) {
			result.add(localHandle);
		}
		for (IConflictItem conflictItem:conflictItems) {
			ILogicalChange logicalChange = conflictItem.getLogicalChange();
			IVersionableHandle conflictedHandle = logicalChange.item();
			if (!ModelUtil.containsSameItemId(result, conflictedHandle)) {
				result.add(conflictedHandle);
			}
		}
		return result;
	}

	public Collection<ILocalChange> getLocalChanges() {
		return Collections.unmodifiableCollection(localChanges);
	}


	/**
	 * Returns a new list of each patch info's item field, in patch order; the info objects
	 * themselves are not returned.
	 */
	public Collection getPatches() {
		List result = new ArrayList();
		for (UnresolvedItemInfo itemInfo:patches) {
			result.add(itemInfo.item);
		}
		return result;
	}

	public String getResourceName() {
		return UnresolvedSource.getResourceName(this);
	}

}

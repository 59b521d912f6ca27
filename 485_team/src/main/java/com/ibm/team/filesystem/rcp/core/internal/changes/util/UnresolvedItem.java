/*
 * Collects everything unresolved about one resource: its local changes, its conflict items, and
 * patch entries from item providers. UnresolvedSource fills these lists and sets folder, and may
 * later replace the lists when merging. Its static helpers derive this item's id and resource name
 * from the first local change, otherwise the first conflict, otherwise the first patch.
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

    volatile List<ILocalChange> localChanges;
    volatile List<UnresolvedItemInfo> patches; 
    volatile List<IConflictItem> conflictItems;
    volatile IUnresolvedFolder folder;
    
    public UnresolvedItem() {
        localChanges = new ArrayList<ILocalChange>();
        patches = new ArrayList<UnresolvedItemInfo>();
        conflictItems = new ArrayList<IConflictItem>();
    }
    
    public Collection<IConflictItem> getConflictItems() {
        return Collections.unmodifiableCollection(conflictItems);
    }

    public String getId() {
        // The id is the full path including the resource name, which is also how a merge matches
        // an old item to a new one.
        return UnresolvedSource.getPath(this, true);
    }

    public IUnresolvedFolder getFolder() {
        return folder;
    }

    public Collection<IVersionableHandle> getHandles() {
        List<IVersionableHandle> result = new ArrayList<IVersionableHandle>();
        // Only the first local change's target counts. A conflict whose item id is already in the
        // result is skipped, so a local change and a conflict on the same item yield one handle.
        IVersionableHandle localHandle = localChanges.size() > 0 ? localChanges.get(0).getTarget() : null;
        if (localHandle != null) {
            result.add(localHandle);
        }
        for (IConflictItem conflictItem : conflictItems) {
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

    public Collection getPatches() {
        // Returns a new list of each info's item, not the info objects themselves.
        List result = new ArrayList();
        for (UnresolvedItemInfo itemInfo : patches) {
            result.add(itemInfo.item);
        }
        return result;
    }

    public String getResourceName() {
        return UnresolvedSource.getResourceName(this);
    }
}

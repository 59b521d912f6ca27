/*
 * Groups unresolved items that share a parent path. UnresolvedSource adds items directly and may
 * later replace the collection or the path while merging, so both fields are volatile; callers get
 * only a read-only view of the items.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class UnresolvedFolder implements IUnresolvedFolder {

    volatile String path;
    volatile Collection<IUnresolvedItem> items;
    final UnresolvedSource source;
    
    /**
     * Used in place of a path when none can be derived for an item.
     */
    static final String UNKNOWN_PATH = "<unknown path>";
    public UnresolvedFolder(UnresolvedSource source, String path) {
        this.source = source;
        this.path = path;
        this.items = new ArrayList<IUnresolvedItem>();
    }

    public Collection<IUnresolvedItem> getItems() {
        return Collections.unmodifiableCollection(items);
    }

    public String getPath() {
        return path;
    }

    public IUnresolvedSource getUnresolvedSource() {
        return source;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

/*
 * Mutator node for a single auditable item. It reports no query and no children, and offers its
 * handle as its only item. On clean it loads the current state of that item from the item cache.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class AuditableNode implements IMutate {
    final IAuditableHandle handle;
    IAuditable auditable;

    public AuditableNode(IAuditableHandle handle) {
        this.handle = handle;
    }
    public IQuery getQuery() {
        return null;
    }
    public List[] getChildren() {
        return NO_CHILDREN;
    }
    public List getItems() {
        return Collections.singletonList(handle);
    }
    public void clean(IItemCache cache, IProgressMonitor monitor) {
        // auditable stays null until clean has run.
        auditable = cache.fetchCurrent(handle, monitor);
    }
}

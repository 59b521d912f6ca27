/*
 * Shares one working copy per process item among callers and counts references to it, keyed by
 * item id. The first connect creates the copy and each later one raises the count; disconnect
 * lowers it and, at zero, removes the entry and disposes the copy. getWorkingCopy returns the
 * shared copy only between those calls. Private copies are built on demand outside the cache and
 * the counts, and their team-area variant does not listen to its project area.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;

import java.util.HashMap;
import java.util.Map;

public class WorkingCopyManager implements IWorkingCopyManager {

    /**
     * Pairs a shared working copy with the number of connect calls not yet matched by disconnect.
     */
    private static class WorkingCopyInfo {
        public IProcessItemWorkingCopy fWorkingCopy;
        public long fRefCount;
    }

    /**
     * Keys are item ids, so two different objects for the same item share one entry.
     */
    private Map fCache = new HashMap();
    private IUpdateContext fUpdateContext;

    public synchronized void connect(IProcessItem item) {
        if (item == null) {
            throw new IllegalArgumentException(Messages.getString("WorkingCopyManager.0")); //$NON-NLS-1$
        }
        WorkingCopyInfo info = getWorkingCopyInfo(item);
        if (info == null) {
            info = createWorkingCopyInfo(item);
            // A new entry starts at a count of 1. For example, connect, connect, disconnect leaves
            // a count of 1 and keeps the copy; one more disconnect disposes it.
            fCache.put(item.getItemId(), info);
        } else {
            ++info.fRefCount;
        }
    }

    public synchronized void disconnect(IProcessItem item) {
        // Disconnecting a null item or one that was never connected does nothing.
        WorkingCopyInfo info = getWorkingCopyInfo(item);
        if (info != null) {
            --info.fRefCount;
            if (info.fRefCount == 0) {
                // The entry leaves the cache before disposal, so a later connect builds a new
                // copy.
                disposeWorkingCopyInfo((WorkingCopyInfo) fCache.remove(item.getItemId()));
            }
        }
    }

    public synchronized IProcessItemWorkingCopy getWorkingCopy(IProcessItem item) {
        WorkingCopyInfo info = getWorkingCopyInfo(item);
        if (info != null) {
            return info.fWorkingCopy;
        }
        return null;
    }

    private WorkingCopyInfo createWorkingCopyInfo(IProcessItem item) {
        IProcessItemWorkingCopy wc = createWorkingCopy(item, false);
        // An unsupported item type throws with its class name in the message, and nothing is
        // cached.
        if (wc == null) {
            throw new IllegalArgumentException(Messages.getString("WorkingCopyManager.1") + item.getClass().getName()); //$NON-NLS-1$
        }
        WorkingCopyInfo info = new WorkingCopyInfo();
        info.fWorkingCopy = wc;
        info.fRefCount = 1;
        return info;
    }

    private void disposeWorkingCopyInfo(WorkingCopyInfo info) {
        if (info.fWorkingCopy != null) {
            info.fWorkingCopy.dispose();
            info.fWorkingCopy = null;
        }
    }

    private WorkingCopyInfo getWorkingCopyInfo(IProcessItem item) {
        if (item != null) {
            return (WorkingCopyInfo) fCache.get(item.getItemId());
        }
        return null;
    }

    /**
     * Only project areas, team areas and process definitions are handled; any other type, or null,
     * gives null.
     */
    private IProcessItemWorkingCopy createWorkingCopy(IProcessItem item, boolean privateWorkingCopy) {
        if (item instanceof IProjectArea) {
            IProjectArea area = (IProjectArea) item;
            return new ProjectAreaWorkingCopy(area);
        } else if (item instanceof ITeamArea) {
            ITeamArea area = (ITeamArea) item;
            // A private team-area copy is built with project-area listening turned off.
            return new TeamAreaWorkingCopy(area, !privateWorkingCopy);
        } else if (item instanceof IProcessDefinition) {
            IProcessDefinition definition = (IProcessDefinition) item;
            return new ProcessDefinitionWorkingCopy(definition);
        }
        return null;
    }

    /**
     * Only stored here; unlike the cache methods it is not synchronized.
     */
    public void setUpdateContext(IUpdateContext context) {
        fUpdateContext = context;
    }

    public IUpdateContext getUpdateContext() {
        return fUpdateContext;
    }

    /**
     * The result is neither cached nor counted, so the manager never disposes it.
     */
    public IProcessItemWorkingCopy createPrivateWorkingCopy(IProcessItem item) throws IllegalArgumentException {
        IProcessItemWorkingCopy wc = createWorkingCopy(item, true);
        if (wc != null) {
            return wc;
        } else {
            throw new IllegalArgumentException(Messages.getString("WorkingCopyManager.2")); //$NON-NLS-1$
        }
    }
}

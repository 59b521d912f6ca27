/*
 * Maps each lock entry to a wrapper for the stream and component the entry belongs to, as a column
 * function run by the slow-function base class. doFetch hands off to the static doFetch2 and turns
 * any repository failure into an OperationFailedException carrying a status. doFetch2 groups the
 * entries by repository and fetches every stream and component of a group in one item-manager
 * call. It then builds a namespace and a wrapper for each entry. The default value is null.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock;

import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Function that converts a lock entry into a WorkspaceComponentWrapper.
 */
public class LockEntryToWorkspaceComponentWrapper extends SlowFunction<LockEntry, WorkspaceComponentWrapper> {

    public LockEntryToWorkspaceComponentWrapper(ISetWithListeners<LockEntry> domain, IOperationRunner runner, Display display, boolean isLazy) {
        super(domain, runner, display, isLazy);
    }

    @Override
    protected WorkspaceComponentWrapper getDefaultValue() {
        return null;
    }

    @Override
    protected Map<LockEntry, WorkspaceComponentWrapper> doFetch(Collection<LockEntry> toFetch, IProgressMonitor reporter) throws OperationFailedException {
        try {
            return doFetch2(toFetch, reporter);
        } catch (TeamRepositoryException e) {
            // The status is built with this function as its source, so the operation runner gets a
            // failure it can report instead of a checked repository exception.
            throw new OperationFailedException(StatusUtil.newStatus(this, e));
        }
    }
    
    public static Map<LockEntry, WorkspaceComponentWrapper> doFetch2(Collection<LockEntry> toFetch, IProgressMonitor reporter) throws TeamRepositoryException {
        // Batch the fetches per repository: [0] holds the entries, [1] holds stream and component pairs
        Map<ITeamRepository, List[]> repoBatch = new HashMap<ITeamRepository, List[]>();
        // The two lists grow in step: entry i in [0] owns positions i*2 and i*2+1 in [1]. For
        // entries A and B, [1] reads streamA, compA, streamB, compB.
        for (LockEntry lockRecord : toFetch) {
            List[] pair = repoBatch.get(lockRecord.getRepository());
            if (pair == null) {
                pair = new List[] {new ArrayList(), new ArrayList()};
                repoBatch.put(lockRecord.getRepository(), pair);
            }
            pair[0].add(lockRecord);
            pair[1].add(lockRecord.getStream());
            pair[1].add(lockRecord.getComponent());
        }
        // Work is sized at two units per repository. One newChild(1) is taken for each batch fetch
        // and one for each wrapper built.
        SubMonitor sub = SubMonitor.convert(reporter, repoBatch.size() * 2);
        Map<LockEntry, WorkspaceComponentWrapper> map = new HashMap<LockEntry, WorkspaceComponentWrapper>();
        for (Map.Entry<ITeamRepository, List[]> entry : repoBatch.entrySet()) {
            // The loop below reads the returned list as stream, component pairs, in the same order
            // as the handles passed in.
            List items = entry.getKey().itemManager().fetchCompleteItems(entry.getValue()[1], 0, sub.newChild(1));
            // With four fetched items, i runs 0 and 1, reading indices 0 and 1, then 2 and 3.
            for (int i = 0; i < items.size() / 2; i++) {
                IWorkspace stream = (IWorkspace) items.get(i * 2);
                IComponent component = (IComponent) items.get(i * 2 + 1);
                WorkspaceNamespace namespace = (WorkspaceNamespace)WorkspaceNamespace.create(stream, component);
                WorkspaceComponentWrapper wrapper = WorkspaceComponentWrapper.constructFrom(namespace, sub.newChild(1));
                // Entry i of the [0] list is the lock whose stream and component were just read at
                // i*2 and i*2+1.
                map.put((LockEntry) entry.getValue()[0].get(i), wrapper);
            }
        }    
        return map;
    }

    @Override
    protected String getOperationName() {
        return Messages.LockSearchView_1;
    }

}

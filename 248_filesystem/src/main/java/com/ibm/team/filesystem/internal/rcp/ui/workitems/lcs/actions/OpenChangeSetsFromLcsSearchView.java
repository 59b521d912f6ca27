/*
 * Base for actions that open change sets picked in the locate change sets search view. run
 * collects change set entries from the selection, expanding folder entries into their child change
 * set entries, and takes a snapshot context from the first selected result entry whose root is a
 * workspace, snapshot or baseline. It then unwraps the entries into change sets and hands them to
 * the subclass's openChangeSets.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultAbstractFolderEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultAbstractWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultChangeSetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSnapshotEntry;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public abstract class OpenChangeSetsFromLcsSearchView extends AbstractActionDelegate {
    
    /**
     * run calls this only when at least one change set entry was collected, after filling in the
     * context.
     */
    public abstract void openChangeSets(IWorkbenchPage page, List<IChangeSet> changeSets, SnapshotId contextId);

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        SnapshotId contextId = null;
        List<LcsSearchResultChangeSetEntry> changeSetEntries = new ArrayList<LcsSearchResultChangeSetEntry>();
        for (Object o : selection.toList()) {
            if (o instanceof LcsSearchResultEntry) {
                LcsSearchResultEntry selectedEntry = (LcsSearchResultEntry) o;
                // The context is set once; an entry whose root gives no context leaves it null, so
                // the next result entry gets a chance.
                if (contextId == null) {
                    contextId = getContext(selectedEntry);
                }
                // A folder contributes all its child change set entries; selecting a folder
                // together with one of its children adds that change set twice, since no
                // duplicates are removed.
                if (o instanceof LcsSearchResultAbstractFolderEntry) {
                    changeSetEntries.addAll(((LcsSearchResultAbstractFolderEntry)o).getChildChangeSetEntries());
                } else if (o instanceof LcsSearchResultChangeSetEntry) {
                    changeSetEntries.add((LcsSearchResultChangeSetEntry) o);
                }
            }
        }
        // Nothing opens when the selection yields no change set entries, such as only workspace
        // entries or empty folders.
        if (changeSetEntries.size() > 0) {
            if (contextId == null) { // default to the repository of the first entry
                contextId = SnapshotId.createEmptyId(changeSetEntries.iterator().next().getRepository());
            }
            openChangeSets(page, convertToChangeSetList(changeSetEntries), contextId);
        }
    }

    /**
     * Maps the root of the entry's tree to a snapshot id: a workspace root by its workspace, a
     * snapshot root by its snapshot, a baseline root by its baseline; any other root gives null.
     */
    private SnapshotId getContext(LcsSearchResultEntry entry) {
        SnapshotId contextId = null;
        LcsSearchResultEntry rootNode = entry.getRootEntry();
        if (rootNode instanceof LcsSearchResultAbstractWorkspaceEntry && contextId == null) {
            LcsSearchResultAbstractWorkspaceEntry workspaceEntry = (LcsSearchResultAbstractWorkspaceEntry)rootNode;
            contextId = SnapshotId.getSnapshotId(workspaceEntry.getRepository(), workspaceEntry.getWorkspace());
        } else if (rootNode instanceof LcsSearchResultSnapshotEntry && contextId == null) {
            LcsSearchResultSnapshotEntry snapshotEntry = (LcsSearchResultSnapshotEntry)rootNode;
            contextId = SnapshotId.getSnapshotId(snapshotEntry.getRepository(), snapshotEntry.getSnapshot());
        } else if (rootNode instanceof LcsSearchResultBaselineEntry && contextId == null) {
            LcsSearchResultBaselineEntry baselineEntry = (LcsSearchResultBaselineEntry)rootNode;
            contextId = SnapshotId.getSnapshotId(baselineEntry.getRepository(), baselineEntry.getBaseline());
        }
        return contextId;
    }

    /**
     * Unwraps each entry to its change set in selection order, skipping null entries.
     */
    private List<IChangeSet> convertToChangeSetList(List<LcsSearchResultChangeSetEntry> entries) {
        List<IChangeSet> changeSets = new ArrayList<IChangeSet>();
        for (LcsSearchResultChangeSetEntry entry : entries) {
            if (entry != null) {
                changeSets.add(entry.getChangeSet());
            }
        }
        return changeSets;
    }
}

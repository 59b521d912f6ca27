/*
 * Holds static helpers that turn SCM client objects into identifiers. getChangeSets checks for
 * cancellation and reads the recent entries of a change history. It then wraps each entry's change
 * set handle in an ItemId, keeping the order the history returned, and an empty history gives an
 * empty list. createSnapshotId picks the snapshot identifier type from the runtime type of the
 * handle.
 */
package com.ibm.team.filesystem.ui.item;

import com.ibm.team.filesystem.client.internal.snapshot.BaselineId;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.OperationManager;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeHistoryEntry;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class UIConnectionUtil {

    public static List<ItemId<IChangeSet>> getChangeSets(IChangeHistory changeHistory,
        IProgressMonitor mon) throws TeamRepositoryException {
        // Checks for cancellation once before the fetch; it is not checked again inside the loop.
        OperationManager.checkCanceled(mon);
        List<IChangeHistoryEntry> entries = changeHistory.recent(mon);

        ArrayList<ItemId<IChangeSet>> result = NewCollection.arrayList();
        for (Iterator<IChangeHistoryEntry> iter = entries.iterator(); iter.hasNext();) {
            IChangeHistoryEntry next = iter.next();
            // Every entry is assumed to be an IChangeHistoryEntryChange; any other entry type
            // throws ClassCastException.
            final IChangeHistoryEntryChange chec = (IChangeHistoryEntryChange) next;
            // Raw ItemId construction; the list element type is not checked by the compiler here.
            result.add(new ItemId(chec.changeSet()));
        }
        return result;

    }

    public static SnapshotId createSnapshotId(ITeamRepository repo, IItemHandle itemHandle) {
        // A null handle matches no instanceof test, so it ends in the IllegalArgumentException
        // below just like an unsupported type.
        if (itemHandle instanceof IBaselineHandle) {
            IBaselineHandle bh = (IBaselineHandle) itemHandle;
            return BaselineId.create(repo, bh);
        } else if (itemHandle instanceof IWorkspaceHandle) {
            IWorkspaceHandle wh = (IWorkspaceHandle) itemHandle;
            return WorkspaceId.create(repo, wh);
        } else if (itemHandle instanceof IBaselineSetHandle) {
            IBaselineSetHandle bsh = (IBaselineSetHandle) itemHandle;
            return BaselineSetId.create(repo, bsh);
        }
        throw new IllegalArgumentException("Expecting a baseline, workspace, or baseline set handle");
    }

}

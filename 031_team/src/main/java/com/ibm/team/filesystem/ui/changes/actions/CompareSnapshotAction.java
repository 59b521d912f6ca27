package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Compares the two selected snapshots.
 */
public class CompareSnapshotAction extends AbstractActionDelegate {
    /**
     * Action definition id for performing a sync/compare with a workspace
     */
    public static final String ACTION_ID_ON_WORKSPACES = "com.ibm.team.filesystem.actions.compareWorkspaces2"; //$NON-NLS-1$

    /**
     * Action definition id for performing a sync/compare on a set of snapshots.
     */
    public static final String ACTION_ID_ON_SNAPSHOTS = "com.ibm.team.filesystem.actions.CompareSnapshotAction"; //$NON-NLS-1$

    /**
     * Does nothing unless exactly two elements are selected. The first selected snapshot is passed
     * first, so reversing the selection order swaps the arguments given to compare.
     */
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Object[] elements = selection.toArray();
        if (elements.length != 2)
            return;
        SnapshotId baselineSet1 = WrapperUtil.getSnapshotFromWrapper(elements[0]);
        SnapshotId baselineSet2 = WrapperUtil.getSnapshotFromWrapper(elements[1]);
        ChangesViewConverter.compare(getContext(), baselineSet1, baselineSet2);
    }
}

/*
 * Compares two selected snapshot-like elements: each is unwrapped into a SnapshotId through
 * WrapperUtil, and the pair is given to ChangesViewConverter for a structural comparison in the
 * current UI context.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Compare snapshot Popup -> Compare two snapshots
 * 
 */
public class CompareSnapshotAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
        Object[] elements = sel.toArray();
        // Any selection other than exactly two elements is ignored.
        if (elements.length != 2) {
            return;
        }
        SnapshotId baselineSet1 = WrapperUtil.getSnapshotFromWrapper(elements[0]);
        SnapshotId baselineSet2 = WrapperUtil.getSnapshotFromWrapper(elements[1]);
        ChangesViewConverter.compare(getContext(), baselineSet1, baselineSet2);
    }
    
}

/*
 * Collects change sets from selected history entries and hands them, with a snapshot id, to a
 * subclass that decides which view shows them. run adapts each selected element to a history entry
 * and gathers the change set of every entry that has one. It builds the snapshot from the entries'
 * namespaces. A static helper compares two history entries off the UI thread and opens the result
 * in the change explorer on the display's thread.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.StructuralChangesViewInput;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public abstract class ShowChangeSetsAction extends AbstractActionDelegate {
    @Override
    public void run(Shell shell, final IWorkbenchPage page, IStructuredSelection ss) {
        // An empty selection shows an informational message instead of opening anything.
        if (ss.size()<1) {
            MessageDialogFactory.showMessage(shell, StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", 1, Messages.ShowInChangeExplorerAction_selectConfigurationsText, null)); //$NON-NLS-1$
            return;
        }
        
        List<IHistoryEntry> entries = AdapterUtil.adaptList(ss.toList(),IHistoryEntry.class);
        List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
        SnapshotId snapshot = null;
        for(IHistoryEntry next : entries){
            // The snapshot is rebuilt on every pass, so only the last entry's namespace is kept;
            // for example, entries from namespaces A then B yield a snapshot of B.
            snapshot = NamespaceSetId.create(next.getDynamicContext().getNamespace());
            ChangeSetWrapper wrapper = next.getChangeSet();
            if ( wrapper != null ) {
                changeSets.add(wrapper.getChangeSet());
            }
        }

        // If no selected element adapts to a history entry, the snapshot stays null and nothing
        // opens; entries without change sets still set the snapshot, so the list passed on can be
        // empty.
        if ( snapshot != null ) {
	        open(page, snapshot, changeSets);
        }
    }

    /**
     * Subclasses implement this to show the collected change sets in their own view.
     */
    protected abstract void open(IWorkbenchPage page, SnapshotId snapshot, List<IChangeSetHandle> changeSets);

    /**
     * The comparison blocks and reports progress on the caller's thread; only opening the view is
     * posted to the display.
     */
    public static void compareHistoryEntries(final Display d, final IWorkbenchPage page, final IHistoryEntry e1, final IHistoryEntry lastEntry,
	IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		final StructuralChangesViewInput input = HistoryEntryUtil.compareEntries(e1, lastEntry, progress.newChild(100));
		// A null comparison result opens nothing.
		if (input != null) {
			SWTUtil.greedyExec(d, new Runnable() {
				public void run() {
					ChangesViewConverter.openChangeExplorer(page, input);
				}
			});
		}
	}
}

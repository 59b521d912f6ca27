/*
 * Configures access control for items selected in a change summary view. execute() takes the
 * window, part, shell and selection from the event, converts each selected element into a
 * file-system wrapper in selection order, and passes the wrappers to a
 * ConfigureVersionableAccessControlAction as a new structured selection. Parent entries become
 * folder wrappers keyed by their folder id, item entries become file or folder wrappers, and every
 * wrapper carries StateId.STATE_DELETED as its state.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ide.ui.internal.actions.team.ConfigureVersionableAccessControlAction;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemEntry;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsParentEntry;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ChangeAccessControlHandler extends AbstractHandler {

    @Override
    public final Object execute(ExecutionEvent event) throws ExecutionException {
        // To some extent, this sinks the action delegate model into the command model
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
        ChangeSummaryView view = (ChangeSummaryView) HandlerUtil.getActivePartChecked(event);
        Shell shell = window.getShell();
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);

        Object[] newSel = selection.toArray();

        // The wrapped array has the same length and order as the selection, so wrapped[i]
        // corresponds to newSel[i].
        Object[] wrapped = new Object[newSel.length];
        for (int i = 0; i < wrapped.length; i++) {
            wrapped[i] = this.createWrapper(shell, newSel[i], view);
        }

        ConfigureVersionableAccessControlAction delegate = new ConfigureVersionableAccessControlAction();
        delegate.init(part);
        delegate.run(shell, window.getActivePage(), new StructuredSelection(wrapped));
        return null;
    }

    private AbstractFileSystemItemWrapper createWrapper(Shell shell, Object object, ChangeSummaryView view) {
        // Parent entries take the folder branch; their wrapper uses the entry path as returned and
        // the namespace looked up by the folder item id.
        if (object instanceof CombinedChangeSetsParentEntry) {
            CombinedChangeSetsParentEntry entry = (CombinedChangeSetsParentEntry) object;
            return new FolderItemWrapper(new StateId(IFolder.ITEM_TYPE, entry.getFolderItemId(), StateId.STATE_DELETED), entry.getPath(), view.getItemNamespace(entry.getFolderItemId()));
        }
        // An element that is neither a parent entry nor an item entry makes this cast throw
        // ClassCastException.
        CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) object;
        String itemPath = entry.getPath() + entry.getName();
        // Path and name are joined and the first character dropped: a path of "/src/" and a name
        // of "A.java" give "src/A.java". An empty path and name would make substring(1) throw.
        itemPath = itemPath.substring(1);

        // Only file handles become file wrappers; every other handle, symbolic links included,
        // becomes a folder wrapper here.
        if (entry.getVersionableHandle() instanceof IFileItemHandle) {
            return new FileItemWrapper(new StateId(IFileItem.ITEM_TYPE, entry.getVersionableHandle().getItemId(), StateId.STATE_DELETED), itemPath, view.getItemNamespace(entry.getItemId()));
        }
        return new FolderItemWrapper(new StateId(IFolder.ITEM_TYPE, entry.getVersionableHandle().getItemId(), StateId.STATE_DELETED), itemPath, view.getItemNamespace(entry.getItemId()));
    }
}

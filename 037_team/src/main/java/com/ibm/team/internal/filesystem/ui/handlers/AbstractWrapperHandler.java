package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemEntry;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemReviewEntry;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;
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

/**
 * Base class for handlers that run actions on a selection of
 * {@link CombinedChangeSetsItemEntry} in a {@link ChangeSummaryView}.
 */
public abstract class AbstractWrapperHandler extends AbstractHandler {

    /**
     * Must be overridden to return the appropriate action delegate.
     * @return the appropriate action delegate
     */
    protected abstract AbstractActionDelegate createActionDelegate();

    /**
     * Final, so subclasses only choose the delegate and how entries are wrapped. The checked
     * getters throw ExecutionException when there is no active window, part or selection.
     */
    @Override
    public final Object execute(ExecutionEvent event) throws ExecutionException {
        // To some extent, this sinks the action delegate model into the command model
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
        // Throws ClassCastException unless the active part is a ChangeSummaryView, so this handler
        // must only be enabled in that view.
        ChangeSummaryView view = (ChangeSummaryView) HandlerUtil.getActivePartChecked(event);
        Shell shell = window.getShell();
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);

        Object[] newSel = createWrappers(view, selection);

        AbstractActionDelegate delegate = createActionDelegate();
        delegate.init(part);
        // The delegate sees the wrappers from createWrappers, never the raw view entries.
        delegate.run(shell, window.getActivePage(), new StructuredSelection(newSel));
        return null;
    }

    /**
     * Converts the selected objects into command specific representations.  By
     * default the selection is converted into one of: {@link FileItemWrapper},
     * {@link FolderItemWrapper}, or {@link SymbolicLinkItemWrapper}.
     *
     * @param view the view the command is in
     * @param selection the selection
     * @return an array of converted objects
     */
    protected Object[] createWrappers(ChangeSummaryView view, IStructuredSelection selection) {
        // Every selected element must be a CombinedChangeSetsItemEntry, or the cast below throws
        // ClassCastException. Wrappers replace entries at the same index, so order is kept.
        Object[] newSel = selection.toArray();
        for (int i = 0; i < newSel.length; i++) {
            CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) newSel[i];
            newSel[i] = createWrapper(entry, view.getItemNamespace(entry.getItemId()));
        }
        return newSel;
    }

    /**
     * Gets the state id for an entry.
     * @param entry the entry
     * @return the UUID
     */
    protected UUID getStateId(CombinedChangeSetsItemEntry entry) {
        // Only the last review entry counts. An entry with no review entries throws
        // ArrayIndexOutOfBoundsException.
        CombinedChangeSetsItemReviewEntry finalReview = entry.getReviewEntries()[entry.getReviewEntries().length - 1];
        UUID resultState = finalReview.getAfter();
        // Falls back to the before state when there is no after state, so null is returned only if
        // both are null.
        return resultState != null ? resultState : finalReview.getBefore();
    }

    /**
     * Creates the appropriate wrapper-representation of an object.
     * @param entry the entry to convert
     * @param itemNamespace the item namespace
     * @return the new object
     */
    protected Object createWrapper(CombinedChangeSetsItemEntry entry, ItemNamespace itemNamespace) {
        String itemPath = entry.getPath() + entry.getName();
        // Drops the first character of path plus name. For example, path "/src/" and name "A.java"
        // give "src/A.java". An empty result throws StringIndexOutOfBoundsException.
        itemPath = itemPath.substring(1);
        UUID stateId = getStateId(entry);
        IVersionableHandle versionableHandle = entry.getVersionableHandle();
        if (versionableHandle instanceof IFileItemHandle) {
            return new FileItemWrapper(new StateId(IFileItem.ITEM_TYPE, versionableHandle.getItemId(), stateId), itemPath, itemNamespace);
        } else if (versionableHandle instanceof ISymbolicLinkHandle) {
            return new SymbolicLinkItemWrapper(new StateId(ISymbolicLink.ITEM_TYPE, versionableHandle.getItemId(), stateId), itemPath, itemNamespace);
        } else {
            // Any handle that is neither a file nor a symbolic link is wrapped as a folder.
            return new FolderItemWrapper(new StateId(IFolder.ITEM_TYPE, versionableHandle.getItemId(), stateId), itemPath, itemNamespace);
        }
    }
}

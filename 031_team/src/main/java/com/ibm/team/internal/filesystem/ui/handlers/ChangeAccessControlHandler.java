/*
 * Opens the versionable access-control action for entries selected in the Change Summary view.
 * execute converts each selected element into a file-system wrapper through createWrapper and
 * leaves out anything it cannot convert. It then runs ConfigureVersionableAccessControlAction on
 * the resulting selection, using the window's shell and active page. The handler relies on the
 * active part being a ChangeSummaryView, because that view supplies the namespace of each wrapped
 * item.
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

import java.util.ArrayList;
import java.util.List;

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
        IWorkbenchWindow workbenchWindow = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
        // The cast means this handler only works when the active part is a ChangeSummaryView; any
        // other part throws ClassCastException here.
        ChangeSummaryView changeSummaryView = (ChangeSummaryView)part;
        Shell shell = workbenchWindow.getShell();
        IStructuredSelection selection = (IStructuredSelection)HandlerUtil.getCurrentSelectionChecked(event);
        Object[] elements = selection.toArray();
        List<Object> transformedElements = new ArrayList<Object>(elements.length);
        for (int i = 0; i < elements.length; i++) {
            AbstractFileSystemItemWrapper wrapper = createWrapper(shell, elements[i], changeSummaryView);
            // Elements that are neither parent nor item entries come back null and are skipped, so
            // the action can receive an empty selection.
            if (wrapper == null) {
                continue;
            }
            transformedElements.add(wrapper);
        }
        ConfigureVersionableAccessControlAction action = new ConfigureVersionableAccessControlAction();
        // The action is bound to the active part before it runs, and it receives a new selection
        // of wrappers instead of the view's own entries.
        action.init(part);
        action.run(shell, workbenchWindow.getActivePage(), new StructuredSelection(transformedElements));
        return null;
    }

    /**
     * A parent entry becomes a folder wrapper, and an item entry becomes a file or folder wrapper.
     * Each wrapper is keyed by a StateId built with StateId.STATE_DELETED and uses the view's
     * namespace for the item; any other element yields null.
     */
    private AbstractFileSystemItemWrapper createWrapper(Shell shell, Object element, ChangeSummaryView changeSummaryView) {
        if (element instanceof CombinedChangeSetsParentEntry) {
            CombinedChangeSetsParentEntry parent = (CombinedChangeSetsParentEntry)element;
            return new FolderItemWrapper(new StateId(IFolder.ITEM_TYPE, parent.getFolderItemId(), StateId.STATE_DELETED), parent.getPath(), changeSummaryView.getItemNamespace(parent.getFolderItemId()));
        } else if (element instanceof CombinedChangeSetsItemEntry) {
            CombinedChangeSetsItemEntry item = (CombinedChangeSetsItemEntry)element;
            // The name is appended to the entry's path; e.g. if getPath() returns "/src/" and
            // getName() "A.java", the combined "/src/A.java" is then trimmed to "src/A.java".
            String path = item.getPath() + item.getName();
            // Drop the first character of the combined path
            path = path.substring(1);
            // Only file handles become a FileItemWrapper with IFileItem.ITEM_TYPE; every other
            // versionable handle is wrapped as a folder.
            if (item.getVersionableHandle() instanceof IFileItemHandle) {
                return new FileItemWrapper(new StateId(IFileItem.ITEM_TYPE, item.getVersionableHandle().getItemId(), StateId.STATE_DELETED), path, changeSummaryView.getItemNamespace(item.getItemId()));
            } else {
                return new FolderItemWrapper(new StateId(IFolder.ITEM_TYPE, item.getVersionableHandle().getItemId(), StateId.STATE_DELETED), path, changeSummaryView.getItemNamespace(item.getItemId()));
            }
        }
        return null;
    }
}

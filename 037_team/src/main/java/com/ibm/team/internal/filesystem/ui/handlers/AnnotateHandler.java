/*
 * Opens a live annotation for the first selected change summary entry. The entry's item id,
 * estimated final state and name are combined into one AnnotateInput, which is handed to a
 * LiveAnnotate action as a single-element selection; any further selected entries are ignored.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.ide.ui.internal.actions.file.LiveAnnotate;
import com.ibm.team.filesystem.ui.changes.AnnotateInput;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemEntry;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class AnnotateHandler extends AbstractHandler {
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);
        CombinedChangeSetsItemEntry e = (CombinedChangeSetsItemEntry) selection.getFirstElement();
        ChangeSummaryView view = (ChangeSummaryView) HandlerUtil.getActivePartChecked(event);

        UUID item = e.getItemId();
        // The path holds only the entry's name, not its parent path.
        IPath itemPath = new Path(e.getName());

        StateId<IFileItem> itemVersion = new StateId<IFileItem>(IFileItem.ITEM_TYPE, item, e.getEstimatedFinalState());
        // The change set id is the null item of the change set type, so the input names no
        // particular change set; the namespace is looked up in the view by the item id.
        AnnotateInput annotateInput = new AnnotateInput(view.getItemNamespace(item), ItemId.getNullItem(IChangeSet.ITEM_TYPE), itemVersion, itemPath);

        LiveAnnotate action = new LiveAnnotate();
        action.run(HandlerUtil.getActiveShellChecked(event), HandlerUtil.getActiveWorkbenchWindowChecked(event).getActivePage(), new StructuredSelection(annotateInput));
        return null;
    }
}

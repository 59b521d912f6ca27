/*
 * Answers the questions the patch writer raises while it runs on a background thread. Each method
 * blocks that thread with syncExec while a dialog runs on the UI thread of the given context. The
 * choices come back as selected files, a 0/1 code or an OperationCanceledException.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.client.internal.patches.CreatePatchDilemmaHandler;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ui.changes.actions.QuerySelectionDialog;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;

public class StandardCreatePatchDilemmaHandler extends CreatePatchDilemmaHandler {

    /**
     * Supplies the display used for syncExec and the shell that parents every dialog.
     */
    private UIContext context;

    public StandardCreatePatchDilemmaHandler(UIContext context) {
        super();
        this.context = context;
    }

    @Override
    public Collection<FileChange> nonTextChangesDetected(final Collection<FileChange> nonText) throws OperationCanceledException {
        // An empty collection returns an empty list at once, without touching the UI thread.
        if (nonText.isEmpty()) return new ArrayList<FileChange>();
        // The one-element array carries the dialog's result out of the anonymous Runnable, which
        // cannot assign a local variable.
        final Object[][] result = new Object[1][];
        context.getDisplay().syncExec(new Runnable() {
            public void run() {
                WritableSetWithListeners<FileChange> items = new WritableSetWithListeners<FileChange>();
                items.addAll(nonText);
                ILabelProvider lp = new BaseLabelProvider() {
                    @Override
                    public void updateLabel(ViewerLabel label, Object element) {
                        FileChange fileChange = (FileChange) element;
                        // A deleted file has no final path to show, so its initial path's name is
                        // used instead; otherwise the final name is shown.
                        String path = fileChange.getFinal().isDeleted() ? fileChange.getInitial().getPath().getName().toString() : fileChange.getFinal().getPath().getName().toString();
                        label.setText(path);
                    }
                };
                QuerySelectionDialog dlg = QuerySelectionDialog.create(context.getShell(), items, lp, Messages.StandardCreatePatchDilemmaHandler_0);
                dlg.setTitle(Messages.StandardCreatePatchDilemmaHandler_1);
                dlg.open();
                result[0] = dlg.getResult();
            }
        });
        // When the dialog yields no result, the whole patch operation is cancelled by throwing,
        // rather than by going on with an empty selection.
        if (result[0] == null) throw new OperationCanceledException();
        List<FileChange> resultList = new ArrayList<FileChange>();
        for (Object o : result[0]) {
            resultList.add((FileChange) o);
        }
        return resultList;
    }

    /**
     * Returns 0 when there are no conflicts or gaps, or when the user confirms the dialog. Returns
     * 1 when the user declines. The array holds the value set inside the Runnable and starts at 0.
     */
    public int handleConflictsAndGaps(final Map<SiloedItemId, List<FileChange>> conflictsAndGaps) {
        final int[] result = new int[1];
        if (! conflictsAndGaps.isEmpty()) {
            context.getDisplay().syncExec(new Runnable() {
                public void run() {
                    if (!MessageDialog.openConfirm(context.getShell(), 
                            Messages.StandardCreatePatchDilemmaHandler_2, 
                            Messages.StandardCreatePatchDilemmaHandler_3))
                        result[0] = 1;
                }
            });
        }
        return result[0];
    }

    @Override
    public void reportSubcomponentChange() {
        // Only informs the user: the dialog offers just an OK button, and the call returns after
        // it closes.
        context.getDisplay().syncExec(new Runnable() {
            public void run() {
                DetailsDialog dlg = new DetailsDialog(context.getShell(), 
                    Messages.StandardCreatePatchDilemmaHandler_CannotPatchSubcomponentChange_Title, 
                    Messages.StandardCreatePatchDilemmaHandler_CannotPatchSubcomponentChange_Text,
                    IStatus.INFO, DetailsDialog.ButtonBar.Ok);
                dlg.open();
            }
        });
    }

    @Override
    public void reportExternalLinksChange() {
        // Like reportSubcomponentChange, this shows an OK-only information dialog and returns once
        // it is closed.
        context.getDisplay().syncExec(new Runnable() {
            public void run() {
                DetailsDialog dlg = new DetailsDialog(context.getShell(), 
                    Messages.StandardCreatePatchDilemmaHandler_CannotPatchRelatedArtifactChange_Title, 
                    Messages.StandardCreatePatchDilemmaHandler_CannotPatchRelatedArtifactChange_Text,
                    IStatus.INFO, DetailsDialog.ButtonBar.Ok);
                dlg.open();
            }
        });        
    }
}

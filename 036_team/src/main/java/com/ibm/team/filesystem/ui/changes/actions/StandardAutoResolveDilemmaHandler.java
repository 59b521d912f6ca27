/*
 * Supplies the dialogs and answers used while conflicts are auto-resolved. The constructor builds
 * the out-of-sync, apply-accepted and mark-as-merged handlers once on the context's shell, and the
 * getters hand out those same instances. The change-properties handler is a new anonymous instance
 * that answers 0 to both of its prompts. When storage mergers are missing, missingStorageMerger
 * opens a selection dialog on the display thread and turns its return code into 1 or 0.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.operations.ApplyAcceptedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.IChangePropertiesRequest;
import com.ibm.team.filesystem.rcp.core.operations.IFailedAutoResolveRequest;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnApplyAcceptedUser;
import com.ibm.team.internal.filesystem.ui.util.WarnOutOfSync;
import com.ibm.team.internal.filesystem.ui.util.WarnResolveAsMergedUser;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.Collection;
import java.util.List;

public class StandardAutoResolveDilemmaHandler extends AutoResolveConflictsDilemmaHandler {

    private UIContext context;
    private OutOfSyncDilemmaHandler outOfSyncProblemHandler;
    private ApplyAcceptedDilemmaHandler applyAcceptedProblemHandler;
    private MarkAsMergedDilemmaHandler markAsMergedProblemHandler;

    public StandardAutoResolveDilemmaHandler(UIContext context, boolean verifyOutOfSync) {
        this.context = context;
        
        // With verifyOutOfSync false, the handler is an anonymous WarnOutOfSync that always
        // answers true to willIgnoreAllSharesOutOfSync. Each branch also uses its own title
        // message.
        if (verifyOutOfSync) {
            outOfSyncProblemHandler = new WarnOutOfSync(context.getShell(), Messages.StandardAutoResolveDilemmaHandler_AutoResolveConflictsTitle1);
        } else {
            outOfSyncProblemHandler = new WarnOutOfSync(context.getShell(), Messages.StandardAutoResolveDilemmaHandler_AutoResolveConflictsTitle2) {
                @Override
                public boolean willIgnoreAllSharesOutOfSync() {
                    return true;
                }
            };
        }
        applyAcceptedProblemHandler = new WarnApplyAcceptedUser(context.getShell(), Messages.StandardAutoResolveDilemmaHandler_AutoResolveConflictsTitle3);
        markAsMergedProblemHandler = new WarnResolveAsMergedUser(context.getShell(), Messages.StandardAutoResolveDilemmaHandler_AutoResolveConflictsTitle4);
    }
    
    @Override
    public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
        return outOfSyncProblemHandler;
    }

    @Override
    public ApplyAcceptedDilemmaHandler getApplyAcceptedDilemmaHandler() {
        return applyAcceptedProblemHandler;
    }

    @Override
    public ChangePropertiesDilemmaHandler getChangePropertiesDilemmaHandler() {
        ChangePropertiesDilemmaHandler changePropertiesDilemmaHandler;
        // A new instance is built on every call. It reports that all out-of-sync shares are
        // ignored and returns 0 from both outOfSync and inconsistentLineDelimiters, so it never
        // opens a dialog.
        changePropertiesDilemmaHandler = new ChangePropertiesDilemmaHandler() {
            @Override
            public boolean willIgnoreAllSharesOutOfSync() {
                return true;
            }
            
            public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
                return 0;
            }

            public int inconsistentLineDelimiters(List<IChangePropertiesRequest> inconsistentDelimiters) {
                return 0;
            }
        };
        return changePropertiesDilemmaHandler;
    }

    @Override
    public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
        return markAsMergedProblemHandler;
    }

    /**
     * An empty unknownTypes returns 0 at once without touching the display. Otherwise the dialog
     * is built from unknownTypes alone.
     */
    public int missingStorageMerger(
            final Collection<IFailedAutoResolveRequest> unknownTypes,
            final Collection<IFailedAutoResolveRequest> itemsWithNoHandlers) {
        
        if (unknownTypes.size() == 0) {
            return 0;
        }

        // A one-element array lets the anonymous Runnable pass the dialog's return code back out,
        // because a captured local must be final and cannot be assigned.
        final int[] result = new int[1];

        // syncExec runs the dialog on the UI thread and blocks until run returns, so result[0] is
        // set before the check below reads it.
        context.getDisplay().syncExec(new Runnable() {
            public void run() {
                AutoResolveMergerSelectionDialog dialog = new AutoResolveMergerSelectionDialog(context.getShell(), unknownTypes);

                dialog.open();
                result[0] = dialog.getReturnCode();
            }
        });
        // Only a return code of exactly 1 gives 1; any other code, 0 included, gives 0.
        if (result[0] == 1) {
            return 1;
        }
        return 0;
    }
}

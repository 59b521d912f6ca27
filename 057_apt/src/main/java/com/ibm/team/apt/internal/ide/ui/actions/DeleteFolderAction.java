/*
 * Deletes one user-created folder from the plan outline after the user confirms. The check rejects
 * built-in folders. Running first gets the folder group provider through the model transformer,
 * then asks for confirmation naming both the folder and the bugs folder. It then passes the entry
 * and the bugs folder to the outline's move policy, and finally removes the folder by id from the
 * group provider.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.FolderElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.JavaScriptPlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.MyFolderItemMovePolicy;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchSite;

public class DeleteFolderAction extends PlanViewModelAction<FolderElement> {

    public DeleteFolderAction(IWorkbenchSite site, PlanViewModel viewModel) {
        super(site, viewModel, FolderElement.class, ONE);
        setText(Messages.DeleteFolderAction_LABEL);
        setToolTipText(Messages.DeleteFolderAction_TOOLTIP);
    }

    @Override
    protected boolean checkElement(IViewEntry<FolderElement> selectedEntry) {
        FolderElement folder = selectedEntry.getElement();
        // Built-in folders fail the check, so only user-created folders can be deleted here.
        return !folder.isBuiltIn();
    }

    @Override
    public void run(Collection<IViewEntry<FolderElement>> selectedEntries) {
        // The action is built with ONE, so only the first entry of the selection is used.
        IViewEntry<FolderElement> entry = selectedEntries.iterator().next();
        JavaScriptPlanModelTransformer modelTransformer = (JavaScriptPlanModelTransformer) getPlanViewModel().getModelTransformer();
        MyFolderItemMovePolicy.FolderGroupProvider folderGroupProvider = modelTransformer.getGroupProvider().createSpecificProxy(MyFolderItemMovePolicy.FolderGroupProvider.class);
        FolderElement bugsFolder = folderGroupProvider.__getBugsFolder();
        FolderElement gfe = entry.getElement();
        // Ampersands are doubled because the dialog treats a single & as a mnemonic marker.
        // Cancelling returns before anything is changed.
        if (!MessageDialog.openConfirm(getShell(),
                Messages.DeleteFolderAction_CONFIRMATION_TITLE,
                NLS.bind(Messages.DeleteFolderAction_CONFIRMATION_MESSAGE, gfe.getLabel().replace("&", "&&"), bugsFolder.getLabel().replace("&", "&&")))) { //$NON-NLS-1$
            return;
        }
        ((MyFolderItemMovePolicy) getPlanViewModel().getOutlineSettings().getItemMovePolicy()).deleteFolder(entry, bugsFolder);
        // This runs after the move policy has handled the entry, so the folder leaves the group
        // provider last.
        folderGroupProvider.__deleteFolder(gfe.getId());
    }
}

/*
 * Renames the single selected plan folder. The user enters a name in an input dialog prefilled
 * with the folder's current label. On OK, the entry and the new name go to the outline's item move
 * policy, which performs the rename. run takes the first selected entry, relying on the ONE
 * selection mode given to the superclass.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.FolderElement;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.MyFolderItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchSite;

public class RenameFolderAction extends PlanViewModelAction<FolderElement> {
    public RenameFolderAction(IWorkbenchSite site, PlanViewModel viewModel) {
        super(site, viewModel, FolderElement.class, ONE);
        setText(Messages.RenameFolderAction_TITLE);
        setToolTipText(Messages.RenameFolderAction_TOOLTIP);
    }

    public void run(Collection<IViewEntry<FolderElement>> selectedEntries) {
        IViewEntry<FolderElement> entry = selectedEntries.iterator().next();
        FolderElement folder = entry.getElement();
        
        IInputValidator validator = new IInputValidator() {
            public String isValid(String newText) {
                // Any non-null return marks the input invalid. An empty name therefore disables OK
                // without showing any message text.
                if (newText.length() == 0) {
                    return ""; //$NON-NLS-1$ 
                }
                return null;
            }
        };
        InputDialog dialog = new InputDialog(getShell(), Messages.RenameFolderAction_DIALOG_TITLE, Messages.RenameFolderAction_DIALOG_MESSAGE, folder.getLabel(), validator) {
           
            // hook help listener
            protected Control createDialogArea(Composite parent) {
                Control result = super.createDialogArea(parent);
                // Attaches the folder dialog's context help id to the dialog area, so help
                // requests there open that topic.
                UI.hookHelpListener(result, "com.ibm.team.apt.ide.ui.dialog_folder"); //$NON-NLS-1$
                return result;
            }
        };
        if (dialog.open() == Window.OK) {
            // perform rename operation through item move manager
            MyFolderItemMovePolicy itemMoveManager = (MyFolderItemMovePolicy) getPlanViewModel().getOutlineSettings().getItemMovePolicy();
            itemMoveManager.renameFolder(entry, dialog.getValue());
        }
    }
}

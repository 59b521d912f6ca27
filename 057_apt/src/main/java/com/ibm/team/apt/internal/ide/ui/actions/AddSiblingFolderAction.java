/*
 * Action that asks the user for a folder name and adds a new folder next to the selected folder
 * entry. An input dialog collects the name. If the user confirms, the name and the first selected
 * entry go to the plan's move policy, which must be a MyFolderItemMovePolicy.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchSite;

public class AddSiblingFolderAction extends PlanViewModelAction<FolderElement> {
    
    public AddSiblingFolderAction(IWorkbenchSite site, PlanViewModel viewModel) {
        super(site, viewModel, FolderElement.class, ONE);
        
        setText(Messages.AddSiblingFolderAction_LABEL);
        setToolTipText(Messages.AddSiblingFolderAction_TOOLTIP);
    }

    @Override
    public void run(Collection<IViewEntry<FolderElement>> selectedEntries) {
        final InputDialog dialog = new InputDialog(
                getShell(),
                Messages.AddSiblingFolderAction_DIALOG_TITLE,
                Messages.AddSiblingFolderAction_DIALOG_MESSAGE,
                "", //$NON-NLS-1$
                new IInputValidator() {
                    // Returning a non-null string, even an empty one, marks the input invalid and
                    // disables OK without a message; null means valid. Only the length is checked,
                    // so a name of just spaces is accepted.
                    public String isValid(String newText) {
                        // do not allow empty names
                        return newText.length() == 0 ? "" : null; //$NON-NLS-1$
                    }
                })
            {
                @Override
                protected Control createDialogArea(Composite parent) {
                    // Attaches the folder dialog help context to the dialog area so help requests
                    // in the dialog resolve to it.
                    final Control result= super.createDialogArea(parent);
                    UI.hookHelpListener(result, "com.ibm.team.apt.ide.ui.dialog_folders"); //$NON-NLS-1$
                    return result;
                }
            };
        // Cancelling the dialog leaves the plan unchanged.
        if (dialog.open() == InputDialog.OK) {
            final String name = dialog.getValue();
            // The outline settings' move policy is cast to MyFolderItemMovePolicy, so this action
            // only works where that policy is installed.
            final IViewEntry<FolderElement> selection = selectedEntries.iterator().next();
            ((MyFolderItemMovePolicy) getPlanViewModel().getOutlineSettings().getItemMovePolicy()).addFolderBelow(selection, name);
        } 
    }

}

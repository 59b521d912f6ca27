package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.internal.ide.ui.wizards.TeamAreaMoveWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;

/**
 * Implementation of the "move team area" action, displayed when the 
 * user issues a &quot;Move&quot; command against one or more team areas 
 * in a View. 
 */
public class MoveTeamAreaAction extends Action {

    private IViewPart fViewPart;

    /**
     * Create a new instance.
     * @param viewPart the view part this command is apart of.
     * @see ITeamAreaHandle
     */
    public MoveTeamAreaAction(IViewPart viewPart) {
        fViewPart = viewPart;
        setText(Messages.MoveTeamAreaAction_0);
    }

    /** 
     * Issue the move command, opening a wizard to let the user select 
     * the target parent team area.
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        IViewSite vSite = fViewPart.getViewSite();
        ISelectionProvider provider = vSite.getSelectionProvider();
        // Starts empty, so a site without a selection provider leads to no wizard at all.
        IStructuredSelection selection = StructuredSelection.EMPTY;
        if (provider != null) {
            // The cast assumes the provider always supplies a structured selection.
            selection = (IStructuredSelection) provider.getSelection();
        }

        // The wizard opens only when at least one item is selected.
        if (selection != null && !selection.isEmpty()) {
            TeamAreaMoveWizard wizard = new TeamAreaMoveWizard();
            wizard.init(PlatformUI.getWorkbench(), selection);
            WizardDialog dialog = new WizardDialog(vSite.getShell(), wizard);
            dialog.create();
            dialog.getShell().pack();
            // Same sizing as the invitation wizard: at least 500 pixels wide and always 500 high.
            dialog.getShell().setSize(Math.max(500, dialog.getShell().getSize().x), 500);
            dialog.open();
        }
    }
}

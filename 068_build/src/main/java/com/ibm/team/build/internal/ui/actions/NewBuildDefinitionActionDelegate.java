package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.ui.wizards.builddefinition.NewBuildDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Opens the wizard for creating a new build definition.
 * 
 */
public class NewBuildDefinitionActionDelegate extends ActionDelegate implements
		IObjectActionDelegate {
	/**
	 * run(IAction) chooses the wizard from these fields. When both private handles are null, the
	 * choice falls to fTeamRepository.
	 */
	protected ITeamRepository fTeamRepository;
	protected IWorkbenchPart fWorkbenchPart;
	private IProjectAreaHandle fProjectAreaHandle;
	private IBuildFolderHandle fParentFolderHandle;

	/**
	 * These are in pixels and are applied after the dialog is packed. The width is a minimum and
	 * the height is fixed.
	 */
	private static final int WIZARD_WIDTH = 500;
    private static final int WIZARD_HEIGHT = 500;

    /**
	 * Gets an action using the given project area for the new build definition.
	 * 
	 * @param projectAreaHandle
	 *            the project area to use for the new build definition.
	 * @param parent
	 *            Shell to be used as the parent for any opened dialogs.
	 * 
	 * @return Action for the New build definition
	 */
    public Action getAction(final IProjectAreaHandle projectAreaHandle,
            final Shell parent) {
        // No parent folder is given, so the wizard receives null for it.
        return getNewBuildDefinitionAction(projectAreaHandle, null, parent);
	}

    /**
     * Gets an action using the given project area and parent folder for the new
     * build definition.
     * 
     * @param projectAreaHandle
     *            the project area to use for the new build definition.
     * @param parentFolderHandle
     *            the parent folder to use for the new build definition.
     * @param parent
     *            Shell to be used as the parent for any opened dialogs.
     * 
     * @return Action for the New build definition
     */
    public Action getAction(final IProjectAreaHandle projectAreaHandle,
            final IBuildFolderHandle parentFolderHandle,
            final Shell parent) {
        return getNewBuildDefinitionAction(projectAreaHandle, parentFolderHandle, parent);
	}
	
    private Action getNewBuildDefinitionAction(final IProjectAreaHandle projectAreaHandle,
            final IBuildFolderHandle parentFolderHandle,
            final Shell parent) {
        return new Action() {

            public void run() {
                // The repository is taken from the project area's origin. A null project area
                // gives a null repository, so run falls back to the wizard with no context.
                ITeamRepository teamRepository = null;
                if (projectAreaHandle != null) {
                    teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
                }
                NewBuildDefinitionActionDelegate.this.run(projectAreaHandle, teamRepository, parentFolderHandle, parent);
            }

            public String getText() {
                return BuildUIActionMessages.NewTeamBuildActionDelegate_LABEL_NEW_BUILD_DEFINITION;
            }

            public String getId() {
                return BuildUIActionMessages.NewTeamBuildActionDelegate_ACTION_ID;
            }
        };
    }

	/**
	 * Opens the wizard for a new build definition.
	 * 
	 * @param projectAreaHandle
	 *            the project area for the new build definition
	 * @param teamRepository
	 *            the team repository for the new build definition
	 * @param parentFolderHandle
	 *            the parent folder for the new build definition
	 * @param parent
	 *            Shell to be used as the parent for any opened dialogs.
	 */

    private void run(IProjectAreaHandle projectAreaHandle, ITeamRepository teamRepository,
            IBuildFolderHandle parentFolderHandle, Shell parent) {
		// The project area takes precedence, together with the optional parent folder. Otherwise
		// the repository is used, otherwise no context. The parent folder is used only in the
		// first case.
		NewBuildDefinitionWizard wizard = null;
		if (projectAreaHandle != null) {
            wizard = new NewBuildDefinitionWizard(projectAreaHandle, parentFolderHandle);
		} else if (teamRepository != null) {
		    wizard = new NewBuildDefinitionWizard(teamRepository);
		} else {
			wizard = new NewBuildDefinitionWizard();
		}
        WizardDialog dialog = getDialog(parent, wizard);
        // create() must come before getShell(). pack() gives the natural size, then the width is
        // raised to at least 500 and the height set to 500. For example, a packed width of 420
        // becomes 500x500, and 640 stays 640x500.
        dialog.create();
        // set a min width but also make the dialog taller
        dialog.getShell().pack();
        dialog.getShell().setSize(Math.max(WIZARD_WIDTH, dialog.getShell().getSize().x), WIZARD_HEIGHT);
		dialog.open();
	}

    public void run(IAction action) {
        // setActivePart must have been called first. Without a page, nothing opens.
        IWorkbenchPage page = fWorkbenchPart.getSite().getPage();
        if (page != null) {
            run(fProjectAreaHandle, fTeamRepository, fParentFolderHandle, page.getWorkbenchWindow().getShell());
        }
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWorkbenchPart = targetPart;
    }
    
    /**
     * Dialog creation is kept separate so subclasses can supply their own dialog.
     */
    protected WizardDialog getDialog(Shell parent, IWizard wizard) {
        return new WizardDialog(parent, wizard);
    }
}

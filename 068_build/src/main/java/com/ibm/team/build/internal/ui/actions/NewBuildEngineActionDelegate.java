package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.internal.ui.domain.Messages;
import com.ibm.team.build.internal.ui.wizards.buildengine.NewBuildEngineWizard;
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
 * Opens the wizard for creating a new build engine.
 */
public class NewBuildEngineActionDelegate extends ActionDelegate implements
		IObjectActionDelegate {
	protected ITeamRepository fTeamRepository;
	protected IWorkbenchPart fWorkbenchPart;
	private IProjectAreaHandle fProjectAreaHandle;

	/**
	 * These are in pixels: a minimum width and a fixed height, applied after packing.
	 */
	private static final int WIZARD_WIDTH = 500;
    private static final int WIZARD_HEIGHT = 500;

	/**
	 * Gets an action using the given project area handle for the new build
	 * engine.
	 * 
	 * @return Action for the new build engine
	 */
	public Action getAction(final IProjectAreaHandle projectAreaHandle,
			final Shell parent) {
		return new Action() {
			{
				setId("new.build.engine"); //$NON-NLS-1$
				setText(Messages.BuildDomainActionHelper_NEW_BUILD_ENGINE);
			}

			public void run() {
				// A null project area gives a null repository, which selects the wizard with no
				// context.
				ITeamRepository teamRepository = null;
				if (projectAreaHandle != null) {
					teamRepository = (ITeamRepository) projectAreaHandle
							.getOrigin();
				}
				NewBuildEngineActionDelegate.this.run(projectAreaHandle,
						teamRepository, parent);
			}
		};
	}

	/**
	 * Opens the wizard for a new build engine.
	 * 
	 * @param projectAreaHandle
	 *            the project area for the new build engine
	 * @param teamRepository
	 *            the team repository for the new build engine
	 */

	private void run(IProjectAreaHandle projectAreaHandle,
			ITeamRepository teamRepository, Shell parent) {
		// The project area takes precedence over the repository. With neither, the wizard gets no
		// context.
		NewBuildEngineWizard wizard = null;
		if (projectAreaHandle != null) {
			wizard = new NewBuildEngineWizard(projectAreaHandle);
		} else if (teamRepository != null) {
			wizard = new NewBuildEngineWizard(teamRepository);
		} else {
			wizard = new NewBuildEngineWizard();
		}
        WizardDialog dialog = getDialog(parent, wizard);
        // create() must precede getShell(). A packed width below 500 is raised to 500, and the
        // height is always 500.
        dialog.create();

        // set a min width but also make the dialog taller
        dialog.getShell().pack();
        dialog.getShell().setSize(Math.max(WIZARD_WIDTH, dialog.getShell().getSize().x), WIZARD_HEIGHT);

		dialog.open();
	}

    public void run(IAction action) {
        // This depends on setActivePart having been called. With no page, nothing opens.
        IWorkbenchPage page = fWorkbenchPart.getSite().getPage();
        if (page != null) {
            run(fProjectAreaHandle, fTeamRepository, page.getWorkbenchWindow().getShell());
        }
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWorkbenchPart = targetPart;
    }
    
    protected WizardDialog getDialog(Shell parent, IWizard wizard) {
        return new WizardDialog(parent, wizard);
    }
}

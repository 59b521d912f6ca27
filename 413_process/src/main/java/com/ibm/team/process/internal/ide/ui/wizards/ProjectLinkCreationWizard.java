package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.internal.client.workingcopies.ProjectLinkListWorkingCopy;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * A Wizard that enables the user to create a project link.
 */
public class ProjectLinkCreationWizard extends Wizard {

	private ProjectLinkCreationPage fProjectLinkCreationWizardPage;
	private final ITeamRepository fTeamRepository;
	private final ProjectLinkListWorkingCopy fWorkingCopy;
	private String fHelpContextId;
	private IProjectLink fAddedLink;

	/**
	 * Creates a new project link wizard.
	 * @param teamRepository the team repository context
	 * @param workingCopy the working copy on which to work
	 */
	public ProjectLinkCreationWizard(ITeamRepository teamRepository, ProjectLinkListWorkingCopy workingCopy) {
		// A progress monitor is requested for the wizard dialog.
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.ProjectLinkCreationWizard_0);
		fTeamRepository = teamRepository;
		fWorkingCopy = workingCopy;
		fHelpContextId = "com.ibm.team.process.ide.ui.csh_create_link"; //$NON-NLS-1$
	}
	
	/*
	 * @see IWizard#createPageControls(Composite)
	 */
	public void createPageControls(Composite pageContainer) {
		// The help listener is hooked on the container before the superclass creates the page
		// controls.
		if (fHelpContextId != null)
			HelpContextIds.hookHelpListener(pageContainer, fHelpContextId);
		super.createPageControls(pageContainer);
	}
	
	
	public boolean performFinish() {
		// Stored before being added, so getAddedLink returns the same instance that went into the
		// working copy.
		fAddedLink = fProjectLinkCreationWizardPage.getProjectAreaLink();
		fWorkingCopy.addLinks(new IProjectLink[] {fAddedLink});
		return true;
	}
	
	public void addPages() {
		fProjectLinkCreationWizardPage = new ProjectLinkCreationPage(fTeamRepository, fWorkingCopy);
		addPage(fProjectLinkCreationWizardPage);
	}
	
	/*
	 * @see IWizard#canFinish()
	 */
	public boolean canFinish() {
		// Depends on addPages having created the page before this is called.
		return fProjectLinkCreationWizardPage.canFinish();
	}
	
	/**
	 * Returns the link that was added to the working copy during performFinish().
	 * @return the link that was added to the working copy during performFinish() 
	 * or <code>null</code> if no link was added to the working copy
	 */
	public IProjectLink getAddedLink() {
		return fAddedLink;
	}
}

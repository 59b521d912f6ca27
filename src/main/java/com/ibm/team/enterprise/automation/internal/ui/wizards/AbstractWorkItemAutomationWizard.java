package com.ibm.team.enterprise.automation.internal.ui.wizards;

import org.eclipse.jface.wizard.Wizard;

/**
 * Abstract base class for wizards managing work items. Defines capability to
 * return a configuration bean containing context information such as the team
 * repository.
 */
public abstract class AbstractWorkItemAutomationWizard extends Wizard {

	/**
	 * Gives pages the context they need, such as the team repository.
	 */
	public abstract IAutomationWizardConfiguration getConfiguration();
	
}

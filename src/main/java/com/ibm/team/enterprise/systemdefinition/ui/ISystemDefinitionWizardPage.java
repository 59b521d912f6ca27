package com.ibm.team.enterprise.systemdefinition.ui;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Interface for the System Definition Wizard Page
 * @see org.eclipse.jface.wizard.IWizardPage
 */
public interface ISystemDefinitionWizardPage extends IWizardPage {

}

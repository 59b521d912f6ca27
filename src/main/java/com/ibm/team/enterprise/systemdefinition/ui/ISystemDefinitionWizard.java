package com.ibm.team.enterprise.systemdefinition.ui;

import org.eclipse.ui.INewWizard;

/**
 * Interface for the System Definition Wizard
 * @see org.eclipse.ui.INewWizard
 */
public interface ISystemDefinitionWizard extends INewWizard {

}

/*
 * Wizard contract that takes load wizard input and reports whether files can be loaded.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import org.eclipse.jface.wizard.IWizard;

public interface IExtraLoadWizard extends IWizard {

    public void setLoadWizardInput(LoadWizardInput loadWizardInput);

    public boolean canLoadFiles();

}

/*
 * Extends the JFace IWizardPage contract for pages of a NewPackagingLanguageWizard, adding access
 * to that wizard and the project handle, getting and setting IPackagingStep defaults, reset,
 * per-control decoration messages and a boolean validate check.
 */
package com.ibm.team.enterprise.smpe.ui;

import com.ibm.team.enterprise.smpe.common.IPackagingStep;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.IWizardPage;

public interface ILanguageWizardPage extends IWizardPage {

    IPackagingStep getOurDefaults();

    NewPackagingLanguageWizard getOurWizard();

    IProject getProjectHandle();

    void reset();

    IPackagingStep getDefaults();

    void setDefaults(IPackagingStep packagingStep);

    void setItemMessage(ControlDecoration controlDecoration, String message);

    /**
     * Overload of the two-argument form that also carries a truncation flag for the message.
     */
    void setItemMessage(ControlDecoration controlDecoration, String message,
            boolean messageTruncated);

    boolean validate();

}

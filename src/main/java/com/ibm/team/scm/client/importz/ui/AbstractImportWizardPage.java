package com.ibm.team.scm.client.importz.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Base wizard page for the importing from an external SCM system.
 */
public abstract class AbstractImportWizardPage extends AbstractWizardPage {

    protected AbstractImportWizardPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /**
     * Every page reports the validation of the shared configuration, so all pages show the same
     * status.
     */
    protected IStatus validatePageState() {
        return getConfiguration().validateState();
    }

    protected abstract ImportConfiguration getConfiguration();
}

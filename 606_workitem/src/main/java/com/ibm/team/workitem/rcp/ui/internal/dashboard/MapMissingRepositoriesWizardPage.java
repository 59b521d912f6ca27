/*
 * Wizard page titled from Messages.MapMissingRepositoriesWizardPage_PAGE_TITLE, with no image. Its
 * control is an empty two-column grid container, so the page adds no widgets of its own.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MapMissingRepositoriesWizardPage extends WizardPage {

    private static final String PAGE_NAME = "com.ibm.team.workitem.rcp.ui.MapMissingRepositories"; //$NON-NLS-1$

    protected MapMissingRepositoriesWizardPage(QuerySectionWizardContext wizardContext) {
        super(PAGE_NAME, Messages.MapMissingRepositoriesWizardPage_PAGE_TITLE, null);
    }

    public void createControl(Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        // spacing(0, 9) leaves no horizontal gap and nine pixels between rows; setControl hands
        // the container to the wizard as this page's control.
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(0, 9).applyTo(container);
        setControl(container);
    }

}

/*
 * Wizard page for choosing folders to load. It supplies SelectFoldersToLoadPart as its item
 * selector, and after the copy-file-area controls it adds a spacer row and project option radios
 * bound to the same input.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class SelectFoldersToLoadPage extends SelectItemsToLoadPage {

    public SelectFoldersToLoadPage(LoadWizardInput input) {
        super(SelectFoldersToLoadPage.class.getName(), Messages.SelectFoldersToLoadPage_pageTitle, null, input, true);
        setDescription(Messages.SelectFoldersToLoadPage_pageDescription);
    }

    /**
     * An empty label spanning three columns serves as a spacer; grabVertical lets it absorb extra
     * height.
     */
    private void createSeparator(Composite composite, boolean grabVertical) {
        Label label = new Label(composite, SWT.NONE);
        GridDataFactory.defaultsFor(label).grab(true, grabVertical).align(SWT.FILL, SWT.FILL).span(3, 1).applyTo(label);
    }

    @Override
    protected void createCopyFileAreaPart(Composite parent, WidgetFactoryContext context) {
        super.createCopyFileAreaPart(parent, context);
        // The spacer separates the copy-file-area controls from the project option radios added
        // next.
        createSeparator(parent, false);

        ProjectOptionsRadioPart projectOptionsRadioPart = new ProjectOptionsRadioPart(parent, context, getInput(), 3, false);
        // Binds the radios to the page's data binding context, so changes flow into the shared
        // input.
        projectOptionsRadioPart.connectToInput(getDataBindingContext(), getInput());
    }

    @Override
    protected String getCopyFileAreaComboDescription() {
        return Messages.SelectFoldersToLoadPage_CopyFileAreaPickerDescription;
    }

    @Override
    protected SelectItemsToLoadPart createItemSelectionPart(Composite composite) {
        return new SelectFoldersToLoadPart(composite, getInput(), getContainer());
    }

}

/*
 * Base wizard page for the template wizard pages that adds a helper for building nested grid
 * composites with small uniform margins.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractWorkItemTemplatePage extends WizardPage {
    
    private static final int DEFAULT_MARGIN = 2;

    public AbstractWorkItemTemplatePage(String pageName) {
        super(pageName);
    }

    public AbstractWorkItemTemplatePage(String pageName, String title,
            ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /**
     * Zeroes the default margins and sets 2 pixels on every side, so nested composites are
     * indented by just 2 pixels; the fill flags decide whether the composite grabs extra space in
     * a parent that uses GridLayout.
     */
    public Composite createComposite(Composite parent, int numColumns, boolean fillHorizontal, boolean fillVertical) {
        Composite result= new Composite(parent, SWT.NONE);
        
        GridLayout layout= new GridLayout();
        layout.numColumns= numColumns;
        layout.marginHeight= 0;
        layout.marginWidth= 0;
        layout.marginBottom= DEFAULT_MARGIN;
        layout.marginTop= DEFAULT_MARGIN;
        layout.marginLeft= DEFAULT_MARGIN;
        layout.marginRight= DEFAULT_MARGIN;
        result.setLayout(layout);
        
        GridData data= new GridData(SWT.FILL, SWT.FILL, fillHorizontal, fillVertical);
        result.setLayoutData(data);
        
        return result;
    }
}

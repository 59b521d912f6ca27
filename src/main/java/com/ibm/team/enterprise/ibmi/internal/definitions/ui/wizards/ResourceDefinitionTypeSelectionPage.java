/*
 * Presents a wizard page with two radio buttons for choosing the resource definition type. It
 * pushes the choice straight into the owning NewResourceDefinitionWizard and keeps no copy of the
 * selection itself. The page only works inside that wizard, because each listener casts
 * getWizard() to it.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.wizards;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ResourceDefinitionTypeSelectionPage extends WizardPage {
	
	private Button existingType;
	private Button loadOrObjectType;
	
	/**
	 * allowArchived is accepted but never read. The title is used both as the page name and as its
	 * displayed title.
	 */
	public ResourceDefinitionTypeSelectionPage(String title, String description, boolean allowArchived) {
		super(title);
		setTitle(title);
		setDescription(description);
	}

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // The page's root control fills its parent in a single column.
        Composite composite= new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        Label typeLabel = new Label(composite, SWT.NONE);
        typeLabel.setText(Messages.ResourceDefinitionTypeSelectionPage_Instructions);
    
        // The buttons sit in their own composite so that SWT makes them exclusive and indents them
        // by 5 pixels.
        Composite buttonComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(buttonComposite);
        GridDataFactory.fillDefaults().indent(5, 5).applyTo(buttonComposite);

        existingType = new Button(buttonComposite, SWT.RADIO);
        existingType.setText(Messages.ResourceDefinitionTypeSelectionPage_ExistingLibraryLabel);
        // Preselecting this button fires no listener. The wizard's own default of 1 keeps the two
        // in step until the user clicks.
        existingType.setSelection(true);
        existingType.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// existing library
				((NewResourceDefinitionWizard)getWizard()).setResourceDefinitionType(1);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				/* ignored */
			}
		});
        
        // Starts unselected. Choosing it sets type 0 for a target library.
        loadOrObjectType = new Button(buttonComposite, SWT.RADIO);
        loadOrObjectType.setText(Messages.ResourceDefinitionTypeSelectionPage_TargetLibraryLabel);
        loadOrObjectType.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// target library
				((NewResourceDefinitionWizard)getWizard()).setResourceDefinitionType(0);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				/* ignored */
			}
		});		

        // The dialog font is applied before the control is registered with the page.
        Dialog.applyDialogFont(composite);
        // The page must be given its control before the wizard can show it.
        setControl(composite);
    }
}

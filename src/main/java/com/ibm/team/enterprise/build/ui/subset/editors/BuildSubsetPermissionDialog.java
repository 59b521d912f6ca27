/*
 * Shows a dialog with two radio buttons for choosing whether a buildable subset is private or
 * public, and keeps the choice in a field that getVisibility returns. createDialogArea builds the
 * controls and sets their starting state from the given visibility and owner, and each radio's
 * listener overwrites the field when clicked. create() then runs validate: if there is no owner
 * but private visibility was passed in, it shows a warning and switches the field to public, which
 * matches the disabled private button.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that allows to change the permission of a newly Buildable Subset
 */
public class BuildSubsetPermissionDialog extends TitleAreaDialog {

    /**
     * Holds the current choice and is read through getValue(), where 1 counts as private and 0 as
     * public.
     */
    private Visibility fVisibility = null;
    private Object fExistingOwner;
    
    /**
     * Constructor. Uses private visibility and no existing owner.
     * 
     * @param parentShell the current shell
     */ 
    protected BuildSubsetPermissionDialog(final Shell parentShell) {
        // With a null owner, create() later turns this private default into public and shows the
        // warning.
        this(parentShell, Visibility.PRIVATE_LITERAL, null);
    }

    /**
     * Constructor.
     * 
     * @param parentShell the current shell
     * @param vis the existing visibility
     * @param existingOwner the owner of the newly created item (a dto)
     */ 
    public BuildSubsetPermissionDialog(final Shell parentShell, final Visibility vis, final Object existingOwner) {
        super(parentShell);
        fVisibility = vis;
        fExistingOwner = existingOwner;
        setShellStyle (getShellStyle() | SWT.RESIZE);
    }

    
    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite container = new Composite(parent, SWT.WRAP);

        Label titleBarSeparator= new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(titleBarSeparator);

        setTitle(Messages.BuildSubsetPermissionDialog_TITLE);
        setMessage(Messages.BuildSubsetPermissionDialog_MESSAGE);

        GridLayoutFactory.fillDefaults().numColumns(1).margins(5, 5).applyTo(container);
        GridDataFactory.fillDefaults().grab(true, true).hint(500, SWT.DEFAULT).applyTo(container);

        // Create the private setting radio button
        final Button radioPrivate = new Button(container, SWT.RADIO);
        GridDataFactory.fillDefaults().indent(5, 0).applyTo(radioPrivate);
        radioPrivate.setText(Messages.BuildSubsetPermissionDialog_BUTTON_PRIVATE);
        if(null != fExistingOwner) {
            // A null visibility selects the private button by default, but the field changes only
            // when a radio is clicked.
            radioPrivate.setSelection(fVisibility != null ? fVisibility.getValue() == 1 : true);
        } else {
            radioPrivate.setSelection(false);
            // With no owner, private cannot be chosen, so it is shown unselected and disabled
            // while public is selected below.
            radioPrivate.setEnabled(false);
        }
        radioPrivate.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                // Only user clicks update the field; the starting selection set above does not.
                fVisibility = Visibility.PRIVATE_LITERAL;
            }
        });
        
        // Create the label for the private setting
        Label labelPrivate = new Label(container, SWT.WRAP);
        GridDataFactory.fillDefaults().indent(10, 0).applyTo(labelPrivate);
        labelPrivate.setText(Messages.BuildSubsetPermissionDialog_LABEL_PRIVATE);
        if(fExistingOwner == null) {
            labelPrivate.setEnabled(false);
        }

        // An empty label that acts as a spacer between the private and public groups.
        new Label(container, SWT.NONE);

        // Create the public setting radio button
        final Button radioPublic = new Button(container, SWT.RADIO);
        GridDataFactory.fillDefaults().indent(5, 0).applyTo(radioPublic);
        radioPublic.setText(Messages.BuildSubsetPermissionDialog_BUTTON_PUBLIC);
        if(null != fExistingOwner) {
            // Public starts selected only when the value is 0, so a null visibility leaves private
            // selected instead.
            radioPublic.setSelection(fVisibility != null ? fVisibility.getValue() == 0 : false);
        } else {
            radioPublic.setSelection(true);
        }
        radioPublic.addSelectionListener(new SelectionAdapter() {
                @Override
				public void widgetSelected(SelectionEvent e) {
                    fVisibility = Visibility.PUBLIC_LITERAL;
                }
            });
        // Create the label for the public setting
        Label labelPublic = new Label(container, SWT.WRAP);
        GridDataFactory.fillDefaults().indent(10, 0).hint(100, SWT.DEFAULT).applyTo(labelPublic);
        labelPublic.setText(Messages.BuildSubsetPermissionDialog_LABEL_PUBLIC);

        applyDialogFont(container);
        return container;
    }

    @Override
    public void create() {
        super.create();       
        // This runs after super.create() so that the title area exists when the warning message is
        // set.
        validate(false);
    }

    /**
     * Passing true clears any error already shown, and passing false keeps it; in both cases the
     * owner and visibility rule is checked next.
     */
    protected void validate(boolean hideErrorMessage) {
        String msg = getErrorMessage();
        if (msg != null && !hideErrorMessage) {
            setErrorMessage(msg);
        } else {
            setErrorMessage(null);
        }
        
        // Without an existing owner private visibility is not allowed; warn and fall back to public
        if (fExistingOwner == null && fVisibility != null && fVisibility.getValue() == 1) {
            setMessage(Messages.BuildSubsetPermissionDialog_ERROR_VISIBILITY_PERSONAL, IMessageProvider.WARNING);
            
            // For example, the one-argument constructor passes PRIVATE_LITERAL with a null owner,
            // so value 1 triggers the warning and getVisibility then returns PUBLIC_LITERAL.
            fVisibility = Visibility.PUBLIC_LITERAL;
        }
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.BuildSubsetPermissionDialog_MESSAGE_2);
    }
    
    /**
     * Returns the last value clicked or corrected, and stays null if null was passed with an owner
     * and no radio was clicked.
     */
    public Visibility getVisibility() {
        return fVisibility;
    }
}

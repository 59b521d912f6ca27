/*
 * A resizable title-area dialog that asks for a property name in a single-line field and a value
 * in a multi-line field. Every keystroke writes the text into the name or value field and re-runs
 * validateProperty from a change-properties operation. The OK button is enabled only when that
 * status is OK. createContents runs the first validation once the button bar exists, and
 * getPropertyEntry reads the current name and value afterwards. A help context is attached only
 * when one is given.
 */
package com.ibm.team.filesystem.rcp.ui.internal.properties;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to ask for a name/value pair for a Property
 * 
 */
public class SCMPropertyDialog extends TitleAreaDialog {
    
    private final String title;

    /**
     * Shown as the message in the title area when there is no validation error.
     */
    private String description;

    private String name;
    
    /**
     * When false, the name field is disabled, so only the value can change.
     */
    private boolean canChangeName;

    private String value;

    private final String helpContextId;
    
    /**
     * Used here only to validate name/value pairs; nothing in this dialog applies the change.
     */
    private IChangePropertiesOperation changePropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(
            new ChangePropertiesDilemmaHandler());

    /**
     * Creates a new SCMPropertyDialog with the name and value specified and all other properties defaulting to
     * useful values.  The description defaults to Messages.SCMPropertyDialog_2, canChangeName defaults to true,
     * and the help context defaults to null.
     */
    public SCMPropertyDialog(Shell parentShell, String name, String value, String title) {
        // Defaults: the standard description, an editable name, and no help context.
        this(parentShell, name, value, title, Messages.SCMPropertyDialog_2, true);
    }

    /**
     * Creates a new SCMPropertyDialog with the name and value specified and the description specified.
     */
    public SCMPropertyDialog(Shell parentShell, String name, String value, String title, String description,
            boolean canChangeName) {
        this(parentShell, name, value, title, description, canChangeName, null);
    }

    /**
     * Creates a new SCMPropertyDialog with the name and value specified and the description specified and
     * the help context specified.  If the help context is non-null it will be used for the dialog.
     */
    public SCMPropertyDialog(Shell parentShell, String name, String value, String title, String description,
            boolean canChangeName, String helpContextId) {
        super(parentShell);
        this.name = name;
        this.value = value;
        this.title = title;
        this.description = description;
        this.canChangeName = canChangeName;
        this.helpContextId = helpContextId;

        // Help must be set before the dialog opens so the help button is created only when there
        // is a context.
        this.setHelpAvailable(null != helpContextId);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * The fields are updated on every edit, so this returns the last text typed even if the dialog
     * was cancelled.
     */
    public SCMPropertyEntry getPropertyEntry() {
        return new SCMPropertyEntry(name, value);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        Composite c = (Composite) super.createDialogArea(parent);

        Composite composite = new Composite(c, SWT.NONE);

        GridLayout layout = new GridLayout();
        // Dialog units are converted through the dialog font, giving a 7-DLU margin and 4-DLU
        // spacing between cells.
        layout.marginHeight = convertVerticalDLUsToPixels(7);
        layout.marginWidth = convertHorizontalDLUsToPixels(7);
        layout.verticalSpacing = convertVerticalDLUsToPixels(4);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
        // Two columns, label then field, so each label/field pair forms one row.
        layout.numColumns = 2;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label l1 = new Label(composite, SWT.NONE);
        l1.setText(Messages.SCMPropertyDialog_0);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(l1);

        final Text nameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        nameText.setText(name);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
        // The listener is added after setText, so the initial text does not trigger validation
        // before the OK button exists.
        nameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleNameModification(nameText.getText());
            }
        });
        // the name is only editable when the caller allows it
        nameText.setEnabled(canChangeName);

        Label l2 = new Label(composite, SWT.NONE);
        l2.setText(Messages.SCMPropertyDialog_1);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(l2);

        final StyledText valueText = new StyledText(composite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        valueText.setText(value);
        valueText.setIndent(2);
        // Only the value area grows in both directions when the dialog is resized. 200x100 is its
        // preferred starting size in pixels.
        GridDataFactory.fillDefaults().grab(true, true).hint(200, 100).applyTo(valueText);
        valueText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleValueModification(valueText.getText());
            }
        });

        // When a name is already given, for example when editing an existing property, typing
        // starts in the value field.
        if (name.length() > 0)
            valueText.setFocus();

        Dialog.applyDialogFont(composite);

        return c;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        // super.createContents builds both the dialog area and the button bar, so updateEnablement
        // can find the OK button after this call.
        Control control = super.createContents(parent);
        if (null != helpContextId) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(control, helpContextId);
        }
        setTitle(title);
        setMessage(description);
        // Validates the initial name and value so OK starts disabled if they are invalid.
        updateEnablement();

        return control;
    }
    
    protected void handleValueModification(String newValue) {
        value = newValue;
        updateEnablement();
    }

    protected void updateEnablement() {
        IStatus status = changePropertiesOp.validateProperty(name, value);
        getButton(IDialogConstants.OK_ID).setEnabled(status.isOK());
        // When the name is empty, for example in a new blank dialog, OK can be disabled without an
        // error replacing the description.
        if(!status.isOK() && name.length() != 0) {
            setErrorMessage(status.getMessage());
        } else {
            setErrorMessage(null);
        }
    }

    /**
     * Keeps the name field in sync, then re-validates the pair with the current value.
     */
    protected void handleNameModification(String newName) {
        name = newName;
        updateEnablement();
    }

}

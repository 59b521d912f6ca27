/*
 * Shows a dialog that asks for a new build engine id and enables OK only while the id is valid.
 * Each edit to the text field runs validateEngineId through the modify listener, which sets the OK
 * button and the error label together. JFace builds the dialog area before the button bar, so OK
 * starts disabled until the first edit. getEngineId returns the last id that passed validation.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for creating a build engine.
 */
public class CreateBuildEngineDialog extends Dialog {

    protected Label fErrorMessageLabel;

    protected Text fEngineIdText;

    /**
     * Set only when the text passes validation, so it holds the last accepted id, not the raw
     * field contents.
     */
    protected String fEngineId;
    
    /**
     * Ids that count as taken; validateEngineId tests membership on this collection.
     */
    protected Collection<String> fExistingBuildEngineIds;

    public CreateBuildEngineDialog(Shell parentShell, Collection<String> existingBuildEngineIds) {
        super(parentShell);
        ValidationHelper.validateNotNull("parentShell", parentShell);//$NON-NLS-1$

        setShellStyle(getShellStyle() | SWT.RESIZE);
        
        // A null argument becomes an empty list, so validateEngineId can call contains without a
        // null check.
        if (existingBuildEngineIds != null) {
            fExistingBuildEngineIds = existingBuildEngineIds;
        } else {
            fExistingBuildEngineIds = Collections.emptyList();
        }
    }

    public String getEngineId() {
        return fEngineId;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        // Three columns: description and error labels span all three, and the engine row uses one
        // column for its label and two for the text field.
        composite.setLayout(new GridLayout(3, false));
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 500;
        composite.setLayoutData(gridData);

        createLabel(composite, BuildUIDialogMessages.CreateBuildEngineDialog_DESCRIPTION, null);
        // Starts empty so the row is reserved, and is drawn in the display's error text colour
        // whenever validateEngineId sets a message.
        fErrorMessageLabel = createLabel(composite, "", JFaceColors.getErrorText(composite.getDisplay())); //$NON-NLS-1$
        fEngineIdText = createText(composite, BuildUIDialogMessages.CreateBuildEngineDialog_ENGINE_LABEL, "", 2); //$NON-NLS-1$
        
        // Attached after createText has set the empty default text, so that initial setText does
        // not trigger validation.
        fEngineIdText.addModifyListener(getFileNameModifiedListener());
        
        applyDialogFont(composite);

        fEngineIdText.setFocus();

        return composite;
    }
    
    protected ModifyListener getFileNameModifiedListener() {
        return new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateEngineId();
            }
        };
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);

        // The field starts empty, so OK stays disabled until validateEngineId accepts some text.
        getButton(OK).setEnabled(false);
    }

   
    /**
     * Validates engine id, adjusting the error message as necessary
     */
    protected void validateEngineId() {
        boolean enabled = true;
        String errorMessage = ""; //$NON-NLS-1$

        // Whitespace-only text disables OK but shows no message, unlike a duplicate.
        if (fEngineIdText.getText().trim().length() == 0) {
            enabled = false;
        } else if (fExistingBuildEngineIds.contains(fEngineIdText.getText())) {
            enabled = false;
            errorMessage = BuildUIDialogMessages.CreateBuildEngineDialog_DUPLICATE;
        } else {
            fEngineId = fEngineIdText.getText();
        }
        
        getButton(OK).setEnabled(enabled);
        fErrorMessageLabel.setText(errorMessage);
    }
    
    protected Label createLabel(Composite composite, String text, Color color) {
        Label label = new Label(composite, SWT.WRAP);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        label.setLayoutData(gridData);
        label.setText(text);
        // Passing null, as for the description label, gives the label SWT's default foreground
        // colour.
        label.setForeground(color);
        return label;
    }

    protected Text createText(Composite parent, String labelText, String defaultText, int textHorizontalSpan) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText);
        label.setLayoutData(new GridData());

        Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        text.setText(defaultText);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = textHorizontalSpan;
        text.setLayoutData(gridData);
        return text;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(BuildUIDialogMessages.CreateBuildEngineDialog_TITLE);
    }
    
}

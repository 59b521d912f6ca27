package com.ibm.team.connector.scm.cc.ide.ui.properties;

import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;

import java.io.File;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The workspace selector part of the ClearCase Provider property page.
 * This is the view label, plus the text box to the right of it
 * as well as the new-workspace button.
 * 
 */
public class CCWorkspacePart
{
    private final TextWithLabelsPart m_workspacePart;
    private final Button m_newWorkspaceButton;
    private final FormToolkit m_toolkit;
    
    private static final int NUM_COLUMNS = 3;
    
    public CCWorkspacePart(Composite parent, FormToolkit toolkit, String textStr, int nNumColumns)
    {
	// Display.getCurrent() is null off the UI thread, so without a toolkit this part must be
	// created on the UI thread.
	m_toolkit = ((toolkit == null) ? new DefaultSwtToolkit(Display.getCurrent()) : toolkit);
	
        // Create the part around which a dialog is popped up to prompt for the workspace (view/storage loc)
	// Note that the labels will be helpful for the padded row with labels
	m_workspacePart = new TextWithLabelsPart(parent, m_toolkit,
		Messages.ClearCaseProviderPropertyPage_CC_SYNC_VIEW_LABEL, 
		textStr,
		Messages.ClearCaseProviderPropertyPage_CC_SYNC_VIEW_TOOLTIP,
		false);
	
	// Read-only; the location is changed only through the new-workspace button and its dialog.
	m_workspacePart.disableTextControl();
	
	// Give the text control a GridData with HORIZONTAL_ALIGN_FILL...
	GridData data = new GridData();
	data.grabExcessHorizontalSpace = true;
	data.horizontalAlignment = SWT.FILL;
	m_workspacePart.getTextControl().setLayoutData(data);

	m_newWorkspaceButton = m_toolkit.createButton(parent,
	    Messages.ClearCaseProviderPropertyPage_CHANGE_CC_SYNC_VIEW_BUTTON, SWT.NONE);
	m_newWorkspaceButton.setToolTipText(Messages.ClearCaseProviderPropertyPage_CHANGE_CC_SYNC_VIEW_BUTTON_TOOLTIP);
	
	// Adds filler labels so that the next control starts on a fresh row when nNumColumns is more
	// than NUM_COLUMNS.
	TextWithLabelsPart.padRowWithLabels(parent, m_toolkit, nNumColumns, NUM_COLUMNS);
    }
    
    public TextWithLabelsPart getTextWithLabelsPart() { return m_workspacePart; }
    public Button getNewButton() { return m_newWorkspaceButton; }
    
    public InputDialog getPromptingDialog(Shell parentShell, String initValue)
    {
	String dlgTitle = Messages.ClearCaseProviderPropertyPage_CC_STORAGE_LOCATION_DIALOG_TITLE;
	String dlgMessage = Messages.ClearCaseProviderPropertyPage_CC_STORAGE_LOCATION_DIALOG_MESSAGE;
	
	InputDialog inputDlg = new InputDialog(parentShell, dlgTitle,
		dlgMessage, initValue, new IInputValidator()
	{
	    public String isValid(String newText)
	    {
		// InputDialog runs this check on its initial value and on every edit, so each keystroke
		// touches the file system.
		File share = new File(newText);

	        // Accepts only an existing directory. An empty entry, a missing path or a plain file
	        // all get the error message, which disables OK.
	        if ( (share.exists()) && (share.isDirectory()) )
	        {
	            return null;
	        }
	        
	        return Messages.ClearCaseProviderPropertyPage_CC_STORAGE_LOCATION_DIALOG_ERROR;
	    }
	});
	
	return inputDlg;
    }
}

package com.ibm.team.connector.scm.cc.ide.ui.properties;

import com.ibm.team.connector.scm.cc.ide.ui.LabelBranchStream;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The stream selector part of the ClearCase Provider property page.
 * This is the "Stream" label, plus the text box to the right of it
 * as well as the change-stream and unreserve-stream buttons.
 * 
 */
public class CCStreamSelectorPart
{
    private final TextWithLabelsPart m_streamSelPart;
    private final Button m_changeStreamButton;
    private final Button m_unreserveStreamButton;
    private final FormToolkit m_toolkit;
    
    public CCStreamSelectorPart(Composite parent, FormToolkit toolkit, String textStr)
    {
	// Display.getCurrent() is null off the UI thread, so a part built without a toolkit must be
	// created on the UI thread.
	m_toolkit = ((toolkit == null) ? new DefaultSwtToolkit(Display.getCurrent()) : toolkit);
	
	// Create the part around which a dialog is popped up to prompt for the stream selection
	// Note: These labels will be helpful in padded rows with labels
	m_streamSelPart = new TextWithLabelsPart(parent, m_toolkit,
		Messages.ClearCaseProviderPropertyPage_CC_SYNC_STREAM_LABEL,
		textStr,
		getStreamTextTooltip(),
		false);
	
	// The stream text is read-only. It can only be changed through the change-stream button and
	// its dialog.
	m_streamSelPart.disableTextControl();
	
	// Give the text control a GridData with HORIZONTAL_ALIGN_FILL...
	GridData data = new GridData();
	// Lets the text field take the spare width of the row, leaving the buttons at their natural
	// size.
	data.grabExcessHorizontalSpace = true;
	data.horizontalAlignment = SWT.FILL;
	m_streamSelPart.getTextControl().setLayoutData(data);

	m_changeStreamButton = m_toolkit.createButton(parent,
	    Messages.ClearCaseProviderPropertyPage_CHANGE_CC_STREAM_BUTTON, SWT.PUSH);
	m_changeStreamButton.setToolTipText(Messages.ClearCaseProviderPropertyPage_CHANGE_CC_SYNC_STREAM_BUTTON_TOOLTIP);
	
	// Create the button to remove the reservation on the stream
	m_unreserveStreamButton = m_toolkit.createButton(parent,
		    Messages.ClearCaseProviderPropertyPage_CC_SYNC_STREAM_UNRESERVE_BUTTON, SWT.PUSH);
	m_unreserveStreamButton.setToolTipText(Messages.ClearCaseProviderPropertyPage_CC_SYNC_STREAM_UNRESERVE_BUTTON_TOOLTIP);
    }
    
    public TextWithLabelsPart getTextWithLabelsPart() { return m_streamSelPart; }
    public Button getChangeButton() { return m_changeStreamButton; }
    public Button getUnlockButton() { return m_unreserveStreamButton; }
    
    /**
     * Creates the dialog that prompts for a new stream, using the message
     * that matches the type of the stream currently shown.
     */
    public NewStreamPromptDialog getPromptingDialog(Shell parentShell)
    {
	// The message depends on whether the stream now shown is a label/branch stream type. The
	// current text is also used as the dialog's starting value.
	NewStreamPromptDialog inputDlg = new NewStreamPromptDialog(
	    parentShell,
	    Messages.ClearCaseProviderPropertyPage_CHANGE_CC_STREAM_DIALOG_TITLE,
	    ( LabelBranchStream.isLabelBranchStreamType(m_streamSelPart.getTextContents()) ?
		    Messages.ClearCaseProviderPropertyPage_CHANGE_BASECC_STREAM_DIALOG_MESSAGE :
		Messages.ClearCaseProviderPropertyPage_CHANGE_CC_STREAM_DIALOG_MESSAGE ),
	    m_streamSelPart.getTextContents(), true);
	
	return inputDlg;
    }
    /**
     * Get the description that goes into the tool-tip on the
     * string describing the CC stream being synchronized.
     * @return the tooltip description of the stream.
     */
    public String getStreamTextTooltip()
    {
        return Messages.ClearCaseProviderPropertyPage_CC_SYNC_STREAM_TOOLTIP;
    }
}

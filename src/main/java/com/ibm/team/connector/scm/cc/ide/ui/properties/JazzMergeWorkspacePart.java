package com.ibm.team.connector.scm.cc.ide.ui.properties;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The JazzMergeWorkspacePart is a simple widget that shows the name of a Jazz merge
 * workspace.
 *
 */
public class JazzMergeWorkspacePart {
	private final TextWithLabelsPart m_jazzWorkspacePart;
	private final Button m_newWorkspaceButton;
	private final FormToolkit m_toolkit;
	/**
	 * Composite Wrapper for the repository workspace part.
	 * 
	 * 
	 * @param parent
	 *            the parent composite
	 * @param toolkit
	 *            the toolkit to use, or null for a default one
	 * @param textStr
	 *            the initial text
	 * @param bCreateButton
	 *            whether to add a button for creating a new workspace
	 */
	public JazzMergeWorkspacePart(Composite parent, FormToolkit toolkit, String textStr, boolean bCreateButton) {		
		m_toolkit = (toolkit == null) ? new DefaultSwtToolkit(Display.getCurrent())
				: toolkit;
		// With a button, the label, text and button come from the TextWithLabelsPart constructor
		// that takes the button text.
		if (bCreateButton){
			m_jazzWorkspacePart = new TextWithLabelsPart(parent, m_toolkit,
						Messages.JazzProviderPropertyPage_CC_WORKSPACE_LABEL,
						textStr,
						Messages.JazzProviderPropertyPage_CC_WORKSPACE_TOOLTIP,
						Messages.JazzProviderPropertyPage_NEW_CC_WORKSPACE_BUTTON,
						InteropConstants.EMPTY_STRING);
			m_jazzWorkspacePart.disableTextControl();
			
			Control buttonCtrl = m_jazzWorkspacePart.getButtonControl();

			// The button is kept only if it exists, is not disposed and is a Button; otherwise the
			// field stays null.
			if (buttonCtrl != null && !buttonCtrl.isDisposed() && (buttonCtrl instanceof Button)) {
				m_newWorkspaceButton = (Button) buttonCtrl;
				m_newWorkspaceButton.setToolTipText(Messages.JazzProviderPropertyPage_NEW_CC_WORKSPACE_BUTTON_TOOLTIP);
			} else {
				m_newWorkspaceButton = null;
			}
		}else{
			m_newWorkspaceButton = null;
			m_jazzWorkspacePart = new TextWithLabelsPart(parent, m_toolkit,
					Messages.JazzProviderPropertyPage_CC_WORKSPACE_LABEL,
					textStr,
					Messages.JazzProviderPropertyPage_CC_WORKSPACE_TOOLTIP,false);
			// Without a button, an empty label takes the button's cell so the columns stay
			// aligned.
			m_toolkit.createLabel(parent, InteropConstants.EMPTY_STRING);
		}
		// Only the text control grabs the spare horizontal space.
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		m_jazzWorkspacePart.getTextControl().setLayoutData(data);
	}
	
	public TextWithLabelsPart getTextWithLabelsPart()
	{
		return m_jazzWorkspacePart;
	}
	
	/**
	 * Returns null when bCreateButton was false or no usable Button was made, so callers must
	 * check for null.
	 */
	public Button getNewWorkspaceButton()
	{
		return m_newWorkspaceButton;
	}

}

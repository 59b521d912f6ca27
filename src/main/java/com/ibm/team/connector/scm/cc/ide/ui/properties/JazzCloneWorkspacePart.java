package com.ibm.team.connector.scm.cc.ide.ui.properties;

import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Row that shows the clone workspace name in a disabled text control, with no button.
 */
public class JazzCloneWorkspacePart {
	private final TextWithLabelsPart m_jazzWorkspacePart;
	private final FormToolkit m_toolkit;
	private static final int NUM_COLUMNS = 2;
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
	 * @param nNumColumns
	 *            the number of columns of the parent layout
	 */
	public JazzCloneWorkspacePart(Composite parent, FormToolkit toolkit, String textStr, int nNumColumns) {		
		m_toolkit = (toolkit == null) ? new DefaultSwtToolkit(Display.getCurrent())
				: toolkit;
		m_jazzWorkspacePart = new TextWithLabelsPart(parent, m_toolkit,
				Messages.JazzProviderPropertyPage_JAZZ_CLONE_WORKSPACE_LABEL,
				textStr,
				Messages.JazzProviderPropertyPage_JAZZ_CLONE_WORKSPACE_TOOLTIP,false);
		
		m_jazzWorkspacePart.disableTextControl();
		
		// This part uses NUM_COLUMNS (2) of the parent's nNumColumns, so the rest of the row can
		// be padded to keep later rows aligned.
		TextWithLabelsPart.padRowWithLabels(parent, m_toolkit, nNumColumns, NUM_COLUMNS);
		
		// The text control stretches to take the spare width of its row.
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		m_jazzWorkspacePart.getTextControl().setLayoutData(data);
	}
	
	public TextWithLabelsPart getTextWithLabelsPart()
	{
		return m_jazzWorkspacePart;
	}
}

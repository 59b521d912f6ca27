/*
 * Builds the stream selector input, a TextWithLabelsPart holding a label, a text field and an
 * optional format hint label, on a GridLayout parent. The short constructor uses no toolkit, puts
 * the label on top and adds the format label.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class UCMStreamSelectorPart
{
	private final TextWithLabelsPart  m_ucmStreamPart;
	
	public UCMStreamSelectorPart(Composite parent, String textStr, int nIndentPixels, int nNumColumns)
	{
		this(parent,null,true,textStr,true,nIndentPixels, nNumColumns);
	}
	public UCMStreamSelectorPart(Composite parent, FormToolkit toolkit, boolean bLabelOnTop, String textStr, boolean bCreateFormatLabel, int nIndentPixels, int nNumColumns)
	{
		m_ucmStreamPart = new TextWithLabelsPart(parent,toolkit,
        		Messages.ClearCaseInfoPage_CC_STREAM_SELECTOR_LABEL,
        		textStr,Messages.ClearCaseInfoPage_CC_STREAM_SELECTOR_TEXT_TOOLTIP, 
        		false);
        GridData data = new GridData();
        data.horizontalIndent = nIndentPixels;
        // With the label on top it spans every column, so the text field starts on the next row;
        // otherwise label and text share one row.
        data.horizontalSpan = bLabelOnTop ? nNumColumns : 1;
        m_ucmStreamPart.setLayoutData(data,TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);

        data = new GridData();
        data.horizontalIndent = nIndentPixels;
        // The text field takes any spare width of its row.
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_ucmStreamPart.setLayoutData(data,TextWithLabelsPart.getTextEnum());

        if (bCreateFormatLabel)
        	createFormatLabel(parent,toolkit,nIndentPixels,nNumColumns);
	}
	/**
	 * Adds the format hint as the second label, spanning all columns below the field.
	 */
	public void createFormatLabel(Composite parent, FormToolkit toolkit, int nIndentPixels, int nNumColumns)
	{
        m_ucmStreamPart.createLabel2(parent, Messages.ClearCaseInfoPage_STREAM_SELECTOR_FORMAT_LABEL);
        GridData data = new GridData();
        data.horizontalIndent = nIndentPixels;
        data.horizontalSpan = nNumColumns;
        m_ucmStreamPart.setLayoutData(data,TextWithLabelsPart.ControlsEnum.SECOND_LABEL_CONTROL);

	}
	public TextWithLabelsPart getTextWithLabelsPart()
	{
		return m_ucmStreamPart;
	}
}

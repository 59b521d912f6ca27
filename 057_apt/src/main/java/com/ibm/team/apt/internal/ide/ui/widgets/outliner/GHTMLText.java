/*
 * Text gadget that turns HTML input into plain text plus style ranges, using the outline's text
 * fonts, before handing both to its text base.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.SWT;

public class GHTMLText extends GText {

	public GHTMLText(CompositeGadget parent) {
		super(parent, SWT.NONE);
	}
	
	@Override
	public void setText(String text) {
		TextConverter.Result result = TextConverter.fromHTML2Text(text, getOutlineResources().getTextFonts());
		super.setText(result.text);
		setTextStyleRanges(result.styles);
	}


}

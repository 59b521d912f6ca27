/*
 * Edits a decimal attribute as text: input is checked by a decimal formatter capped at four
 * fraction digits, accepted text is stored as the formatter's parsed string form, and stored
 * values are shown again through the same formatter.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.web.ui.internal.DecimalFormat;

public class DecimalAttributePart extends TextBasedAttributePart
{
	private DecimalFormat _formatter;
	
	public DecimalAttributePart(AbstractAttributePartParams params)
	{
		super(params);
		this._formatter = new DecimalFormat(null);
		// This cap matches the four-fraction-digit limit given in the validation error message.
		this._formatter.setMaximumFractionDigits(4);
	}

	@Override
	protected IStatus validateInput(String input)
	{
		if(this._formatter.isValid(input))
		{
			return Status.OK_STATUS;
		}
		else
		{
			return new Status(Severity.ERROR,
					"The value must be a decimal number. The number cannot have more than 24 significant digits and more than 4 fraction digits");
		}
	}

	@Override
	protected String parse(String input)
	{
		return this._formatter.parse(input).getStringRepresentation();
	}

	@Override
	protected String format(Object input)
	{
		// A missing value shows as an empty field.
		if (input == null)
		{
			return "";
		}
		// The value goes through its string form into a BigDecimal, so any object whose text is a
		// decimal number can be formatted.
		return this._formatter.format(new BigDecimal(String.valueOf(input))); 
	}

}

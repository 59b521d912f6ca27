/*
 * Provides a bulk-edit dialog for a decimal attribute: keystrokes are filtered by a verify
 * listener built from the locale's decimal format, and the entered string is parsed into the
 * BigDecimal that becomes the value.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.workitem.common.internal.util.DecimalParser;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.rcp.ui.internal.util.FormattedNumberVerifyListener;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Shell;

public class DecimalBulkEditDialog extends SingleInputBulkEditDialog<BigDecimal> {

	private final DecimalParser fDecimalParser;
	private final FormattedNumberVerifyListener fVerifier;
	
	public DecimalBulkEditDialog(IAttribute attribute, IStructuredSelection selection, Shell parentShell) {
		super(attribute, selection, parentShell);
		// Null requests the default localization context's decimal format; it is used only for key
		// filtering, while parsing goes through DecimalParser.
		NumberFormat numberFormat = LocalizationContext.createDecimalFormat(null);
		fDecimalParser = new DecimalParser();
		fVerifier = new FormattedNumberVerifyListener(numberFormat);
	}


	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.workitem.rcp.ui.decimal_bulk_edit_dialog"; //$NON-NLS-1$
	}

	@Override
	protected boolean updateResult(String string) {
		try {
			BigDecimal decimal = fDecimalParser.parse(string);
			setValue(decimal);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	@Override
	protected VerifyListener getVerifyListener() {
		return fVerifier;
	}

	
}

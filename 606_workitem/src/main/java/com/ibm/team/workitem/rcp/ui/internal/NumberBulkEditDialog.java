/*
 * A bulk-edit dialog for a numeric attribute that picks Integer when the attribute type is
 * "integer" and Long for any other type. It uses that choice twice: once to build the keystroke
 * verifier handed to the base dialog, and again to parse the entered text.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.rcp.ui.internal.util.NumberVerifyListener;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Number (Integer or Long) bulk edit dialog.
 */
public class NumberBulkEditDialog extends SingleInputBulkEditDialog<Number> {
	
	private final NumberVerifyListener fVerifier;

	public NumberBulkEditDialog(IAttribute attribute, IStructuredSelection selection, Shell parentShell) {
		super(attribute, selection, parentShell);
		
		// The verifier is built once, here, so it uses the attribute type as it stands when the
		// dialog is constructed.
		fVerifier = isInteger()
			? new NumberVerifyListener(Integer.class)
			: new NumberVerifyListener(Long.class);
	}
	
	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.workitem.rcp.ui.number_bulk_edit_dialog"; //$NON-NLS-1$
	}

	@Override
	protected boolean updateResult(String stringValue) {
		// Empty text returns false without calling setValue. Unparseable text also returns false,
		// for example "12a", or "3000000000" for an integer attribute, since that value overflows
		// Integer but would fit a Long.
		if(stringValue.length() > 0) {
			try {
				Number number;
				if(isInteger())
					number = Integer.parseInt(stringValue);
				else
					number = Long.parseLong(stringValue);
				setValue(number);
				return true;
			} catch(NumberFormatException nfe) {
				/* bad format */
			}
		}
		return false;
	}
	
	@Override
	protected VerifyListener getVerifyListener() {
		return fVerifier;
	}

	private boolean isInteger() {
		return "integer".equals(fAttribute.getAttributeType()); //$NON-NLS-1$
	}
}

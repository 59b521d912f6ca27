/*
 * Filtering select for iteration types that reports back to its CreateIterationDialog: every
 * validation pass re-runs the dialog's validateData, and every change passes the new value on as
 * the chosen type.
 */
package com.ibm.team.apt.web.ui.internal.view.plan.dialogs;

import com.ibm.jdojo.dijit.form.FilteringSelect;
import com.ibm.jdojo.dijit.form.ValidationTextBox;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.web.ui.internal.IterationPlanMessages;

public class IterationTypesSelect extends FilteringSelect {

	private final CreateIterationDialog fCreateIterationDialog;

	public Object tabIndex = 1000;

	public Object item;

	public IterationPlanMessages fMessages = (IterationPlanMessages) I18N
			.getLocalization("com.ibm.team.apt.web.ui.internal", "IterationPlanMessages");//$NON-NLS-1$//$NON-NLS-2$

	protected IterationTypesSelect(ValidationTextBox.ValidationTextBoxParameters params, HTMLElement srcNodeRef,
			CreateIterationDialog dialog) {
		super(params, srcNodeRef);
		fCreateIterationDialog = dialog;
	}

	/**
	 * Empty displayed text counts as invalid before the base check is consulted.
	 */
	public boolean isValid() {
		if (get("displayedValue") == "") { //$NON-NLS-1$
			return false;
		}
		return super.isValid();
	}

	/**
	 * The select's own validation result is returned unchanged after the dialog revalidates.
	 */
	public Object validate(boolean isFocused) {
		Object isValid = super.validate(isFocused);
		fCreateIterationDialog.validateData();
		return isValid;
	}

	public void onChange(Object newValue) {
		super.onChange(newValue);
		fCreateIterationDialog.onIterationTypesChange(newValue);
	}

}

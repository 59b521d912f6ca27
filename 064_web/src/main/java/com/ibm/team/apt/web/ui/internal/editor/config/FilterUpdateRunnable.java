/*
 * Deferred update step of the quick filter. Unless the box shows the placeholder, it takes the
 * trimmed text as the filter value and removes the disabled style after a reset. It then applies
 * the keyword and clears the pending timeout id.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Window;

class FilterUpdateRunnable implements Window.IDeferredRunnable {

	final PlanModesWidget.QuickQueryTextField owner;

	FilterUpdateRunnable(PlanModesWidget.QuickQueryTextField field) {
		this.owner = field;
	}

	public void run() {
		if (owner.fTextField.value != "Type to Filter") { //$NON-NLS-1$
			if (owner.fIsFilterReset) {
				dojo.removeClass(owner.fTextField, "conditionFilterDisabled"); //$NON-NLS-1$
			}
			owner.fFilterValue = dojo.trim(owner.fTextField.value);
			owner.fIsFilterReset = false;
		}
		// While the placeholder is shown, the previous filter value is applied again unchanged.
		owner.updateKeyword(owner.fFilterValue);
		// Clearing the id marks that no deferred update is pending any more.
		owner.timeoutId = null;
	}
}

/*
 * Carries the plan type found for a chosen iteration from the background lookup to the page.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.internal.common.plantype.IPlanType;

class IterationResult {
	public volatile IPlanType planType;
    final AbstractIterationPlanWizardPage page;

	IterationResult(AbstractIterationPlanWizardPage page) {
        this.page = page;
	}
	
}

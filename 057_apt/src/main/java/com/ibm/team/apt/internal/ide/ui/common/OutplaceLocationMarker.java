/*
 * Explains why a plan item is shown outside its usual place. It fetches the item's auxiliary
 * reasons from the repository and joins them with a localized pattern.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class OutplaceLocationMarker extends LocationMarker {

	private final PlanItem fPlanItem;

	public OutplaceLocationMarker(PlanItem planItem) {
		fPlanItem = planItem;
	}
	
	@Override
	public String getLocationMessage(IProgressMonitor monitor)
	throws TeamRepositoryException {
		List<String> reasons = fPlanItem.getAuxiliaryPlanItemReasons(monitor);
		// With no reasons the message is empty, which also keeps get(0) from failing.
		if (reasons.size() == 0) {
			return ""; //$NON-NLS-1$
		}
		
		String allReasons = reasons.get(0);
		for (int i = 1; i < reasons.size(); i++) {
			// Folds from the left, so reasons A, B and C become bind(bind(A, B), C), applying the
			// pattern once for each extra reason.
			allReasons = NLS.bind(Messages.OutplaceLocationMarker_REASON_CONCATENATION, allReasons, reasons.get(i));
		}
		return allReasons;
	}
}

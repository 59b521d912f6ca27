/*
 * Problem marker that shows the plan-check problem recorded for one attribute of one plan item.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.planchecker.PlanItemPlanCheckReport;
import com.ibm.team.apt.internal.client.planchecker.Problem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;

public class GAttributeProblemMarker extends GAbstractProblemMarker {
	
	private final PlanItem fPlanItem;
	private final IPlanningAttribute fAttribute;

	public GAttributeProblemMarker(CompositeGadget parent, PlanItem planItem, IPlanningAttribute attribute) {
		super(parent);
		fPlanItem = planItem;
		fAttribute = attribute;
	}
	
	/**
	 * Returns null when there is no report or the report has no problems, so the marker takes no
	 * space.
	 */
	protected Problem getProblem() {
		PlanItemPlanCheckReport report = fPlanItem.getPlanCheckReport();
		if (report != null && report.hasProblems()) {
			return report.getAttributeProblem(fAttribute);
		}
		return null;
	}

}

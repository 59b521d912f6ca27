/*
 * Warns when a plan item's planned-for iteration ends later than the iteration stored in the plan
 * type's custom iteration attribute. The constructor reads the plan type from the plan context
 * under the "plantype" key. It then builds one PlannedForCheck holding a back reference to this
 * attribute, and getPlanChecks hands that check to the inherited check machinery. The check reads
 * fPlanType through getContext, so the plan type has to be in the context when this attribute is
 * built.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute.Problem;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;

public class UniversalPlanCheckAttribute extends AbstractPlanCheckAttribute {

	/**
	 * Check that compares the end dates of two iterations. It keeps its own typed copy of the
	 * context so it can reach fPlanType and formatInstant.
	 */
	private static class PlannedForCheck extends PlanCheck {

		private final UniversalPlanCheckAttribute fContext;

		public PlannedForCheck(String id, UniversalPlanCheckAttribute context) {
			super(id, context);
			fContext = context;
		}

		@Override
		protected boolean applies(IPlanElement element) {
			// All four conditions must hold, in this order. Non-plan items, plan types without a
			// custom iteration attribute, and items with no target are skipped, so doVerify can
			// rely on the attribute name and the target.
			if (isPlanItem(element) && super.applies(element) && hasCustomIterationAttribute()
					&& has(element, IPlanItem.TARGET)) {
				return true;
			}
			return false;
		}

		@Override
		protected UniversalPlanCheckAttribute getContext() {
			return fContext;
		}

		protected boolean hasCustomIterationAttribute() {
			String customIterationAttribute = getContext().fPlanType.getCustomIterationAttribute();
			if (customIterationAttribute != null) {
				return true;
			}
			return false;
		}

		@Override
		Problem doVerify(IPlanElement element) {

			Problem problem = null;

			// The custom attribute's name comes from the plan type and is wrapped into an
			// identifier to read that value from the element.
			String customIterationAttribute = getContext().fPlanType.getCustomIterationAttribute();
			IIteration customIteration = (IIteration) element.getAttributeValue(new PlanningAttributeIdentifierImpl(
					customIterationAttribute));
			// If the element has no value in the custom iteration attribute, no problem is
			// reported and null is returned.
			if (customIteration != null) {
				IIteration plannedFor = (IIteration) element.getAttributeValue(IPlanItem.TARGET);
				IInstant plannedForEndDate = plannedFor.getEndDate();
				IInstant customIterationEndDate = customIteration.getEndDate();

				// Strictly before: for example, a custom iteration ending on day 10 against a
				// planned-for iteration ending on day 20 warns, but equal end dates do not.
				if (customIterationEndDate.before(plannedForEndDate)) {
					String message = NLS
							.bind("The work item is planned for an iteration that ends on ${0}, while the custom iteration for this plan ends on ${1}.", getContext().formatInstant(plannedForEndDate), new Object[] { getContext().formatInstant(customIterationEndDate) }); //$NON-NLS-1$
					problem = new Problem(getId(), Severity.WARNING, message, null);
				}
			}
			return problem;
		}

	}

	/**
	 * Id given to the single check, and so to every problem it raises.
	 */
	public static final String PROBLEM_PLANNEDFOR = "com.ibm.team.apt.problem.universalplan.plannedFor"; //$NON-NLS-1$

	private IPlanType fPlanType;

	private final JSArray<? extends PlanCheck> fChecks;

	public UniversalPlanCheckAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
			IPlanContext planContext) {
		super(description, planningClient, planContext);
		this.fPlanType = (IPlanType) planContext.getValue("plantype"); //$NON-NLS-1$

		this.fChecks = JSArray.create(new PlannedForCheck(PROBLEM_PLANNEDFOR, this));
	}

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// Target is read by doVerify; status report is also listed as an attribute this check
		// depends on.
		return new IPlanningAttributeIdentifier[] { IPlanItem.STATUS_REPORT, IPlanItem.TARGET };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.apt.shared.client.internal.model.attributes.
	 * AbstractPlanCheckAttribute#getPlanChecks()
	 */
	@Override
	protected PlanCheck[] getPlanChecks() {
		return fChecks.toArray();
	}
}

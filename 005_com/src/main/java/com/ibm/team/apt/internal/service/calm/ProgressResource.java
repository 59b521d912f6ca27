/*
 * Exposes progress figures for either an iteration plan record or a work item as child attribute
 * resources of a composite "progress" resource. Each constructor stores the input handle and
 * whether it is a plan. On its first call, getChildResource computes the progress information and
 * caches it for later calls. It then maps the requested attribute's internal identifier to one
 * value: a progress number, a unit label or an item count. An unknown identifier gives null, and
 * so does a plan-duration identifier when the input is a work item.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.service.progress.IPlanProgressService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.resources.CompositeResource;

public class ProgressResource extends CompositeResource {

	/**
	 * Holds either a plan record handle or a work item handle. getChildResource picks the progress
	 * computation by the runtime type of this value.
	 */
	private final IItemHandle fInput;
	private final IPlanProgressService fPlanProgressService;
	public static final String TYPE = "progress"; //$NON-NLS-1$
	private static final String SIZING_UNITS_COMPLETED_ATTR_ID = "sizingUnitsCompleted"; //$NON-NLS-1$
	private static final String SIZING_UNITS_REMAINING_ATTR_ID = "sizingUnitsRemaining"; //$NON-NLS-1$
	private static final String SIZING_UNITS_LABEL_ATTR_ID = "sizingUnitsLabel"; //$NON-NLS-1$
	private static final String SIZING_UNITS_SHORT_LABEL_ATTR_ID = "sizingUnitsShortLabel"; //$NON-NLS-1$
	private static final String WORK_COMPLETED_ATTR_ID = "workCompleted"; //$NON-NLS-1$
	private static final String EFFORT_REMAINING_ATTR_ID = "effortRemaining"; //$NON-NLS-1$
	private static final String PLAN_TIME_COMPLETED_ATTR_ID = "planDurationCompleted"; //$NON-NLS-1$
	private static final String PLAN_TIME_REMAINING_ATTR_ID = "planDurationRemaining"; //$NON-NLS-1$
	private static final String ITEMS_COMPLETED_ATTR_ID = "itemsCompleted"; //$NON-NLS-1$
	private static final String ITEMS_REMAINING_ATTR_ID = "itemsRemaining"; //$NON-NLS-1$
	private static final String ITEMS_REMAINING_EFFORT_ESTIMATED_ATTR_ID = "itemsRemainingEffortEstimated"; //$NON-NLS-1$
	private static final String ITEMS_REMAINING_SIZE_ESTIMATED_ATTR_ID = "itemsRemainingSizingEstimated"; //$NON-NLS-1$
	/**
	 * Stays null until the first getChildResource call fills it; it is not final for that reason.
	 * Every later call on this instance reuses the same figures, so they are never recomputed.
	 */
	private IProgressInformation fProgressInformation;
	/**
	 * True only through the plan-record constructor. It gates the two plan-duration attributes,
	 * which work items do not get.
	 */
	private final boolean fIsPlanProgress;

	public ProgressResource(ResourceContext context, IIterationPlanRecordHandle planRecordHandle, IPlanProgressService planProgressService) {
		super(context, TYPE);
		fInput = planRecordHandle;
		fIsPlanProgress = true;
		fPlanProgressService = planProgressService;
	}

	public ProgressResource(ResourceContext context, IWorkItemHandle workItemHandle, IPlanProgressService planProgressService) {
		super(context, TYPE);
		fInput = workItemHandle;
		fIsPlanProgress = false;
		fPlanProgressService = planProgressService;
	}

	/**
	 * Resolves one attribute per call. The attribute's descriptor supplies the internal
	 * identifier, which is compared against the constants above. The same cached progress object
	 * answers every attribute.
	 */
	@Override
	public IResource getChildResource(IAttributeResource attribute, RequestParameters parameters) throws TeamRepositoryException, BadRequestException {

		String attributeId = attribute.getDescriptor().getInternalIdentifier();
		// The label provider is fetched on every call, even when the requested attribute is a
		// numeric value that does not use it.
		IProgressLabelProvider progressLabelProvider = fPlanProgressService.getProgressLabelProvider(fInput);
		// Lazy computation: the first attribute request pays for computing progress, and the rest
		// are served from the cached object.
		if (fProgressInformation == null) {
			if (fInput instanceof IIterationPlanRecordHandle) {
				IIterationPlanRecordHandle planHandle = (IIterationPlanRecordHandle) fInput;
				fProgressInformation = fPlanProgressService.computeProgressForPlan(planHandle, true, false);
			} else {
				IWorkItemHandle workItemHandle = (IWorkItemHandle) fInput;
				fProgressInformation = fPlanProgressService.computeProgressForWorkItem(workItemHandle, false);
			}
		}
		// Sizing attributes read the COMPLEXITY unit, while the work and effort attributes further
		// down read the TIME unit from the same progress object.
		if (SIZING_UNITS_COMPLETED_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getStepsDone(Unit.COMPLEXITY));
		} else if (SIZING_UNITS_REMAINING_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getStepsLeft(Unit.COMPLEXITY));
		} else if (SIZING_UNITS_LABEL_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, progressLabelProvider.getUnitsLabel(Unit.COMPLEXITY));
		} else if (SIZING_UNITS_SHORT_LABEL_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, progressLabelProvider.getUnitsShortLabel(Unit.COMPLEXITY));
		} else if (WORK_COMPLETED_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getStepsDone(Unit.TIME));
		} else if (EFFORT_REMAINING_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getStepsLeft(Unit.TIME));
		} else if (PLAN_TIME_COMPLETED_ATTR_ID.equals(attributeId)) {
			// For work item input this branch returns nothing and falls through to the final
			// return null.
			if (fIsPlanProgress) {
				// Negative real-time values are clamped to zero, e.g. a done value of -5 is
				// reported as 0.
				return getResource(attribute, Math.max(0L, fProgressInformation.getRealTimeDone()));
			}
		} else if (PLAN_TIME_REMAINING_ATTR_ID.equals(attributeId)) {
			if (fIsPlanProgress) {
				return getResource(attribute, Math.max(0L, fProgressInformation.getRealTimeLeft()));
			}
		} else if (ITEMS_COMPLETED_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getCloseCount());
		} else if (ITEMS_REMAINING_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getOpenCount());
		} else if (ITEMS_REMAINING_EFFORT_ESTIMATED_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getEstimatedCount(Unit.TIME));
		} else if (ITEMS_REMAINING_SIZE_ESTIMATED_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getEstimatedCount(Unit.COMPLEXITY));
		}

		// Reached for unrecognised identifiers and for plan-duration attributes requested on a
		// work item.
		return null;
	}

	@Override
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return null;
	}

}

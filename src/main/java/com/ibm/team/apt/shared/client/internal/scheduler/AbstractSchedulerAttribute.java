package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.SequenceValue;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.RankingAttribute;

/**
 * Base for scheduler attributes whose result comes from getScheduledValue; the Void value is never
 * stored, so getValue, setValue, getValueSet and getAdapter do nothing.
 */
public abstract class AbstractSchedulerAttribute extends DojoObject implements IPlanningAttribute<Void> {
	protected IPlanningAttributeDescription fDescription;
	protected IPlanningClient fPlanningClient;
	protected IPlanModel fPlanModel;

	public AbstractSchedulerAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
		this.fDescription = description;
		this.fPlanningClient = planningClient;
	}

	/**
	 * Gets the timespan scheduled for this item. The timespan can be smaller than the Gantt Chart or NewGantt Chart time span
	 * to indicate not all required capacity is available.
	 * 
	 * @param item the plan element to get the scheduled timespan for
	 * @param identifier the attribute identifier
	 */
	public abstract ITimespan getScheduledValue(IPlanElement item, IPlanningAttributeIdentifier identifier);

	/**
	 * <b>Should not or rather needs not be implemented by API consumers!</b>
	 * <p>
	 * Called when an attribute is unregistered from a plan model.
	 * 
	 * @param planModel the plan model which the attribute was registered with.
	 * @param planElements the plan elements of the plan model to be uninitialized. This can be a subset of all plan items
	 * in the plan model.
	 */
	@Override
	public void unInitialize(IPlanModel planModel, IPlanElement[] planElements) {
		/* no-op */
	}

	/**
	 * Calling this method does never make sense on schedulers
	 */
	@Override
	public Void getValue(IPlanElement receiver) {
		return null;
	}

	@Override
	public String getId() {
		return this.fDescription.getId();
	}

	@Override
	public IPlanningAttributeDescription getDescription() {
		return this.fDescription;
	}

	@Override
	public void setValue(IPlanElement receiver, Void value) {
	}

	@Override
	public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
		return IPlanningAttributeValueSet.EMPTY;
	}

	@Override
	public <A> A getAdapter(Class<A> interfaceType) {
		return null;
	}

	protected IContributor owner(IPlanElement item) {
		// We call them a lot so do the cast here so that we only have to do it once
		return (IContributor) Types.cast(item.getAttributeValue(IPlanItem.OWNER), IContributor.class);
	}

	protected SequenceValue sequenceValue(IPlanElement item) {
		// We call them a lot so do the cast here so that we only have to do it once
		return (SequenceValue) Types.cast(item.getAttributeValue(IPlanItem.SEQUENCE_VALUE), SequenceValue.class);
	}

	protected RankingAttribute.Value rankingValue(IPlanElement item) {
		// We call them a lot so do the cast here so that we only have to do it once
		return (RankingAttribute.Value) Types.cast(item.getAttributeValue(IPlanItem.RANKING), RankingAttribute.Value.class);
	}

	protected NewRankingAttribute.Value newRankingValue(IPlanElement item) {
		// We call them a lot so do the cast here so that we only have to do it once
		return (NewRankingAttribute.Value) Types.cast(item.getAttributeValue(IPlanItem.NEW_RANKING), NewRankingAttribute.Value.class);
	}

	protected IDuration estimate(IPlanElement item) {
		// We call them a lot so do the cast here so that we only have to do it once
		return (IDuration) Types.cast(item.getAttributeValue(IPlanItem.ESTIMATE), IDuration.class);
	}

	protected IPlanDuration effectiveDuration(IPlanElement item) {
		// We call them a lot so do the cast here so that we only have to do it once
		return (IPlanDuration) Types.cast(item.getAttributeValue(IPlanItem.EFFECTIVE_DURATION), IPlanDuration.class);
	}

	protected IIteration target(IPlanElement item) {
		// We call them a lot so do the cast here so that we only have to do it once
		return (IIteration) Types.cast(item.getAttributeValue(IPlanItem.TARGET), IIteration.class);
	}

	protected IPlanResourceAllocation resourceAllocations() {
		// We call them a lot so do the cast here so that we only have to do it once
		return (IPlanResourceAllocation) Types.cast(this.fPlanModel.getAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS), IPlanResourceAllocation.class);
	}

	/**
	 * The RESOLVED value is unboxed, so it must be a non-null Boolean on every item passed in.
	 */
	protected boolean isResolved(IPlanElement item) {
		// We call them a lot so do the cast here so that we only have to do it once
		return ((Boolean) item.getAttributeValue(IPlanItem.RESOLVED)).booleanValue();
	}

	protected IInstant resolutionDate(IPlanElement item) {
		// We call them a lot so do the cast here so that we only have to do it once
		return (IInstant) item.getAttributeValue(IPlanItem.RESOLUTION_DATE);
	}

	/**
	 * A parent list holds at most one reference, which is asserted. A null value, an empty list or
	 * a null first entry all yield null.
	 */
	protected IPlanElement parent(IPlanElement planElement) {
		Object parents = planElement.getAttributeValue(IPlanItem.PARENT);
		if (parents == null) {
			return null;
		}
		IReference[] references = ((IReferences) parents).getReferences();
		if (references == null || references.length == 0) {
			return null;
		}
		assert references.length <= 1;
		if (references[0] == null) {
			return null;
		}
		return this.fPlanModel.getPlanElement(references[0].getItemHandle().getItemId());
	}

	/**
	 * Successors and children dereference planItem directly; only getPredecessors accepts a null
	 * item.
	 */
	protected IPlanElement[] getSuccessors(IPlanElement planItem) {
		return this.getReferencedItems(planItem.getPlanModel(), (IReferences) planItem.getAttributeValue(IPlanItem.SCHEDULE_SUCCESSORS));
	}

	protected IPlanElement[] getPredecessors(IPlanElement planItem) {
		if (planItem == null) {
			return null;
		}
		return this.getReferencedItems(planItem.getPlanModel(), (IReferences) planItem.getAttributeValue(IPlanItem.SCHEDULE_PREDECESSORS));
	}

	protected IPlanElement[] getChildren(IPlanElement planItem) {
		return this.getReferencedItems(planItem.getPlanModel(), (IReferences) planItem.getAttributeValue(IPlanItem.CHILDREN));
	}

	/**
	 * Null references give null, not an empty array, so callers must check for null. References
	 * that resolve to no plan element are skipped, so the result can be shorter than the reference
	 * list.
	 */
	protected IPlanElement[] getReferencedItems(IPlanModel planModel, IReferences references) {
		IPlanElement[] result = new IPlanElement[0];
		if (references == null) {
			return null;
		}

		for (IReference ref : references.getReferences()) {
			IPlanElement item = planModel.getPlanElement(ref.getItemHandle().getItemId());
			if (item != null) {
				JSArrays.push(result, item);
			}
		}
		return result;
	}

	/**
	 * Smallest span covering both; if one is null the other is returned unchanged, and both null
	 * gives null. E.g. [Mon, Wed] and [Tue, Fri] give [Mon, Fri]; a gap between disjoint spans is
	 * included.
	 */
	protected ITimespan union(ITimespan timespan1, ITimespan timespan2) {
		if (timespan1 == null) {
			return timespan2;
		}
		if (timespan2 == null) {
			return timespan1;
		}
		IInstant start = timespan1.getStart().before(timespan2.getStart()) ? timespan1.getStart() : timespan2.getStart();
		IInstant end = timespan1.getEnd().after(timespan2.getEnd()) ? timespan1.getEnd() : timespan2.getEnd();
		return new Timespan(start, end);
	}

	/**
	 * Unlike target(), this uses a plain cast and returns null for a null item.
	 */
	protected IIteration getTarget(IPlanElement planItem) {
		if (planItem == null) {
			return null;
		}
		return (IIteration) planItem.getAttributeValue(IPlanItem.TARGET);
	}

	protected IDuration getTimeSpent(IPlanElement planItem) {
		return (IDuration) planItem.getAttributeValue(IPlanItem.TIMESPENT);
	}
}

/*
 * Exposes a worktime scheduler as a plan attribute by forwarding to one of two scheduler
 * attributes. The constructor picks the traditional or agile scheduler identifier from the plan
 * context's scheduler configuration, and that identifier is reported as the only dependency.
 * initialize then looks that attribute up in the plan model, and getValue and getAdapter forward
 * to it. Before initialize runs, both return null.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;

/**
 * An accessor attribute for a work time scheduler.
 * 
 * This delegates the implementation to the
 * {@link TraditionalWorkTimeSchedulerAttribute} or
 * {@link AgileWorkTimeSchedulerAttribute}.
 * 
 */
public class WorkTimeSchedulerAccessorAttribute extends DojoObject implements IPlanningAttribute<WorktimeScheduler>,
		IPlanningAttributeDependent {

	protected IPlanningAttributeIdentifier fSchedulerAttributeId;
	protected IPlanningAttributeDescription fDescription;
	protected IPlanningClient fPlanningClient;
	/**
	 * Delegate resolved in initialize; it stays null until then, which getValue and getAdapter
	 * check.
	 */
	private AbstractWorkTimeSchedulerAttribute fWorktimeScheduler;

	public WorkTimeSchedulerAccessorAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
		fDescription = description;
		fPlanningClient = planningClient;
		IConfigurationElement scheduler = (IConfigurationElement) context.getValue("configuration.scheduler"); //$NON-NLS-1$
		String implementationName = scheduler.getImplementationName();
		// Substring match on the lower-cased implementation name, so "MyTraditionalScheduler"
		// selects traditional; any name without "traditional" falls to agile.
		if (implementationName.toLowerCase().indexOf("traditional") != -1) { //$NON-NLS-1$
			fSchedulerAttributeId = IPlanModel.TRADITIONAL_WORKTIME_SCHEDULER;
		} else {
			fSchedulerAttributeId = IPlanModel.AGILE_WORKTIME_SCHEDULER;
		}
	}

	/* ****************************************
	 * {@link IPlanningAttributeDependent}
	 */

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// Only the identifier chosen in the constructor is reported, so the other scheduler is
		// never a dependency.
		return new IPlanningAttributeIdentifier[] {
			fSchedulerAttributeId
		};
	}

	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
		// Looks up the attribute selected in the constructor and casts it to the shared base type;
		// the future completes at once, as no asynchronous work is done.
		fWorktimeScheduler = (AbstractWorkTimeSchedulerAttribute) planModel.<WorktimeScheduler> findAttribute(fSchedulerAttributeId);
		future.callback(null);
	}
	
	@Override
	public void unInitialize(IPlanModel planModel, IPlanElement[] planElements) {
		// Nothing to do
	}

	/* ****************************************
	 * {@link IPlanningAttribute}
	 */

	@Override
	public WorktimeScheduler getValue(IPlanElement receiver) {
		// Before initialize has resolved a delegate, there is no scheduler to return.
		if (this.fWorktimeScheduler == null) {
			return null;
		}
		return this.fWorktimeScheduler.getValue(receiver);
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
	public void setValue(IPlanElement receiver, WorktimeScheduler value) {
		// Values come only from the delegate; this fails only when assertions are enabled,
		// otherwise the call does nothing.
		assert (false) : "Should never be called"; //$NON-NLS-1$
	}
	
	@Override
	public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
		// No selectable values are offered, since values are not set through this attribute.
		return IPlanningAttributeValueSet.EMPTY;
	}
	
	/* ****************************************
	 * {@link DojoObject}
	 */

	/* (non-Javadoc)
	 * @see com.ibm.jdojo.lang.DojoObject#getAdapter(java.lang.Class)
	 */
	@Override
	public <A> A getAdapter(Class<A> interfaceType) {
		// Adapter requests go to the delegate, with null before initialize.
		return this.fWorktimeScheduler != null ? this.fWorktimeScheduler.getAdapter(interfaceType) : null;
	}
	
}

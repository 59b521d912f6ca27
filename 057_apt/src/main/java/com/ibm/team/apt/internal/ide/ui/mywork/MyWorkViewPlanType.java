/*
 * Describes the fixed plan type used by the My Work view, as a single shared instance. Its
 * constructor takes all plan check descriptions from the static configuration registry and keeps
 * only those whose ids appear in a fixed set of four. Other queries return empty or null values:
 * there are no plan modes, items, scheduler, icon or description.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanItemsDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.ISchedulerDescription;
import com.ibm.team.apt.internal.common.process.StaticConfigurationDataRegistry;

import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Plan type used in My Work view
 */
class MyWorkViewPlanType implements IPlanType {

	private final static String ID = "com.ibm.team.apt.mywork.plantype"; //$NON-NLS-1$

	/**
	 * Created eagerly, so the registry lookup in the constructor runs when the class is first
	 * initialised.
	 */
	public static final MyWorkViewPlanType INSTANCE = new MyWorkViewPlanType();

	private IPlanCheckDescription[] fPlanChecks;

	private MyWorkViewPlanType() {
		// Ids of the checks this plan type enables; membership is tested per registered check.
		Set<String> enabledChecks = new HashSet<String>();
		// scheduling check
		enabledChecks.add("com.ibm.team.apt.plancheck.schedulingCheck"); //$NON-NLS-1$
		// invalid estimated work item check
		enabledChecks.add("com.ibm.team.apt.plancheck.invalidEstimateCheck"); //$NON-NLS-1$
		// required attribute check
		enabledChecks.add("com.ibm.team.apt.plancheck.requiredAttribute"); //$NON-NLS-1$
		// tempo simulation
		enabledChecks.add("com.ibm.team.tempo.simulation"); //$NON-NLS-1$

		// Checks not present in the registry are simply absent from the result, so the array can
		// have fewer than four entries. Registry order is kept.
		List<IPlanCheckDescription> planChecks = StaticConfigurationDataRegistry.getInstance()
				.getInstances(IPlanCheckDescription.class);
		Iterator<IPlanCheckDescription> iterator = planChecks.iterator();
		while (iterator.hasNext()) {
			if (!enabledChecks.contains(iterator.next().getId())) {
				// Removes the check from the list obtained from the registry through its iterator.
				iterator.remove();
			}
		}
		// Computed once; every call to getPlanChecks returns this same array.
		fPlanChecks = planChecks.toArray(new IPlanCheckDescription[planChecks.size()]);
	}

	public String getId() {
		return ID;
	}

	public String getDisplayName() {
		return Messages.MyWorkViewPlanType_NAME;
	}

	public URI getIconURI() {
		// there is no referenced icon
		return null;
	}

	public String getDescription() {
		return null;
	}

	public String getDefaultPlanMode() {
		return null;
	}

	public IPlanModeDescription[] getPlanModes() {
		// An empty array rather than null, so callers can iterate it without a null test.
		return new IPlanModeDescription[] {};
	}

	public IPlanModeDescription[] setPlanModes(IPlanModeDescription[] planModes) {
		throw new UnsupportedOperationException();
	}

	public IPlanItemsDescription getPlanItems() {
		// we do not support items
		return null;
	}

	public IPlanCheckDescription[] getPlanChecks() {
		return fPlanChecks;
	}

	public String isDeprecated() {
		// not deprecated
		return null;
	}

	public ISchedulerDescription getScheduler() {
		// we do not have an associated scheduler
		return null;
	}

	public ISchedulerDescription setScheduler(ISchedulerDescription value) {
		return null;
	}

	public String getCustomIterationAttribute() {
		return null;
	}

}

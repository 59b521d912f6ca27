/*
 * Supplies the sequencing base class with a personal plan's data. The owner is the plan owner, and
 * plan items and absences come straight from the plan, which the constructor requires to be a
 * ResolvedPersonalPlan.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.repository.common.IContributor;

import java.util.Collection;

public class PersonalPlanSequenceManager extends ItemSequenceManager {

	public PersonalPlanSequenceManager(ResolvedPersonalPlan plan) {
		super(plan);
	}

	@Override
	public IContributor getOwner() {
		return getPlan().getPlanOwner();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected Collection<PlanItem> fetchPlanItems() {
		return getPlan().getAllPlanItems();
	}

	@Override
	protected ResolvedPersonalPlan getPlan() {
		return (ResolvedPersonalPlan)super.getPlan();
	}

	@Override
	protected Collection<OutOfOfficeItem> fetchAbsences() {
		return getPlan().getAbsences();
	}
}

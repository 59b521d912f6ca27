/*
 * Describes a plan resolved into its project area, plan record, owning process area, team area
 * path, iteration, and root and default categories. It also gives process-area, category and
 * iteration hierarchies. The constants identify plan-level attributes and are built through
 * PlanningAttributeIdentifierImpl from fixed id strings. Several of them reuse ids already
 * declared in IPlanModel.
 */
package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.ICategory;

public interface IResolvedPlan {
	
	IPlanningAttributeIdentifier PLAN_TIMELINE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.timeline"); //$NON-NLS-1$

	IPlanningAttributeIdentifier PLAN_ITERATION = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.iteration"); //$NON-NLS-1$
	/**
	 * Same id string as IPlanModel.ITERATION_HIERARCHY, so changing either id makes the two
	 * identifiers name different attributes.
	 */
	IPlanningAttributeIdentifier PLAN_ITERATION_HIERARCHY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.iterationHierarchy"); //$NON-NLS-1$
	
	IPlanningAttributeIdentifier PLAN_OWNER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.owner"); //$NON-NLS-1$
	IPlanningAttributeIdentifier PLAN_TEAM_AREA_PATH = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.teamAreaPath"); //$NON-NLS-1$
	/**
	 * Shares its id string with IPlanModel.PROCESS_AREA_HIERARCHY; keep both in step.
	 */
	IPlanningAttributeIdentifier PLAN_PROCESS_AREA_HIERARCHY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.processAreaHierarchy"); //$NON-NLS-1$

	IPlanningAttributeIdentifier PLAN_CATEGORIES_ROOT = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.categoryRoot"); //$NON-NLS-1$
	IPlanningAttributeIdentifier PLAN_CATEGORIES_DEFAULT = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.categoryDefault"); //$NON-NLS-1$
	IPlanningAttributeIdentifier PLAN_CATEGORIES_HIERARCHY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.categoryHierarchy"); //$NON-NLS-1$
	
	
	/**
	 * Uses the client prefix rather than the attribute prefix used by most constants here.
	 */
	IPlanningAttributeIdentifier PLAN_CALM_SERVICE_PROVIDERS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.client.CALMServiceProviderAttribute"); //$NON-NLS-1$
	IPlanningAttributeIdentifier PLAN_LINKS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planlinks"); //$NON-NLS-1$
	
	/**
	 * Shares its id string, under the client prefix, with IPlanModel.RESOURCE_ALLOCATIONS.
	 */
	IPlanningAttributeIdentifier RESOURCE_ALLOCATIONS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.client.ResourceAllocationAttribute"); //$NON-NLS-1$
	
	IProjectArea getProjectArea();
	IPlanRecord getPlanRecord();
	IProcessArea getOwner();
	String getTeamAreaPath();
	/**
	 * Returns the process areas as a UI item hierarchy, as the category and iteration getters do
	 * for theirs.
	 */
	IUIItemHierarchy<IProcessArea> getProcessAreaHierachy();
	IIteration getIteration();
	ICategory getRootCategory();
	ICategory getDefaultCategory();
	IUIItemHierarchy<ICategory> getCategoryHierarchy();
	IUIItemHierarchy<IIteration> getIterationHierarchy();
	
}

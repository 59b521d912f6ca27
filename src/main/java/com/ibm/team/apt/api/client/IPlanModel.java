package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.IReference;

/**
 * Model of a whole plan. It is itself a plan element, so it can be passed wherever an IPlanElement
 * is expected, such as an attribute's target.
 */
public interface IPlanModel extends IPlanElement {
	
	/**
	 * Event id for a plan element removed from the model; anything matching on it must use this
	 * exact string.
	 */
	String PLAN_ELEMENT_REMOVED_FROM_MODEL_EVENT_ID = "rtc/plans/page/plan/item/removed"; //$NON-NLS-1$
	
	//IPlanModel Attribute Identifiers
	//This is an abstract attribute, that can be mapped to different concrete
	//attributes, depending on the source of the plan model.
	IPlanningAttributeIdentifier RESOURCE_PLANNING = null;
	/**
	 * Each identifier wraps a fixed id string, and some strings here are shared with constants in
	 * IResolvedPlan.
	 */
	IPlanningAttributeIdentifier PLAN_ITEM_TYPES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.planItemTypes"); //$NON-NLS-1$

	IPlanningAttributeIdentifier ESTIMATION_MODE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.estimationMode"); //$NON-NLS-1$
	/**
	 * Shares its id string with IResolvedPlan.PLAN_ITERATION_HIERARCHY.
	 */
	IPlanningAttributeIdentifier ITERATION_HIERARCHY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.iterationHierarchy"); //$NON-NLS-1$
	/**
	 * Shares its id string with IResolvedPlan.PLAN_PROCESS_AREA_HIERARCHY.
	 */
	IPlanningAttributeIdentifier PROCESS_AREA_HIERARCHY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.processAreaHierarchy"); //$NON-NLS-1$
	IPlanningAttributeIdentifier PROCESS_AREA_MEMBERS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.processAreaMembers"); //$NON-NLS-1$
	IPlanningAttributeIdentifier PROCESS_AREA_2_CATEGORIES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.processArea2Categories"); //$NON-NLS-1$
	IPlanningAttributeIdentifier CATEGORY_2_PROCESS_AREA = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.category2ProcessArea"); //$NON-NLS-1$
	IPlanningAttributeIdentifier ALL_CATEGORIES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.allCategory"); //$NON-NLS-1$
	IPlanningAttributeIdentifier WORK_ITEM_TYPES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.workItemTypes"); //$NON-NLS-1$
	IPlanningAttributeIdentifier TOP_LEVEL_WORK_ITEM_TYPES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.topLevelWorkItemTypes"); //$NON-NLS-1$
	IPlanningAttributeIdentifier REFERENCE_TIME = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.referenceTime"); //$NON-NLS-1$
	IPlanningAttributeIdentifier WORKTIME_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.workTimeScheduler"); //$NON-NLS-1$

	/**
	 * Scheduler ids come in pairs per style: a scheduler and its work-time scheduler, e.g.
	 * AGILE_SCHEDULER with AGILE_WORKTIME_SCHEDULER.
	 */
	IPlanningAttributeIdentifier ROLL_UP_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.scheduler.rollUp"); //$NON-NLS-1$
	IPlanningAttributeIdentifier AGILE_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.scheduler.agile"); //$NON-NLS-1$
	IPlanningAttributeIdentifier AGILE_WORKTIME_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.workTimeScheduler.agile"); //$NON-NLS-1$	
	
	IPlanningAttributeIdentifier TRADITIONAL_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.scheduler.traditional"); //$NON-NLS-1$
	IPlanningAttributeIdentifier TRADITIONAL_WORKTIME_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.workTimeScheduler.traditional"); //$NON-NLS-1$

	/**
	 * Shares its id string with IResolvedPlan.RESOURCE_ALLOCATIONS.
	 */
	IPlanningAttributeIdentifier RESOURCE_ALLOCATIONS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.client.ResourceAllocationAttribute"); //$NON-NLS-1$
	IPlanningAttributeIdentifier PARENTS_INCLUSION_ATTRIBUTE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.client.parentsInclusion"); //$NON-NLS-1$
	
	/**
	 * Identifies the link store that manages the links between addressable objects.
	 */
	IPlanningAttributeIdentifier LINK_STORE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.linkStore"); //$NON-NLS-1$
	
	/**
	 * Identifies the workflow information attribute for plan items
	 */
	IPlanningAttributeIdentifier WORKFLOW_INFOS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.workflowInfos"); //$NON-NLS-1$
	
	/**
	 * Returns true, if the model is disposed, false otherwise.
	 * Disposed plan model may not be used anymore.
	 */
	boolean isDisposed();
	
	/**
	 * Disposes this plan model.
	 */
	void dispose();
	
	/**
	 * Gets the plan element with the given id.
	 * 
	 * @param id The ID is the uri of the element.
	 * @return plan element with id, or null
	 */
	IPlanElement getPlanElement(String id);
	
	/**
	 * Gets the plan element with the given URI.
	 * 
	 * @param id The ID is the uri of the element.
	 * @return plan element with id, or null
	 */
	IPlanElement getPlanElementByUri(String id);
	
	/**
	 * Gets the plan element a reference points at: by the id of its item handle, or, for a
	 * reference without a handle, by its URI.
	 * 
	 * @param reference the reference, may be null
	 * @return plan element, or null
	 */
	IPlanElement getPlanElementByReference(IReference reference);
	
	/**
	 * Returns all plan elements that are in the model.
	 */
	IPlanElement[] getAllPlanElements();
	
	/**
	 * Create new plan elements and applies the attributes to them and their related scheduler.
	 * 
	 * @param uiItem
	 * @param attributes
	 * @param future Completed when the plan elements have been created.
	 */
	void createPlanElements(IUIItem[] uiItem, IPlanningAttributeIdentifier[] attributes, IFuture<IPlanElement[], Object> future);
	
	/**
	 * Removes the given plan elements from the plan model.
	 * 
	 * @param planElement
	 */
	void removePlanElements(IPlanElement[] planElement);
	
	/**
	 * Finds the plan attribute with the given id.
	 * 
	 * @param attributeId
	 * @return IPlanningAttribute or null if none exists with the given id.
	 */
	<T> IPlanningAttribute<T> findAttribute(IPlanningAttributeIdentifier attributeId);
	
	/**
	 * Loads many attributes at once.
	 * 
	 * @param attributes
	 * @param target
	 * @param future
	 * @param flags
	 */
	void initialize(IPlanningAttributeIdentifier[] attributes, IPlanElement[] target, IFuture<Void, Object> future, Flag... flags);
		
	/**
	 * Every attribute known to the model; findAttribute looks up a single one by identifier.
	 */
	IPlanningAttribute<?>[] getAllAttributes();
	
	<V,E extends Exception> V compoundChange(IPlanModificationRunnable<V,E> runnable) throws E;
	
	/**
	 * Counterpart of addListener.
	 */
	void removeListener(IPlanModelListener listener);
	
	/**
	 * Listeners get deltas as an array, so one notification can cover several elements.
	 */
	void addListener(IPlanModelListener listener);
	
	/**
	 * Register a listener for all plan elements that are created through this plan model.
	 * 
	 * @param listener
	 */
	void addCreationListener(IPlanElementCreationListener listener);
	
	/**
	 * Counterpart of addCreationListener.
	 */
	void removeCreationListener(IPlanElementCreationListener listener);
	
	/**
	 * @return The marker that describes if an element is descoped or not.
	 */
	IDescopedElementMarker getDescopedElementMarker();
	
	/**
	 * Returns the total number of plan items in a plan model.
	 */
	int getTotalPlanItemNumber();
	
	/**
	 * The count is set from outside, so it need not match the length of getAllPlanElements().
	 */
	void setTotalPlanItemNumber(int totalPlanItemNumber);
	
	/**
	 * Sets the list of delayed children of the plan model.
	 * 
	 * @param delayedHandles An array of unresolved ui item handles.
	 */
	void setDelayedItemHandles(IUIItemHandle<IUIItem> [] delayedHandles);
	
	/**
	 * @return An array of delayed children handles, as set by {@link #setDelayedItemHandles(IUIItemHandle[])}
	 */
	IUIItemHandle<IUIItem> [] getDelayedItemHandles();
	
	/**
	 * Set a list of items which will be flagged as descoped.
	 * 
	 * @param descopedItems An array of descoped items.
	 */
	void setDescopedItemHandles(IUIItemHandle<IUIItem>[] descopedItems);
	
	/**
	 * A filter that determines which items are descoped in a plan model.
	 * 
	 * @param filter
	 */
	void setDescopedFilter(IDescopedFilter filter);
	
	/**
	 * Decides whether a plan element is descoped; getDescopedElementMarker returns the model's
	 * instance.
	 */
	public interface IDescopedElementMarker {
		
		/**
		 * True when the element is descoped under the current blacklist and filter.
		 */
		boolean isPlanElementDescoped(IPlanElement planElement);
		
		/**
		 * Replaces the whole blacklist, whereas addToBlacklist extends it.
		 */
		void setBlacklist(String[] blacklist);
		
		/**
		 * Adds to the current blacklist instead of replacing it.
		 */
		void addToBlacklist(String[] blacklist);
		
		/**
		 * Takes the same filter type as IPlanModel.setDescopedFilter.
		 */
		void setFilter(IDescopedFilter filter);
	}
	
	/**
	 * Pluggable descope test; it receives the model through setPlanModel, so it can look at other
	 * elements.
	 */
	public interface IDescopedFilter {
		
		/**
		 * True when the element counts as descoped.
		 */
		boolean isFiltered(IPlanElement planElement);
		
		/**
		 * Hands the filter the model whose elements it judges.
		 */
		void setPlanModel(IPlanModel planModel);
		
	}
	
}
